// Stand-in for Qt Jambi 4 (served nowhere): a set of enum flags held as an int.
package com.trolltech.qt;

public abstract class QFlags<T extends QtEnumerator> implements Cloneable {
    private int value;

    protected QFlags(T... flags) {
        for (T f : flags)
            value |= f.value();
    }

    protected QFlags(int value) {
        this.value = value;
    }

    public final int value() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void set(T... flags) {
        for (T f : flags)
            value |= f.value();
    }

    public final void clear(T... flags) {
        for (T f : flags)
            value &= ~f.value();
    }

    public final void clearAll() {
        value = 0;
    }

    public final boolean isSet(T... flags) {
        for (T f : flags)
            if ((value & f.value()) != f.value() || (f.value() == 0 && value != 0))
                return false;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((QFlags<?>) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}
