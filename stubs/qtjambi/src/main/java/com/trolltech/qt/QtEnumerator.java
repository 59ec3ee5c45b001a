// Stand-in for Qt Jambi 4 (served nowhere): an enum constant with its Qt integer value.
package com.trolltech.qt;

public interface QtEnumerator {
    int value();
}
