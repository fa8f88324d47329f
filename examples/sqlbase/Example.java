import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Uses the SQLBase JDBC driver through DriverManager: creates a table, inserts rows with a
 * prepared statement, commits and prints the rows. Arguments: URL [user password].
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Class.forName("jdbc.gupta.sqlbase.SqlbaseDriver");
        String url = args.length > 0 ? args[0] : "jdbc:sqlbase://localhost:2155/DEMO";
        try (Connection conn = DriverManager.getConnection(url,
                args.length > 1 ? args[1] : "SYSADM", args.length > 2 ? args[2] : "SYSADM")) {
            conn.setAutoCommit(false);
            Statement st = conn.createStatement();
            st.executeUpdate("DROP TABLE IF EXISTS CUSTOMER");
            st.executeUpdate("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO CUSTOMER VALUES (?, ?)");
            String[] names = {"Ann", "Bob", "Carla"};
            for (int i = 0; i < names.length; i++) {
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.executeUpdate();
            }
            conn.commit();
            ResultSet rs = st.executeQuery("SELECT ID, NAME FROM CUSTOMER ORDER BY ID");
            while (rs.next()) {
                System.out.println(rs.getInt("ID") + " " + rs.getString("NAME"));
            }
        }
    }
}
