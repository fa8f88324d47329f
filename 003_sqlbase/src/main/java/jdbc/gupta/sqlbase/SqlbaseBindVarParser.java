package jdbc.gupta.sqlbase;

/**
 * Finds the ? bind markers of a prepared statement's SQL, outside quoted text.
 */
public class SqlbaseBindVarParser {

    private int markerCount = 0;

    public SqlbaseBindVarParser(String sql) {
        char quote = 0;
        for (char c : sql.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '?') {
                markerCount++;
            }
        }
    }

    public int getMarkerCount() {
        return markerCount;
    }
}
