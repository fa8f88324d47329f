/*
 * Tests driver parts that need no server: a result set backed by in-memory string rows, the
 * country code page built from range directives, hex dumps written to standard output, and a
 * stream copied into a request message.
 */
package jdbc.gupta.sqlbase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The parts of the driver that need no server: in-memory rows, code page, trace dumps. */
class SqlbaseClientSideTest {

    @Test
    void readsRowsHeldInMemory() throws Exception {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(Arrays.asList("T1", "x".repeat(300))));
        rows.add(new ArrayList<>(Arrays.asList("T2", null)));
        // Rows and column names are plain lists and arrays, and the leading nulls leave out the
        // cursor, connection and statement, which an in-memory result set does not use.
        SqlbaseDummyResultSet rs = new SqlbaseDummyResultSet(null, null, null, rows,
                new String[] {"TABLE_NAME", "REMARKS"}, new int[] {Types.VARCHAR, Types.VARCHAR});
        // Columns are numbered from 1, so REMARKS, the second name, is 2.
        assertEquals(2, rs.findColumn("REMARKS"));
        assertThrows(SQLException.class, () -> rs.findColumn("OTHER"));
        assertTrue(rs.next());
        assertEquals("T1", rs.getString("TABLE_NAME"));
        // The 300-character value is returned whole, not cut to some column width.
        assertEquals("x".repeat(300), rs.getString(2));
        assertFalse(rs.wasNull());
        assertTrue(rs.next());
        assertEquals("T2", rs.getObject("TABLE_NAME"));
        assertNull(rs.getString("REMARKS"));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
    }

    @Test
    void setsUpCountryCodePage() throws Exception {
        // Ranges are given as decimal or 0x hex and separated by commas or spaces. 65-90 and
        // 0x61-0x7a are A-Z and a-z, so 'A' ends up as both alpha and identifier, while 'z' is
        // only alpha.
        SqlbaseDriver.SetCountryAlpha("65-90, 0x61-0x7a");
        SqlbaseDriver.SetCountryIdentifier("95 65-90");
        SqlbaseDriver.SetCountryNumeric("48-57");
        SqlbaseClientCodePage page = SqlbaseDriver.getCodePage();
        assertEquals(SqlbaseDriver.CDCAALP | SqlbaseDriver.CDCAIDE, page.getFlags('A'));
        assertEquals(SqlbaseDriver.CDCAALP, page.getFlags('z'));
        assertEquals(SqlbaseDriver.CDCAIDE, page.getFlags('_'));
        assertEquals(SqlbaseDriver.CDCANUM, page.getFlags('5'));
        assertEquals(0, page.getFlags('!'));
        // Each malformed directive must be rejected: an open range, a value above 255, a reversed
        // range, a bad hex number, or empty text.
        for (String bad : new String[] {"65-", "256", "90-65", "33 0xZZ", ""}) {
            SQLException e = assertThrows(SQLException.class, () -> SqlbaseDriver.SetCountryPunctuation(bad));
            assertTrue(e.getMessage().startsWith("Unable to Parse Country Directives"));
        }
        // The failed punctuation directives must leave the code page unchanged, so '!' still has
        // no flags.
        assertEquals(0, page.getFlags('!'));
    }

    @Test
    void dumpsMessagesAtTraceLevelTwo() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is redirected to a buffer so the dumps can be checked, and it is put
        // back in finally even if a step throws.
        System.setOut(new PrintStream(buf, true));
        try {
            SqlbaseMessageOutputStream.main(new String[0]);
            SqlbaseDriver.setTraceLevel(1);
            // At trace level 1 this dump must not be printed, so "hidden" must not appear in the
            // output.
            SqlbaseDebug.dumpToLog("hidden", new byte[] {1});
        } finally {
            System.setOut(out);
        }
        String dump = buf.toString();
        // Each dump line starts with a four-digit hex offset followed by up to 16 bytes in hex, so
        // the second line begins at 0010.
        assertTrue(dump.contains("0000  12 98 94 78 30 f2 94 78 30 f2 12 98 94 78 30 f2\n0010  12 98 ff"), dump);
        assertTrue(dump.contains("0000  98 12 f2 30 78 94 ff"), dump);
        assertFalse(dump.contains("hidden"));
        assertEquals(1, SqlbaseDriver.getTraceLevel());
    }

    @Test
    void writesAStreamWholeIntoAMessage() throws Exception {
        SqlbaseMessageOutputStream m = new SqlbaseMessageOutputStream(0);
        m.writeShort((short) 0); // the length's place
        // A SequenceInputStream returns only one inner stream's bytes per read, so getting all 3
        // bytes shows that writeBytes keeps reading until the count is reached.
        m.writeBytes(new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2}), new ByteArrayInputStream(new byte[] {3})), 3);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        m.sendToServer(new DataOutputStream(sent));
        // sendToServer fills the two-byte placeholder with the payload length, 3, written low byte
        // first, then the three streamed bytes follow.
        assertArrayEquals(new byte[] {3, 0, 1, 2, 3}, sent.toByteArray());
    }
}
