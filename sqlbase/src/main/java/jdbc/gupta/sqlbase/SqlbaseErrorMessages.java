package jdbc.gupta.sqlbase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Loads the texts of the server's error codes from the resource SqlbaseErrorMessages.properties
 * (code = text). connect starts it as a thread; a lookup before the load is done waits for it.
 */
public class SqlbaseErrorMessages extends Thread {

    private static Properties messages;

    public void run() {
        load();
    }

    private static synchronized Properties load() {
        if (messages == null) {
            Properties p = new Properties();
            try (InputStream in = SqlbaseErrorMessages.class.getResourceAsStream(
                    "SqlbaseErrorMessages.properties")) {
                p.load(in);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            messages = p;
        }
        return messages;
    }

    public static String getMessage(int code) {
        return load().getProperty(String.valueOf(code), "Error " + code);
    }

    /**
     * The code's text, with the code as vendor code.
     */
    public static SQLException getSQLException(int code) {
        return new SQLException(getMessage(code), null, code);
    }
}
