package jdbc.gupta.sqlbase;

import java.sql.SQLException;

/**
 * An SQLException raised inside the driver, with its message text.
 */
public class SqlbaseException extends SQLException {

    public SqlbaseException(String message) {
        super(message);
    }
}
