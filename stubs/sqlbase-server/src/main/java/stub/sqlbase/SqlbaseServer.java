/*
 * Gives each accepted socket its own thread, which keeps a private H2 connection that is opened at
 * LOGIN, plus two maps keyed by the client's cursor number: compiled statements and their open
 * result sets. COMPILE on a cursor closes any statement already held there. Each reply starts with
 * a zero short and an int return code, 0 on success, followed by the command's data. On failure
 * the reply holds only the code: 1 for a rejected login, which also ends the session, 2 for an
 * unknown command, 3 for an unknown cursor, 16 for a value that fails to parse, and errorCode's
 * mapping for H2 errors. The user name is matched ignoring case, the password exactly.
 */
package stub.sqlbase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import jdbc.gupta.sqlbase.SqlbaseColumnField;
import jdbc.gupta.sqlbase.SqlbaseConstant;
import jdbc.gupta.sqlbase.SqlbaseException;
import jdbc.gupta.sqlbase.SqlbaseMessageInputStream;
import jdbc.gupta.sqlbase.SqlbaseMessageOutputStream;

/**
 * Stand-in for the SQLBase database server: listens on a loopback port, serves each connection
 * in its own thread with the driver's protocol (see SqlbaseConstant) and runs the SQL as given on
 * an H2 in-memory database per database name, with a transaction per connection. catalog.sql
 * gives each database the catalog views the driver's metadata reads.
 * Arguments: [port [user [password]]], defaults 2155 SYSADM SYSADM.
 */
public class SqlbaseServer implements Runnable {
    /** The version the server reports at login */
    public static final String VERSION = "1.0";
    private final ServerSocket serverSocket;
    private final String user;
    private final String password;

