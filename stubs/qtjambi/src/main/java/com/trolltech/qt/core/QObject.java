// Stand-in for Qt Jambi 4 (served nowhere): object tree, names, thread affinity and connectSlotsByName.
package com.trolltech.qt.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.QtJambiObject;

public class QObject extends QtJambiObject {
    private QObject parent;
    private final List<QObject> children = new ArrayList<QObject>();
    private String objectName = "";
    private Thread thread = Thread.currentThread();

    public QObject() {
    }

    public QObject(QObject parent) {
        setParent(parent);
    }

    public final QObject parent() {
        return parent;
    }

    public void setParent(QObject newParent) {
        if (parent == newParent)
            return;
        if (parent != null)
            synchronized (parent.children) {
                parent.children.remove(this);
            }
        parent = newParent;
        if (parent != null)
            synchronized (parent.children) {
                parent.children.add(this);
            }
    }

    public final List<QObject> children() {
        synchronized (children) {
            return new ArrayList<QObject>(children);
        }
    }

    public final String objectName() {
        return objectName;
    }

    public final void setObjectName(String name) {
        objectName = name == null ? "" : name;
    }

    @Override
    public final Thread thread() {
        return thread;
    }

    public final void moveToThread(Thread target) {
        thread = target;
    }

    /**
     * Always returns the text untranslated, unlike Qt, which looks it up in the installed
     * translators.
     */
    public String tr(String text) {
        return text;
    }

    public boolean event(QEvent e) {
        return false;
    }

    public boolean eventFilter(QObject o, QEvent e) {
        return false;
    }

    /**
     * Does nothing, so the filter's eventFilter is never called; Qt routes this object's events
     * through it first.
     */
    public void installEventFilter(QObject filter) {
    }

    /**
     * Disposes at once, unlike Qt Jambi, which defers the deletion to the event loop.
     */
    public void disposeLater() {
        dispose();
    }

    @Override
    public void dispose() {
        for (QObject child : children())
            child.dispose();
        setParent(null);
        super.dispose();
    }

    /** Connects every on_objectName_signal slot of this object to the signal of the descendant with that name. */
    public final void connectSlotsByName() {
        for (Class<?> c = getClass(); c != null && c != QObject.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String n = m.getName();
                if (!n.startsWith("on_"))
                    continue;
                int sep = n.lastIndexOf('_');
                if (sep <= 3)
                    continue;
                QObject target = findDescendant(this, n.substring(3, sep));
                if (target == null)
                    continue;
                Object signal = signalField(target, n.substring(sep + 1));
                if (signal instanceof AbstractSignal)
                    ((AbstractSignal) signal).connect(this, signature(m));
            }
        }
    }

    private static String signature(Method m) {
        StringBuilder s = new StringBuilder(m.getName()).append('(');
        Class<?>[] p = m.getParameterTypes();
        for (int i = 0; i < p.length; i++)
            s.append(i == 0 ? "" : ",").append(p[i].getName());
        return s.append(')').toString();
    }

    private static QObject findDescendant(QObject root, String name) {
        for (QObject child : root.children()) {
            if (name.equals(child.objectName()))
                return child;
            QObject found = findDescendant(child, name);
            if (found != null)
                return found;
        }
        return null;
    }

    private static Object signalField(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
