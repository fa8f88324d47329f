/*
 * Runs a JDBC round trip through DriverManager, all inside one connection that the try block
 * closes. The driver class is loaded first; then the table is recreated, three rows are inserted
 * and committed, the rows are read back, and the catalog is listed from the metadata. Auto-commit
 * is turned off, so nothing is committed until the explicit commit. Only the connection is a try
 * resource; the statements and result sets are left to the connection's close.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Uses the SQLBase JDBC driver through DriverManager: creates a table, inserts rows with a
 * prepared statement, commits and prints the rows, then lists the tables and the table's columns
 * from the database metadata. Arguments: URL [user password].
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Loading the driver class by name runs its static initializer, which is how such drivers
        // register with DriverManager; if the class is not on the classpath, main ends here with
        // ClassNotFoundException.
        Class.forName("jdbc.gupta.sqlbase.SqlbaseDriver");
        // Each missing argument falls back to a built-in default, so running with no arguments
        // uses the default URL, user and password.
        String url = args.length > 0 ? args[0] : "jdbc:sqlbase://localhost:2155/DEMO";
        try (Connection conn = DriverManager.getConnection(url,
                args.length > 1 ? args[1] : "SYSADM", args.length > 2 ? args[2] : "SYSADM")) {
            conn.setAutoCommit(false);
            Statement st = conn.createStatement();
            // The IF EXISTS form lets the program run again and again without failing when the
            // table is not there yet.
            st.executeUpdate("DROP TABLE IF EXISTS CUSTOMER");
            st.executeUpdate("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO CUSTOMER VALUES (?, ?)");
            String[] names = {"Ann", "Bob", "Carla"};
            // One prepared statement is rebound for each row; the ID is i + 1, so the rows get IDs
            // 1, 2 and 3 in array order.
            for (int i = 0; i < names.length; i++) {
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.executeUpdate();
            }
            // The commit comes before the query, so the rows read back are the committed ones.
            conn.commit();
            ResultSet rs = st.executeQuery("SELECT ID, NAME FROM CUSTOMER ORDER BY ID");
            while (rs.next()) {
                System.out.println(rs.getInt("ID") + " " + rs.getString("NAME"));
            }
            DatabaseMetaData meta = conn.getMetaData();
            // Null catalog and schema leave those filters off, "%" matches every table name, and
            // the type list keeps only plain tables.
            ResultSet tables = meta.getTables(null, null, "%", new String[] {"TABLE"});
            while (tables.next()) {
                System.out.println("table " + tables.getString("TABLE_SCHEM") + "." + tables.getString("TABLE_NAME"));
            }
            // COLUMN_SIZE is read as a string and printed in parentheses, so the NAME column comes
            // out as its type followed by (40).
            ResultSet columns = meta.getColumns(null, null, "CUSTOMER", "%");
            while (columns.next()) {
                System.out.println("column " + columns.getString("COLUMN_NAME") + " "
                        + columns.getString("TYPE_NAME") + "(" + columns.getString("COLUMN_SIZE") + ")");
            }
        }
    }
}
