// Stand-in for Qt Jambi 4 (served nowhere): signals and slots, connected by reflection.
package com.trolltech.qt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QObject;

/**
 * Connections here are plain Java lists with no connection type to choose: a slot runs at once on
 * the emitting thread except in the one queueing case in emitArgs, whereas Qt Jambi's connect also
 * takes a Qt.ConnectionType.
 */
public abstract class QSignalEmitter {
    private static final ThreadLocal<Object> sender = new ThreadLocal<Object>();
    private boolean blocked;

    public static Object signalSender() {
        return sender.get();
    }

    public boolean blockSignals(boolean block) {
        boolean old = blocked;
        blocked = block;
        return old;
    }

    public boolean signalsBlocked() {
        return blocked;
    }

    /**
     * Gives null in this stub, so no emitter has a thread; in Qt Jambi it gives the thread the
     * emitter belongs to.
     */
    public Thread thread() {
        return null;
    }

    private static final class Connection {
        final Object receiver;
        final Method method;
        final AbstractSignal signal;

        Connection(Object receiver, Method method, AbstractSignal signal) {
            this.receiver = receiver;
            this.method = method;
            this.signal = signal;
        }
    }

    public abstract class AbstractSignal {
        private final List<Connection> connections = new ArrayList<Connection>();

        public QSignalEmitter owner() {
            return QSignalEmitter.this;
        }

        public void connect(Object receiver, String method) {
            if (receiver == null)
                throw new NullPointerException("receiver");
            Method m = findSlot(receiver.getClass(), method.trim(), arity());
            if (m == null)
                throw new QNoSuchSlotException(receiver.getClass().getName() + "." + method);
            m.setAccessible(true);
            synchronized (connections) {
                connections.add(new Connection(receiver, m, null));
            }
        }

        public void connect(AbstractSignal other) {
            synchronized (connections) {
                connections.add(new Connection(null, null, other));
            }
        }

        public boolean disconnect() {
            synchronized (connections) {
                boolean any = !connections.isEmpty();
                connections.clear();
                return any;
            }
        }

        public boolean disconnect(Object receiver) {
            boolean any = false;
            synchronized (connections) {
                for (int i = connections.size() - 1; i >= 0; i--) {
                    Connection c = connections.get(i);
                    if (c.receiver == receiver || c.signal == receiver) {
                        connections.remove(i);
                        any = true;
                    }
                }
            }
            return any;
        }

        /**
         * The method name is ignored here, so every connection to the receiver goes, unlike Qt
         * Jambi, which removes only the named slot.
         */
        public boolean disconnect(Object receiver, String method) {
            return disconnect(receiver);
        }

        protected abstract int arity();

        protected void emitArgs(final Object... args) {
            if (blocked)
                return;
            List<Connection> list;
            synchronized (connections) {
                list = new ArrayList<Connection>(connections);
            }
            for (final Connection c : list) {
                if (c.signal != null) {
                    c.signal.emitArgs(args);
                    continue;
                }
                final Object[] actual = new Object[c.method.getParameterTypes().length];
                System.arraycopy(args, 0, actual, 0, actual.length);
                Thread target = c.receiver instanceof QObject ? ((QObject) c.receiver).thread() : null;
                // Queues only when the receiver's thread is the GUI thread; toward any other
                // thread the slot runs at once on the emitting thread, where Qt Jambi would queue
                // it in the receiver's thread.
                if (target != null && target != Thread.currentThread() && target == QCoreApplication.guiThread()) {
                    final Object from = QSignalEmitter.this;
                    QCoreApplication.invokeLater(new Runnable() {
                        public void run() {
                            call(c, from, actual);
                        }
                    });
                } else {
                    call(c, QSignalEmitter.this, actual);
                }
            }
        }
    }

    private static void call(Connection c, Object from, Object[] args) {
        if (c.receiver instanceof QtJambiObject && ((QtJambiObject) c.receiver).nativeId() == 0)
            return;
        Object old = sender.get();
        sender.set(from);
        try {
            c.method.invoke(c.receiver, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            if (t instanceof Error)
                throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            sender.set(old);
        }
    }

    static Method findSlot(Class<?> cls, String signature, int maxArgs) {
        String name = signature;
        String[] types = null;
        int p = signature.indexOf('(');
        if (p >= 0) {
            name = signature.substring(0, p).trim();
            String inner = signature.substring(p + 1, signature.lastIndexOf(')')).trim();
            types = inner.isEmpty() ? new String[0] : splitTypes(inner);
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Method fallback = null;
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.isSynthetic())
                    continue;
                Class<?>[] params = m.getParameterTypes();
                if (types != null) {
                    if (params.length != types.length)
                        continue;
                    boolean same = true;
                    for (int i = 0; i < params.length; i++)
                        same &= typeMatches(params[i], types[i]);
                    if (same)
                        return m;
                    // A same-named method with the right count but other parameter types is still
                    // accepted here; Qt Jambi throws QNoSuchSlotException when the signature does
                    // not match.
                    if (fallback == null)
                        fallback = m;
                } else if (params.length <= maxArgs && fallback == null) {
                    fallback = m;
                }
            }
            if (fallback != null)
                return fallback;
        }
        return null;
    }

    private static String[] splitTypes(String inner) {
        List<String> out = new ArrayList<String>();
        int depth = 0, start = 0;
        for (int i = 0; i < inner.length(); i++) {
            char ch = inner.charAt(i);
            if (ch == '<')
                depth++;
            else if (ch == '>')
                depth--;
            else if (ch == ',' && depth == 0) {
                out.add(inner.substring(start, i).trim());
                start = i + 1;
            }
        }
        out.add(inner.substring(start).trim());
        return out.toArray(new String[0]);
    }

    private static boolean typeMatches(Class<?> param, String type) {
        int g = type.indexOf('<');
        if (g >= 0)
            type = type.substring(0, g).trim();
        String simple = type.substring(type.lastIndexOf('.') + 1);
        String pn = param.getName().replace('$', '.');
        if (pn.equals(type) || param.getSimpleName().equals(simple))
            return true;
        if (param.isPrimitive()) {
            String boxed = param == int.class ? "Integer" : param == char.class ? "Character"
                    : Character.toUpperCase(param.getName().charAt(0)) + param.getName().substring(1);
            return boxed.equals(simple) || param.getName().equals(simple.toLowerCase());
        }
        return false;
    }

    public final class Signal0 extends AbstractSignal {
        public Signal0() { }
        public Signal0(QSignalEmitter owner) { }
        protected int arity() { return 0; }
        public void emit() { emitArgs(); }
    }

    public final class Signal1<A> extends AbstractSignal {
        public Signal1() { }
        public Signal1(QSignalEmitter owner) { }
        protected int arity() { return 1; }
        public void emit(A a) { emitArgs(a); }
    }

    public final class Signal2<A, B> extends AbstractSignal {
        public Signal2() { }
        public Signal2(QSignalEmitter owner) { }
        protected int arity() { return 2; }
        public void emit(A a, B b) { emitArgs(a, b); }
    }

    public final class Signal3<A, B, C> extends AbstractSignal {
        public Signal3() { }
        public Signal3(QSignalEmitter owner) { }
        protected int arity() { return 3; }
        public void emit(A a, B b, C c) { emitArgs(a, b, c); }
    }

    public final class Signal4<A, B, C, D> extends AbstractSignal {
        public Signal4() { }
        public Signal4(QSignalEmitter owner) { }
        protected int arity() { return 4; }
        public void emit(A a, B b, C c, D d) { emitArgs(a, b, c, d); }
    }
}
