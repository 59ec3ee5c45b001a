// Stand-in for JDIC's DesktopException (not served): a failure of a desktop action.
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception {
    private static final long serialVersionUID = 1L;

    public DesktopException(String message) {
        super(message);
    }
}
