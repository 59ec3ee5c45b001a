// Stand-in for Qt Jambi 4 (served nowhere): thrown when a slot named in connect() does not exist.
package com.trolltech.qt;

public class QNoSuchSlotException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public QNoSuchSlotException(String message) {
        super(message);
    }
}
