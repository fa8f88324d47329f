package jdbc.gupta.sqlbase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stub.sqlbase.SqlbaseServer;

/** The driver through DriverManager against the stand-in server. */
class SqlbaseDriverTest {
    static SqlbaseServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new SqlbaseServer(0, "SYSADM", "SECRET");
        new Thread(server).start();
        Class.forName("jdbc.gupta.sqlbase.SqlbaseDriver");
        url = "jdbc:sqlbase://localhost:" + server.getPort() + "/TEST";
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "SYSADM", "SECRET");
    }

    static void assertRows(Connection c, String table, int expected) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        assertTrue(rs.next());
        assertEquals(expected, rs.getInt(1));
    }

    @Test
    void connects() throws Exception {
        for (String u : new String[] {url, "jdbc:sqlbase:TEST@localhost:" + server.getPort(), "jdbc:sqlbase:TEST@localhost:" + server.getPort() + ";ims=4000"}) {
            try (Connection c = DriverManager.getConnection(u, "sysadm", "SECRET")) {
                assertRows(c, "INFORMATION_SCHEMA.USERS", 1);
            }
        }
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver.acceptsURL(url));
        assertFalse(driver.acceptsURL("jdbc:other://localhost/TEST"));
        assertNull(driver.connect("jdbc:other://localhost/TEST", new Properties()));
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:x", "SYSADM", "SECRET"));
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "SYSADM", "WRONG"));
        assertEquals(1, e.getErrorCode());
        assertEquals("Invalid user name or password", e.getMessage());
        DriverPropertyInfo[] info = driver.getPropertyInfo("jdbc:sqlbase://srv:2156/DB;ims=4000;OMS=2000", null);
        assertEquals(Arrays.asList("srv", "2156", "DB", null, null, null, null, null, "4000", "2000"),
                Arrays.stream(info).map(p -> p.value).toList());
        info = driver.getPropertyInfo("jdbc:sqlbase:DB@srv:2156", null);
        assertEquals(Arrays.asList("srv", "2156", "DB"), Arrays.stream(info).limit(3).map(p -> p.value).toList());
        assertEquals(SqlbaseDatabaseMetaData.driverMajorVersion, driver.getMajorVersion());
        assertEquals(SqlbaseDatabaseMetaData.driverMinorVersion, driver.getMinorVersion());
    }

    @Test
    void runsPlainStatements() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            assertEquals(0, st.executeUpdate("CREATE TABLE PLAIN (ID INT, NAME VARCHAR(20))"));
            assertEquals(2, st.executeUpdate("INSERT INTO PLAIN VALUES (1, 'a'), (2, 'b')"));
            assertFalse(st.execute("UPDATE PLAIN SET NAME = 'c' WHERE ID = 2"));
            assertEquals(1, st.getUpdateCount());
            assertTrue(st.execute("SELECT NAME FROM PLAIN ORDER BY ID"));
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            assertEquals("a", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("c", rs.getString("name"));
            assertFalse(rs.next());
            assertThrows(SQLException.class, () -> st.executeQuery("DELETE FROM PLAIN"));
        }
    }

    @Test
    void bindsEverySetter() throws Exception {
        String longText = "x".repeat(300);
        byte[] longBytes = new byte[300];
        longBytes[299] = 7;
        try (Connection c = connect()) {
            c.createStatement().executeUpdate("CREATE TABLE BINDS (N INT, SI SMALLINT, BI BIGINT, R REAL, D DOUBLE,"
                    + " DEC DECIMAL(10,2), S VARCHAR(400), B VARBINARY(400), F BOOLEAN, DT DATE, TM TIME, TS TIMESTAMP)");
            PreparedStatement ps = c.prepareStatement("INSERT INTO BINDS VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
            ps.setInt(1, 7);
            ps.setShort(2, (short) 3);
            ps.setLong(3, 1L << 40);
            ps.setFloat(4, 1.5f);
            ps.setDouble(5, 2.25);
            ps.setBigDecimal(6, new BigDecimal("12.34"));
            ps.setString(7, longText);
            ps.setBytes(8, longBytes);
            ps.setBoolean(9, true);
            ps.setDate(10, Date.valueOf("2024-02-29"));
            ps.setTime(11, Time.valueOf("10:11:12"));
            ps.setTimestamp(12, Timestamp.valueOf("2024-02-29 10:11:12"));
            assertEquals(1, ps.executeUpdate());
            ps.setByte(2, (byte) 4);
            ps.setBinaryStream(8, new ByteArrayInputStream(new byte[] {1, 2}), 2);
            ps.setAsciiStream(7, new ByteArrayInputStream("ascii".getBytes()), 5);
            ps.setNull(1, Types.INTEGER);
            assertEquals(1, ps.executeUpdate());
            ps.clearParameters();
            SQLException e = assertThrows(SQLException.class, ps::executeUpdate);
            assertEquals(18, e.getErrorCode());

            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM BINDS ORDER BY SI");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            assertFalse(rs.wasNull());
            assertEquals(3, rs.getShort(2));
            assertEquals(1L << 40, rs.getLong(3));
            assertEquals(1.5f, rs.getFloat(4));
            assertEquals(2.25, rs.getDouble(5));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(6));
            assertEquals(longText, rs.getString(7));
            assertArrayEquals(longBytes, rs.getBytes(8));
            assertTrue(rs.getBoolean(9));
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate(10));
            assertEquals(Time.valueOf("10:11:12"), rs.getTime(11));
            assertEquals(Timestamp.valueOf("2024-02-29 10:11:12"), rs.getTimestamp(12));
            assertEquals(Integer.valueOf(7), rs.getObject("n"));
            assertTrue(rs.next());
            assertEquals(0, rs.getInt("N"));
            assertTrue(rs.wasNull());
            assertNull(rs.getObject(1));
            assertEquals(4, rs.getByte("SI"));
            assertEquals("ascii", rs.getString(7));
            assertArrayEquals(new byte[] {1, 2}, rs.getBytes(8));
            assertEquals(8, rs.findColumn("b"));
            assertThrows(SQLException.class, () -> rs.findColumn("NONE"));
            assertFalse(rs.next());
            rs.close();
            assertThrows(SQLException.class, rs::next);
        }
    }

    @Test
    void convertsSetObjectValues() throws Exception {
        Object[][] cases = { // target type, column type, value, value read back
            {Types.BIT, "BOOLEAN", "true", "TRUE"}, {Types.TINYINT, "TINYINT", "5", "5"},
            {Types.SMALLINT, "SMALLINT", "6", "6"}, {Types.INTEGER, "INT", "7", "7"},
            {Types.BIGINT, "BIGINT", "8", "8"}, {Types.REAL, "REAL", "1.5", "1.5"},
            {Types.DOUBLE, "DOUBLE", "2.5", "2.5"}, {Types.NUMERIC, "DECIMAL(5,2)", "3.25", "3.25"},
            {Types.CHAR, "CHAR(2)", "ab", "ab"}, {Types.VARCHAR, "VARCHAR(9)", "text", "text"},
            {Types.LONGVARCHAR, "VARCHAR(9)", "long", "long"}, {Types.VARBINARY, "VARCHAR(9)", "bin", "bin"},
            {Types.DATE, "DATE", "2024-01-02", "2024-01-02"}, {Types.TIME, "TIME", "10:11:12", "10:11:12"},
            {Types.TIMESTAMP, "TIMESTAMP", "2024-01-02 10:11:12", "2024-01-02 10:11:12"},
            {Types.BIT, "BOOLEAN", Boolean.TRUE, "TRUE"}, {Types.INTEGER, "INT", Boolean.TRUE, "1"},
            {Types.VARCHAR, "VARCHAR(9)", Boolean.FALSE, "false"},
            {Types.VARBINARY, "VARCHAR(9)", inTwoReads("str", "eam"), "stream"},
            {Types.LONGVARCHAR, "VARCHAR(9)", inTwoReads("ascii", "!"), "ascii!"}};
        try (Connection c = connect(); Statement st = c.createStatement()) {
            for (int i = 0; i < cases.length; i++) {
                st.executeUpdate("CREATE TABLE OBJ" + i + " (V " + cases[i][1] + ")");
                PreparedStatement ps = c.prepareStatement("INSERT INTO OBJ" + i + " VALUES (?)");
                ps.setObject(1, cases[i][2], (Integer) cases[i][0]);
                assertEquals(1, ps.executeUpdate(), "case " + i);
                ResultSet rs = st.executeQuery("SELECT V FROM OBJ" + i);
                assertTrue(rs.next());
                assertEquals(cases[i][3], rs.getString(1), "case " + i);
            }
            PreparedStatement ps = c.prepareStatement("INSERT INTO OBJ0 VALUES (?)");
            assertThrows(SQLException.class, () -> ps.setObject(1, "seven", Types.INTEGER));
            assertThrows(SQLException.class, () -> ps.setObject(1, new Object(), Types.OTHER));
        }
    }

    /** A stream whose first read gives only the first part, as a network stream may. */
    static InputStream inTwoReads(String first, String second) {
        return new SequenceInputStream(new ByteArrayInputStream(first.getBytes()), new ByteArrayInputStream(second.getBytes()));
    }

    @Test
    void reportsServerErrors() throws Exception {
        try (Connection c = connect()) {
            SQLException e = assertThrows(SQLException.class, () -> c.prepareStatement("SELEC 1"));
            assertEquals(10, e.getErrorCode());
            assertEquals("SQL syntax error", e.getMessage());
            e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM MISSING"));
            assertEquals("Table or view not found", e.getMessage());
            PreparedStatement ps = c.prepareStatement("SELECT ?");
            e = assertThrows(SQLException.class, () -> ps.setInt(2, 1));
            assertEquals(19, e.getErrorCode());
        }
    }

    @Test
    void commitsAndRollsBack() throws Exception {
        try (Connection c = connect(); Connection other = connect()) {
            c.createStatement().executeUpdate("CREATE TABLE TX (ID INT)");
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            PreparedStatement ps = c.prepareStatement("INSERT INTO TX VALUES (?)");
            ps.setInt(1, 1);
            ps.executeUpdate();
            c.rollback();
            assertRows(c, "TX", 0);
            ps.setInt(1, 2);
            ps.executeUpdate();
            assertRows(other, "TX", 0);
            c.commit();
            assertRows(other, "TX", 1);
            c.setAutoCommit(true);
            ps.executeUpdate();
            assertRows(other, "TX", 2);
            c.close();
            assertTrue(c.isClosed());
        }
    }

    @Test
    void listsTablesAndColumns() throws Exception {
        try (Connection c = connect()) {
            c.createStatement().executeUpdate("CREATE TABLE META_A (ID INT NOT NULL, NAME VARCHAR(30))");
            c.createStatement().executeUpdate("CREATE TABLE META_B (X DATE)");
            DatabaseMetaData meta = c.getMetaData();
            assertEquals(url, meta.getURL());
            assertEquals("SYSADM", meta.getUserName());
            assertEquals(SqlbaseServer.VERSION, meta.getDatabaseProductVersion());
            ResultSet rs = meta.getTables(null, null, "META%", null);
            assertTrue(rs.next());
            assertEquals("META_A", rs.getString("TABLE_NAME"));
            assertEquals("TABLE", rs.getString(4));
            assertNull(rs.getString("REMARKS"));
            assertTrue(rs.wasNull());
            assertTrue(rs.next());
            assertEquals("META_B", rs.getString(3));
            assertFalse(rs.wasNull());
            assertFalse(rs.next());
            rs = meta.getTables(null, null, null, new String[] {"TABLE"});
            java.util.List<String> names = new java.util.ArrayList<>();
            while (rs.next()) {
                assertEquals("TABLE", rs.getString("TABLE_TYPE"));
                names.add(rs.getString("TABLE_NAME"));
            }
            assertTrue(names.containsAll(Arrays.asList("META_A", "META_B")) && !names.contains("SYSTABLES"), names.toString());
            rs = meta.getColumns(null, "PUBLIC", "META_A", null);
            assertEquals(7, rs.findColumn("COLUMN_SIZE"));
            assertTrue(rs.next());
            assertEquals("ID", rs.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            assertEquals("NO", rs.getString("IS_NULLABLE"));
            assertTrue(rs.next());
            assertEquals("CHARACTER VARYING", rs.getString("TYPE_NAME"));
            assertEquals(30, rs.getInt("COLUMN_SIZE"));
            assertEquals(2, rs.getInt("ORDINAL_POSITION"));
            assertFalse(rs.next());
        }
    }
}
