// The start as on macOS: the programs accept only Windows and macOS, so the JVM's os.name is set to
// "Mac OS X" here, once the fonts, sockets and sqlite-jdbc's native library, which pick their platform
// code from os.name, are loaded.
package standin.launcher;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.util.Arrays;

public class MacStart {
    public static void prepare() {
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        try (ServerSocket socket = new ServerSocket(0)) {
            Class.forName("jdk.net.ExtendedSocketOptions");
            org.sqlite.SQLiteJDBCLoader.initialize();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("os.name", "Mac OS X");
    }

    /** Usage: MacStart MAIN_CLASS ARGS... */
    public static void main(String[] args) throws Exception {
        prepare();
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
