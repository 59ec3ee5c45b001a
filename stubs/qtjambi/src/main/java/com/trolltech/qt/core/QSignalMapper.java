// Stand-in for Qt Jambi 4 (served nowhere): maps the sender of map() to the value set for it.
package com.trolltech.qt.core;

import java.util.IdentityHashMap;
import java.util.Map;

public class QSignalMapper extends QObject {
    public final Signal1<Integer> mappedInteger = new Signal1<Integer>();
    public final Signal1<String> mappedString = new Signal1<String>();
    public final Signal1<QObject> mappedQObject = new Signal1<QObject>();
    /**
     * One value per sender, so a later setMapping of another type replaces the earlier one. Qt
     * keeps one table per type, emits each matching signal and also has mapped(QWidget*).
     */
    private final Map<Object, Object> mappings = new IdentityHashMap<Object, Object>();

    public QSignalMapper() {
    }

    public QSignalMapper(QObject parent) {
        super(parent);
    }

    public void setMapping(QObject sender, int id) {
        synchronized (mappings) {
            mappings.put(sender, id);
        }
    }

    public void setMapping(QObject sender, String text) {
        synchronized (mappings) {
            mappings.put(sender, text);
        }
    }

    public void setMapping(QObject sender, QObject object) {
        synchronized (mappings) {
            mappings.put(sender, object);
        }
    }

    public void map() {
        map(signalSender());
    }

    public void map(Object sender) {
        Object value;
        synchronized (mappings) {
            value = mappings.get(sender);
        }
        if (value instanceof Integer)
            mappedInteger.emit((Integer) value);
        else if (value instanceof String)
            mappedString.emit((String) value);
        else if (value instanceof QObject)
            mappedQObject.emit((QObject) value);
    }
}
