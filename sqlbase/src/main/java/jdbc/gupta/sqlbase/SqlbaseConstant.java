package jdbc.gupta.sqlbase;

/**
 * The codes of the driver's protocol. A request is one message whose body starts with its code
 * byte; every reply starts with an int return code, 0 for success, else an error code of
 * SqlbaseErrorMessages. Strings are an int length and UTF-8 bytes; a value is a
 * SqlbaseColumnField.
 */
public interface SqlbaseConstant {

    // Requests and what follows the code byte; what a successful reply adds after its 0
    /** database, user, password; reply: the server's version */
    byte LOGIN = 1;
    /** cursor number (short), SQL; reply: number of bind variables (short) */
    byte COMPILE = 2;
    /** cursor number, bind count (short), each bind a value; reply: 1, column count (short) and
     * each column's name for a result set, else 0 and the rows affected (int) */
    byte EXECUTE = 3;
    /** cursor number; reply: 1 and one value per column, or 0 after the last row */
    byte FETCH = 4;
    /** cursor number */
    byte CLOSE = 5;
    byte COMMIT = 6;
    byte ROLLBACK = 7;
    /** 1 or 0 */
    byte AUTOCOMMIT = 8;
    byte DISCONNECT = 9;

    // Data types of values. Binary values travel as their bytes, all others as UTF-8 text.
    byte CHAR = 1;
    byte SMALLINT = 2;
    byte INTEGER = 3;
    byte BIGINT = 4;
    byte REAL = 5;
    byte DOUBLE = 6;
    byte DECIMAL = 7;
    byte DATE = 8;
    byte TIME = 9;
    byte TIMESTAMP = 10;
    byte BINARY = 11;
    byte BOOLEAN = 12;

    /** The flag of a null value */
    byte NULL_FLAG = 1;
}
