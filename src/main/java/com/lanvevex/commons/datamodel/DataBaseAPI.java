package com.lanvevex.commons.datamodel;

import com.lanvevex.commons.CommonConfig;
import com.trolltech.qt.sql.QSqlDatabase;
import com.trolltech.qt.sql.QSqlQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Thin layer over QtSql for the SQLite database of the collection (the file "contenta.db" in the
 * temp folder). Each thread opens its own connection under a unique name. Values always go into
 * the SQL as bound parameters ("?").
 */
public class DataBaseAPI {

	private static final Logger logger = Logger.getLogger(DataBaseAPI.class);

	private static final String DATABASE_FILENAME = "contenta.db";

	private static final AtomicLong counter = new AtomicLong();

	/**
	 * @return a connection name no other call returns, e.g. "ImageLoaderRunnable_1712345678901_3"
	 */
	public static String generateUniqueId(String prefix) {
		return prefix + "_" + System.currentTimeMillis() + "_" + counter.incrementAndGet();
	}

	/**
	 * Opens the database file under the connection name id.
	 *
	 * @param createTables also creates the tables that are not there yet
	 */
	public static QSqlDatabase initDatabase(String id, boolean createTables) {
		QSqlDatabase db = QSqlDatabase.addDatabase("QSQLITE", id);
		db.setDatabaseName(CommonConfig.instance().tempFolder() + "/" + DATABASE_FILENAME);
		if (!db.open()) {
			logger.error("cannot open database " + id + ": " + db.lastError().text());
			return db;
		}
		if (createTables) {
			new DataBaseAPI().exec(db, "CREATE TABLE IF NOT EXISTS genericmetadatas ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, docid TEXT, groupid TEXT, key TEXT, value TEXT)");
		}
		return db;
	}

	public static void disposeDataBase(QSqlDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Forgets the connection name; its database must be closed first.
	 */
	public static void removeDatabase(String id) {
		QSqlDatabase.removeDatabase(id);
	}

	/**
	 * INSERT INTO table (cols...) VALUES (?...) with values bound in the same order.
	 *
	 * @return the id of the new row, null on failure
	 */
	public String insert(QSqlDatabase db, String table, List<String> cols, List<?> values) {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < cols.size(); i++) {
			if (i > 0) {
				names.append(", ");
				marks.append(", ");
			}
			names.append(cols.get(i));
			marks.append("?");
		}
		String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
		QSqlQuery query = prepare(db, sql, values);
		if (query == null || !execPrepared(query, sql)) {
			return null;
		}
		Object id = query.lastInsertId();
		if (id == null) {
			return null;
		}
		return id.toString();
	}

	/**
	 * @return the first column of every row of the SELECT, as text (null for NULL)
	 */
	public List<String> selectOneColumn(QSqlDatabase db, String sql) {
		List<String> result = new ArrayList<String>();
		QSqlQuery query = new QSqlQuery(db);
		if (!query.exec(sql)) {
			logger.error("query failed: " + sql + ": " + query.lastError().text());
			return result;
		}
		while (query.next()) {
			result.add(asText(query.value(0)));
		}
		return result;
	}

	/**
	 * @return every row of the SELECT, one text per column (null for NULL)
	 */
	public List<String[]> select(QSqlDatabase db, String sql) {
		List<String[]> result = new ArrayList<String[]>();
		QSqlQuery query = new QSqlQuery(db);
		if (!query.exec(sql)) {
			logger.error("query failed: " + sql + ": " + query.lastError().text());
			return result;
		}
		int nbColumns = query.record().count();
		while (query.next()) {
			String[] row = new String[nbColumns];
			for (int col = 0; col < nbColumns; col++) {
				row[col] = asText(query.value(col));
			}
			result.add(row);
		}
		return result;
	}

	/**
	 * UPDATE table SET col = ?, ... WHERE condition, with the values bound in the order of cols.
	 */
	public boolean update(QSqlDatabase db, String table, List<String> cols, List<?> values, String condition) {
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < cols.size(); i++) {
			if (i > 0) {
				set.append(", ");
			}
			set.append(cols.get(i)).append(" = ?");
		}
		String sql = "UPDATE " + table + " SET " + set + " WHERE " + condition;
		QSqlQuery query = prepare(db, sql, values);
		return query != null && execPrepared(query, sql);
	}

	/**
	 * DELETE FROM table WHERE col = ? AND ..., so only the rows matching every given column value
	 * are deleted.
	 */
	public boolean delete(QSqlDatabase db, String table, List<String> cols, List<?> values) {
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < cols.size(); i++) {
			where.append(i == 0 ? " WHERE " : " AND ");
			where.append(cols.get(i)).append(" = ?");
		}
		String sql = "DELETE FROM " + table + where;
		QSqlQuery query = prepare(db, sql, values);
		return query != null && execPrepared(query, sql);
	}

	/**
	 * Runs a statement that returns no rows.
	 */
	public boolean exec(QSqlDatabase db, String sql) {
		QSqlQuery query = new QSqlQuery(db);
		if (!query.exec(sql)) {
			logger.error("query failed: " + sql + ": " + query.lastError().text());
			return false;
		}
		return true;
	}

	private QSqlQuery prepare(QSqlDatabase db, String sql, List<?> values) {
		QSqlQuery query = new QSqlQuery(db);
		if (!query.prepare(sql)) {
			logger.error("cannot prepare " + sql + ": " + query.lastError().text());
			return null;
		}
		for (Object value : values) {
			query.addBindValue(value);
		}
		return query;
	}

	private boolean execPrepared(QSqlQuery query, String sql) {
		if (!query.exec()) {
			logger.error("query failed: " + sql + ": " + query.lastError().text());
			return false;
		}
		return true;
	}

	private static String asText(Object value) {
		if (value == null) {
			return null;
		}
		return value.toString();
	}
}
