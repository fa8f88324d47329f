package jdbc.gupta.sqlbase;

/**
 * A part of a message that writes itself to a SqlbaseMessageOutputStream.
 */
public interface SqlbaseMessageWritable {

    void writeThis(SqlbaseMessageOutputStream sos) throws SqlbaseException;
}
