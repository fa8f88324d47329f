package jdbc.gupta.sqlbase;

/**
 * A part of a message that reads itself from a SqlbaseMessageInputStream.
 */
public interface SqlbaseMessageReadable {

    void readThis(SqlbaseMessageInputStream sis) throws SqlbaseException;
}
