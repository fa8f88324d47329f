package jdbc.gupta.sqlbase;

/**
 * The bind variable parser SqlbaseConnection hands to each prepared statement with its SQL; the
 * statement only keeps it.
 */
public class SqlbaseBindVarParser {

    public SqlbaseBindVarParser(String sql) {
    }
}
