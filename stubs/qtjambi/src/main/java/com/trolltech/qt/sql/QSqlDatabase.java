// Stand-in for Qt Jambi 4 (served nowhere): a named database connection; the QSQLITE driver hands on to sqlite-jdbc.
package com.trolltech.qt.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class QSqlDatabase {
    private static final Map<String, QSqlDatabase> connections = new HashMap<String, QSqlDatabase>();
    private final String driver;
    private String databaseName = "";
    private Connection connection;
    private QSqlError lastError = new QSqlError("");

    public QSqlDatabase() {
        this("");
    }

    private QSqlDatabase(String driver) {
        this.driver = driver;
    }

    public static QSqlDatabase addDatabase(String type, String connectionName) {
        QSqlDatabase db = new QSqlDatabase(type);
        synchronized (connections) {
            connections.put(connectionName, db);
        }
        return db;
    }

    public static void removeDatabase(String connectionName) {
        synchronized (connections) {
            connections.remove(connectionName);
        }
    }

    public void setDatabaseName(String name) {
        databaseName = name;
    }

    public boolean open() {
        // Only the QSQLITE driver opens, through the SQLite JDBC driver; in Qt any driver whose
        // plugin is available, such as QPSQL or QMYSQL, can open.
        if (!"QSQLITE".equals(driver)) {
            lastError = new QSqlError("Driver not loaded: " + driver);
            return false;
        }
        try {
            close();
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseName);
            return true;
        } catch (SQLException e) {
            lastError = new QSqlError(e.getMessage());
            return false;
        }
    }

    public void close() {
        if (connection == null)
            return;
        try {
            connection.close();
        } catch (SQLException e) {
            lastError = new QSqlError(e.getMessage());
        }
        connection = null;
    }

    public QSqlError lastError() {
        return lastError;
    }

    Connection connection() {
        return connection;
    }
}
