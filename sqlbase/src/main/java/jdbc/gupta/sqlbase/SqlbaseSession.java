package jdbc.gupta.sqlbase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * The socket to the server. Each request is built with request, sent by send, which reads the
 * reply's return code; the rest of the reply is then read from reply().
 */
public class SqlbaseSession {
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private SqlbaseMessageOutputStream sos = new SqlbaseMessageOutputStream(0);
    private SqlbaseMessageInputStream sis = new SqlbaseMessageInputStream(0);
    private short cursorNumber = 0;
    private String serverVersion;

    /**
     * Connects and logs in; a refused login closes the socket and throws the server's error.
     */
    public SqlbaseSession(String host, int port, String database, String user, String password)
            throws SQLException {
        try {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException ioe) {
            throw new SqlbaseException("Cannot connect to " + host + ":" + port + ": " + ioe);
        }
        request(SqlbaseConstant.LOGIN);
        writeString(database);
        writeString(user);
        writeString(password);
        int rc = send();
        if (rc != 0) {
            closeSocket();
            throw SqlbaseErrorMessages.getSQLException(rc);
        }
        serverVersion = readString();
    }

    String getServerVersion() {
        return serverVersion;
    }

    synchronized short nextCursorNumber() {
        return ++cursorNumber;
    }

    /**
     * Starts a new request message: the two length placeholder bytes, then its code.
     */
    SqlbaseMessageOutputStream request(byte code) throws SqlbaseException {
        sos.reset();
        try {
            sos.writeShort((short) 0);
            sos.writeByte(code);
        } catch (IOException ioe) {
            throw new SqlbaseException("request(): " + ioe.toString());
        }
        return sos;
    }

    void writeString(String s) throws SqlbaseException {
        sos.writeObject(new SqlbaseColumnField(SqlbaseConstant.CHAR, s));
    }

    /**
     * Sends the request and reads the reply; returns its return code.
     */
    int send() throws SqlbaseException {
        if (sos.size() - 2 > 0xffff) {
            throw new SqlbaseException("send(): message longer than 65535 bytes");
        }
        sos.sendToServer(out);
        sis.receive(in);
        return sis.readInt();
    }

    SqlbaseMessageInputStream reply() {
        return sis;
    }

    String readString() throws SqlbaseException {
        SqlbaseColumnField f = new SqlbaseColumnField();
        sis.readObject(f);
        return f.getString();
    }

    /**
     * Sends a request that carries only its code, or its code and one flag byte when flag is not
     * negative, and throws the server's error if it fails.
     */
    void simpleRequest(byte code, int flag) throws SQLException {
        SqlbaseMessageOutputStream m = request(code);
        if (flag >= 0) {
            try {
                m.writeByte(flag);
            } catch (IOException ioe) {
                throw new SqlbaseException(ioe.toString());
            }
        }
        int rc = send();
        if (rc != 0) {
            throw SqlbaseErrorMessages.getSQLException(rc);
        }
    }

    void close() throws SQLException {
        try {
            simpleRequest(SqlbaseConstant.DISCONNECT, -1);
        } finally {
            closeSocket();
        }
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
