package jdbc.gupta.sqlbase;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose bytes already written can be overwritten in place.
 */
public class SqlbaseByteArrayOutputStream extends ByteArrayOutputStream {

    public SqlbaseByteArrayOutputStream(int size) {
        super(size);
    }

    public synchronized void SetAt(int index, byte value) {
        buf[index] = value;
    }
}