    public SqlbaseServer(int port, String user, String password) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        SqlbaseServer server = new SqlbaseServer(args.length > 0 ? Integer.parseInt(args[0]) : 2155,
                args.length > 1 ? args[1] : "SYSADM", args.length > 2 ? args[2] : "SYSADM");
        System.out.println("SQLBase stand-in server listening on port " + server.getPort());
        server.run();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections until the server socket is closed.
     */
    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        Connection db = null;
        Map<Short, PreparedStatement> statements = new HashMap<>();
        Map<Short, ResultSet> results = new HashMap<>();
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            SqlbaseMessageInputStream sis = new SqlbaseMessageInputStream(0);
            SqlbaseMessageOutputStream sos = new SqlbaseMessageOutputStream(0);
            while (true) {
                sis.receive(in);
                byte code = sis.readByte();
                sos.reset();
                sos.writeShort((short) 0);
                sos.writeInt(0);
                try {
                    if (code == SqlbaseConstant.LOGIN) {
                        String database = readString(sis);
                        if (!user.equalsIgnoreCase(readString(sis)) || !password.equals(readString(sis))) {
                            reply(sos, 1, out);
                            return;
                        }
                        db = DriverManager.getConnection("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1"
                                + ";INIT=RUNSCRIPT FROM 'classpath:/stub/sqlbase/catalog.sql'");
                        sos.writeObject(new SqlbaseColumnField(SqlbaseConstant.CHAR, VERSION));
                    } else if (code == SqlbaseConstant.COMPILE) {
                        short cursor = sis.readShort();
                        close(statements.remove(cursor));
                        PreparedStatement ps = db.prepareStatement(readString(sis));
                        statements.put(cursor, ps);
                        sos.writeShort((short) ps.getParameterMetaData().getParameterCount());
                    } else if (code == SqlbaseConstant.EXECUTE) {
                        short cursor = sis.readShort();
                        PreparedStatement ps = statements.get(cursor);
                        if (ps == null) {
                            reply(sos, 3, out);
                            continue;
                        }
                        ps.clearParameters();
                        for (int n = sis.readShort(); n > 0; n--) {
                            int index = sis.readShort();
                            SqlbaseColumnField value = new SqlbaseColumnField();
                            sis.readObject(value);
                            ps.setObject(index, toObject(value));
                        }
                        if (ps.execute()) {
                            ResultSet rs = ps.getResultSet();
                            results.put(cursor, rs);
                            int columns = rs.getMetaData().getColumnCount();
                            sos.writeByte(1);
                            sos.writeShort((short) columns);
                            for (int c = 1; c <= columns; c++) {
                                sos.writeObject(new SqlbaseColumnField(SqlbaseConstant.CHAR,
                                        rs.getMetaData().getColumnLabel(c)));
                            }
                        } else {
                            sos.writeByte(0);
                            sos.writeInt(ps.getUpdateCount());
                        }
                    } else if (code == SqlbaseConstant.FETCH) {
                        ResultSet rs = results.get(sis.readShort());
                        if (rs == null) {
                            reply(sos, 3, out);
                            continue;
                        }
                        boolean more = rs.next();
                        sos.writeByte(more ? 1 : 0);
                        for (int c = 1; more && c <= rs.getMetaData().getColumnCount(); c++) {
                            sos.writeObject(toField(rs, c));
                        }
                    } else if (code == SqlbaseConstant.CLOSE) {
                        short cursor = sis.readShort();
                        results.remove(cursor);
                        close(statements.remove(cursor));
                    } else if (code == SqlbaseConstant.COMMIT) {
                        db.commit();
                    } else if (code == SqlbaseConstant.ROLLBACK) {
                        db.rollback();
                    } else if (code == SqlbaseConstant.AUTOCOMMIT) {
                        db.setAutoCommit(sis.readByte() == 1);
                    } else if (code == SqlbaseConstant.DISCONNECT) {
                        reply(sos, 0, out);
                        return;
                    } else {
                        reply(sos, 2, out);
                        continue;
                    }
                    sos.sendToServer(out);
                } catch (SQLException e) {
                    reply(sos, errorCode(e), out);
                } catch (IllegalArgumentException e) {
                    reply(sos, 16, out);
                }
            }
        } catch (IOException | SqlbaseException gone) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (SQLException ignored) {
            }
        }
    }

    /**
     * Sends a reply holding only the return code.
     */
    private static void reply(SqlbaseMessageOutputStream sos, int code, DataOutputStream out)
            throws IOException, SqlbaseException {
        sos.reset();
        sos.writeShort((short) 0);
        sos.writeInt(code);
        sos.sendToServer(out);
    }

    private static void close(PreparedStatement ps) throws SQLException {
        if (ps != null) {
            ps.close();
        }
    }

    private static String readString(SqlbaseMessageInputStream sis) throws SqlbaseException {
        SqlbaseColumnField f = new SqlbaseColumnField();
        sis.readObject(f);
        return f.getString();
    }

    /**
     * A bound value as the Java object H2 takes for its type.
     */
    private static Object toObject(SqlbaseColumnField value) {
        String s = value.getString();
        if (s == null) {
            return null;
        }
        switch (value.getFCD().getUnsignedDataType()) {
            case SqlbaseConstant.SMALLINT: return Short.valueOf(s);
            case SqlbaseConstant.INTEGER: return Integer.valueOf(s);
            case SqlbaseConstant.BIGINT: return Long.valueOf(s);
            case SqlbaseConstant.REAL: return Float.valueOf(s);
            case SqlbaseConstant.DOUBLE: return Double.valueOf(s);
            case SqlbaseConstant.DECIMAL: return new java.math.BigDecimal(s);
            case SqlbaseConstant.DATE: return java.sql.Date.valueOf(s);
            case SqlbaseConstant.TIME: return java.sql.Time.valueOf(s);
            case SqlbaseConstant.TIMESTAMP: return java.sql.Timestamp.valueOf(s);
            case SqlbaseConstant.BINARY: return value.getBytes();
            default: return s;
        }
    }

    /**
     * A fetched column: binary types as their bytes, all others as text.
     */
    private static SqlbaseColumnField toField(ResultSet rs, int c) throws SQLException {
        byte type = switch (rs.getMetaData().getColumnType(c)) {
            case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> SqlbaseConstant.BINARY;
            case Types.TINYINT, Types.SMALLINT -> SqlbaseConstant.SMALLINT;
            case Types.INTEGER -> SqlbaseConstant.INTEGER;
            case Types.BIGINT -> SqlbaseConstant.BIGINT;
            case Types.REAL -> SqlbaseConstant.REAL;
            case Types.FLOAT, Types.DOUBLE -> SqlbaseConstant.DOUBLE;
            case Types.NUMERIC, Types.DECIMAL -> SqlbaseConstant.DECIMAL;
            case Types.DATE -> SqlbaseConstant.DATE;
            case Types.TIME -> SqlbaseConstant.TIME;
            case Types.TIMESTAMP -> SqlbaseConstant.TIMESTAMP;
            case Types.BIT, Types.BOOLEAN -> SqlbaseConstant.BOOLEAN;
            default -> SqlbaseConstant.CHAR;
        };
        return type == SqlbaseConstant.BINARY ? new SqlbaseColumnField(type, rs.getBytes(c))
                : new SqlbaseColumnField(type, rs.getString(c));
    }

    /**
     * The error code, known to the driver's message texts, of an H2 failure.
     */
    private static int errorCode(SQLException e) {
        switch (e.getErrorCode()) {
            case 42000: case 42001: return 10;
            case 42102: case 42103: case 42104: return 11;
            case 42122: return 12;
            case 42101: case 42111: case 90045: return 13;
            case 23505: return 14;
            case 23502: return 15;
            case 22018: case 22007: return 16;
            case 22001: return 17;
            case 90012: return 18;
            default: return 99;
        }
    }
}
