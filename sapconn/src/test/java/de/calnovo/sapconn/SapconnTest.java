/*
 * Tests Sapconn against a system filled with 250 customers and their sales documents. One
 * Connection, opened in @BeforeAll on the Sapconn singleton, is shared by every test. Failures are
 * reported in two ways: bad arguments throw a RuntimeException, while failed logons, reads and
 * lookups return null and leave their text in the static Sapconn.getLastError. Only the shutdown
 * test has an @Order, with the highest value, so it runs after all the others, because it closes
 * every connection. The command line test starts Sapconn's main in a separate JVM.
 */
package de.calnovo.sapconn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.jco.JCO;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Sapconn and its command line against the stand-in SAP system (stubs/jco, data from sapsystem.sql). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SapconnTest {
    /** As sapsystem.sql: customer X lives in COUNTRIES[X % 5]. */
    static final String[] COUNTRIES = {"DE", "EN", "US", "FR", "AT"};
    static final Sapconn sc = Sapconn.getInstance();
    static Connection cn;

    @BeforeAll
    static void open() {
        // open returns null on failure, so the assertion message shows the last error text.
        cn = sc.open("800", "DEVELOPER", "secret", "EN", "localhost", "00");
        assertNotNull(cn, Sapconn.getLastError());
    }

    /**
     * getLastError holds only the latest failure, so this has to be called right after the failing
     * call.
     */
    static void assertLastError(String code) {
        assertTrue(Sapconn.getLastError().contains(code), Sapconn.getLastError());
    }

    @Test
    void openChecksEachPropertyReusesAnOpenLogonAndReportsAFailedOne() throws Exception {
        // A blank user counts as missing and throws at once; the message is the error code
        // followed by the property's label.
        RuntimeException e = assertThrows(RuntimeException.class, () -> sc.open("800", " ", "secret", "EN", "localhost", "00"));
        assertEquals(Sapconn.ERROR_PSC0030 + "Username", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> sc.open("800", "DEVELOPER", "secret", "EN", "", "00"));
        assertEquals(Sapconn.ERROR_PSC0030 + "Server host name or IP", e.getMessage());
        // Blanks around the values are trimmed, so this matches the open logon and gets back the
        // same connection attribute object.
        Connection again = sc.open(" 800", "DEVELOPER ", "secret", "EN", "localhost", "00");
        assertSame(sc.getConnectionAttribute(cn), sc.getConnectionAttribute(again));
        // A wrong password gives null, not an exception.
        assertNull(sc.open("800", "DEVELOPER", "wrong", "EN", "localhost", "00"));
        assertLastError(Sapconn.ERROR_PSC0001);
        // Each byte becomes one char, so ISO-8859-1 bytes, including the umlaut, read back as the
        // same text.
        OutputStreamToString trace = new OutputStreamToString(); // the failure's stack trace, a char a byte
        trace.write("user J\u00D6RG".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("user J\u00D6RG", trace.getStreamData());
    }

    @Test
    void connectionAttributesWithTheEchoTest() {
        // The attributes text includes the echo test's result as well as the logon data.
        String attributes = sc.getConnectionAttributes(cn);
        assertTrue(attributes.contains("User: DEVELOPER"), attributes);
        assertTrue(attributes.contains("Name: ECHOTEXT Value: JCo test."), attributes);
    }

    @Test
    void tableMetaDataFromTheDictionaryAndForProperties() {
        // The table name is trimmed and matched without regard to case. The metadata here has 29
        // fields, with field 1 KUNNR and field 26 a BCD with 2 decimals.
        TableMetaData kna1 = sc.createTableMetaData(cn, "kna1 ");
        assertEquals(29, kna1.getFieldCount());
        assertEquals("KUNNR", kna1.getName(1));
        assertEquals("Customer number", kna1.getDescription(1));
        assertEquals(TableMetaData.TYPE_BCD, kna1.getType(26));
        assertEquals(2, kna1.getDecimals(26));
        // The %Properties pseudo table also has metadata, while a blank table name gives null.
        TableMetaData properties = sc.createTableMetaData(cn, "%Properties");
        assertEquals("PropertyValue", properties.getName(1));
        assertNull(sc.createTableMetaData(cn, " "));
        assertLastError(Sapconn.ERROR_PSC0031);
    }

    @Test
    void keyFieldsWithoutMandt() {
        // Maps each key field to its position string, with MANDT left out; lowercase table names
        // work as well.
        assertEquals(Map.of("KUNNR", "0002"), sc.getTableMetaKeyFields(cn, "KNA1"));
        assertEquals(Map.of("VBELN", "0002", "POSNR", "0003"), sc.getTableMetaKeyFields(cn, "vbap"));
        assertEquals(Set.of("TABNAME", "FIELDNAME", "AS4LOCAL", "AS4VERS", "POSITION"), sc.getTableMetaKeyFields(cn, "DD03L").keySet());
        assertEquals(Map.of("INTERNAL", "0001"), sc.getTableMetaKeyFields(cn, "%PROPERTIES"));
    }

    @Test
    void readAllCustomerFieldsSplitOverTwoQueriesInBlocksOf100() {
        // Empty field and where strings read every field of every customer.
        TableRead tr = sc.createTableRead(cn, "KNA1", "", "", 0, 0, 1);
        assertNotNull(tr, Sapconn.getLastError());
        // All fields of KNA1 do not fit in one query, so the read is split.
        assertTrue(tr.isSplittedQuery());
        List<Integer> blocks = new ArrayList<>();
        int n = 0;
        for (boolean more = true; more; ) {
            blocks.add(tr.getNumRows());
            for (int r = 0; r < tr.getNumRows(); r++, n++) {
                tr.setRow(r);
                // n counts rows across blocks, and customer n + 1 lives in COUNTRIES[(n + 1) % 5].
                // For n = 0, that gives KUNNR 0000000001, country EN, STCEG EN100000001 and UMSAT
                // 1000.50.
                String country = COUNTRIES[(n + 1) % 5];
                assertEquals(String.format("%010d", n + 1), tr.getString("KUNNR"));
                assertEquals("Customer " + (n + 1), tr.getString("NAME1"));
                assertEquals(country, tr.getString("LAND1"));
                assertEquals(country + (100000001 + n), tr.getString("STCEG"));
                assertEquals((1000 * (n + 1)) + ".50", tr.getString("UMSAT"));
                assertEquals("DEVELOPER", tr.getString("ERNAM"));
            }
            more = tr.isMoreData();
            // loadNextBlock refills the same TableRead; the blocks size guard stops a loop whose
            // more flag never clears.
            if (more) sc.loadNextBlock(cn, tr);
            assertTrue(blocks.size() < 4, Sapconn.getLastError());
        }
        // 250 customers arrive as 100, 100 and 50 rows.
        assertEquals(List.of(100, 100, 50), blocks);
    }

    @Test
    void whereClauseInLinesWithSkipCountAndMaxRows() {
        // The clause mixes the case of field names and is longer than one where line, so it has to
        // be passed in several lines.
        String where = "LAND1 = 'DE' OR LAND1 = 'EN' OR land1 = 'FR' OR NAME1 = 'Customer 4' OR NAME1 = 'Customer 7'";
        // Skip 5 rows, then return at most 10.
        TableRead tr = sc.createTableRead(cn, "KNA1", "KUNNR, land1", where, 5, 10, 0);
        assertNotNull(tr, Sapconn.getLastError());
        List<String> read = new ArrayList<>();
        for (int r = 0; r < tr.getNumRows(); r++) {
            tr.setRow(r);
            read.add(tr.getString("KUNNR"));
        }
        // The matches are 1, 3, 4, 5, 6, 7, 8, 10, 11, 13, 15, and so on; 4 and 7 match only by
        // name. Skipping 5 leaves 7, 8, 10, 11, 13, 15, 16, 18, 20, 21.
        assertEquals(IntStream.rangeClosed(1, 250).filter(x -> x % 5 < 2 || x % 5 == 3 || x == 4 || x == 7).skip(5).limit(10)
                .mapToObj(x -> String.format("%010d", x)).collect(Collectors.toList()), read);
    }

    @Test
    void whereClauseWithOpenSqlComparisonWords() {
        // EQ and NE work like = and <>, in any case. AND binds first, and no customer is named
        // Customer 0, so this selects the same rows as the plain form.
        TableRead eq = sc.createTableRead(cn, "KNA1", "KUNNR,LAND1", "LAND1 EQ 'DE' OR land1 eq 'EN' AND NAME1 NE 'Customer 0'", 0, 0, 100);
        assertNotNull(eq, Sapconn.getLastError());
        TableRead is = sc.createTableRead(cn, "KNA1", "KUNNR,LAND1", "LAND1 = 'DE' OR LAND1 = 'EN'", 0, 0, 100);
        assertEquals(100, eq.getNumRows());
        for (int r = 0; r < 100; r++) {
            eq.setRow(r);
            is.setRow(r);
            assertEquals(is.getString("KUNNR"), eq.getString("KUNNR"));
        }
    }

    @Test
    void packedAndIntegerFieldsConverted() {
        // Orders up to 50 give 100 items. Item x has NETWR (37x mod 1000 − 200) × 1.25, so x = 1
        // gives −203.75; it also has LPRIO x mod 4, ANTLF x mod 5 − 2 and UMVKZ 1000x − 50000, so
        // x = 1 gives −49000.
        TableRead tr = sc.createTableRead(cn, "VBAP", "VBELN,NETWR,LPRIO,ANTLF,UMVKZ", "VBELN <= '0000000050'", 0, 0, 0);
        assertEquals(100, tr.getNumRows(), Sapconn.getLastError());
        for (int x = 1; x <= 100; x++) {
            tr.setRow(x - 1);
            assertEquals(0, BigDecimal.valueOf(37 * x % 1000 - 200).multiply(new BigDecimal("1.25"))
                    .compareTo(new BigDecimal(tr.getString("NETWR"))), tr.getString("NETWR"));
            assertEquals(x % 4, tr.getInt("LPRIO"));
            assertEquals(x % 5 - 2, tr.getInt("ANTLF"));
            assertEquals(1000 * x - 50000, tr.getInt("UMVKZ"));
        }
    }

    @Test
    void propertiesTable() {
        // Null fields and a null where clause are accepted; column 0 holds the property name and
        // column 1 its value.
        TableRead tr = sc.createTableRead(cn, "%PROPERTIES", null, null, 0, 0, 0);
        Map<String, String> properties = new HashMap<>();
        for (int r = 0; r < tr.getNumRows(); r++) {
            tr.setRow(r);
            properties.put(tr.getString(0), tr.getString(1));
        }
        assertEquals(Sapconn.SAPCONN_KERNEL_VERSION, properties.get("PSC_KernelVersion"));
        assertEquals("RFC_READ_TABLE", properties.get("RFC_512"));
        assertEquals("DEVELOPER", properties.get("CON_User"));
    }

    @Test
    void readErrors() {
        // A 31-character field name is refused with null and PSC0017.
        assertNull(sc.createTableRead(cn, "KNA1", "KUNNR,A234567890123456789012345678901", null, 0, 0, 0));
        assertLastError(Sapconn.ERROR_PSC0017);
        // An 80-character literal in the where clause gives null and PSC0018.
        assertNull(sc.createTableRead(cn, "KNA1", "KUNNR", "NAME1 = '" + "x".repeat(80) + "'", 0, 0, 0));
        assertLastError(Sapconn.ERROR_PSC0018);
        assertNull(sc.createTableRead(cn, "", "KUNNR", null, 0, 0, 0));
        assertLastError(Sapconn.ERROR_PSC0031);
        // Where other failures return null, an unknown RFC number throws.
        RuntimeException e = assertThrows(RuntimeException.class, () -> sc.getConnectionAttribute(cn).getRFCNameAndMaxRFCSize(513, null));
        assertTrue(e.getMessage().startsWith(Sapconn.ERROR_PSC0014));
    }

    @Test
    void findTables() {
        // The name prefix is matched without regard to case. With a limit of 2, the map holds the
        // key ZZZZZZZZZZ beside the two tables.
        assertEquals(Set.of("VBAK", "VBAP"), TableMetaExtra.findTablesByTableName(cn, "vb", "E", 100).keySet());
        assertEquals(Set.of("VBAK", "VBAP", "ZZZZZZZZZZ"), TableMetaExtra.findTablesByTableName(cn, "VB", "E", 2).keySet());
        assertEquals(Set.of("VBAK", "VBAP"), TableMetaExtra.findTablesByDescription(cn, "sales", "E", 100).keySet());
        // Field results are keyed TABLE-FIELD, and blanks after the comma in the field list are
        // allowed.
        assertEquals(Set.of("KNA1-KUNNR", "KNA1-NAME1"), TableMetaExtra.findTablesByFields(cn, "kunnr, NAME1", 100).keySet());
        assertEquals(Set.of("KNA1-KUNNR", "KNA1-MANDT"), TableMetaExtra.findTablesByKeys(cn, "MANDT,KUNNR", 100).keySet());
        // Each foreign key value is a String array whose element 2 is the check table.
        String[] foreignKey = (String[]) TableMetaExtra.findTablesByForeignKeys(cn, "KUNNR", 100).get("VBAK-KUNNR");
        assertEquals("KNA1", foreignKey[2]);
        assertEquals(Set.of("VBAK-KUNNR"), TableMetaExtra.findTablesByFieldChecktableCombination(cn, "kna1", "KUNNR", 100).keySet());
    }

    @Test
    void quotationBapiRunAndReadBack() {
        // A blank BAPI name gives PSC0043, while an unknown one gives PSC0013.
        assertNull(sc.createBAPI(cn, " "));
        assertLastError(Sapconn.ERROR_PSC0043);
        assertNull(sc.createBAPI(cn, "BAPI_NOT_THERE"));
        assertLastError(Sapconn.ERROR_PSC0013);
        // Debug is a static switch, so it is turned off right away to keep other tests' output
        // unchanged.
        Sapconn.setDebug(true);
        BAPI bapi = sc.createBAPI(cn, "BAPI_QUOTATION_CREATEFROMDATA");
        Sapconn.setDebug(false);
        JCO.Function f = bapi.getBapiFunction();
        // JCo's setValue takes the value first and the field name second.
        f.getImportParameterList().getStructure("ORDER_HEADER_IN").setValue("REF-7", "PURCH_NO");
        JCO.Table items = f.getTableParameterList().getTable("ORDER_ITEMS_IN");
        items.appendRow();
        items.setValue("MAT-1", "MATERIAL");
        items.setValue("2", "REQ_QTY");
        items.setValue("10.50", "NET_PRICE");
        items.appendRow();
        items.setValue("MAT-2", "MATERIAL");
        items.setValue("3", "REQ_QTY");
        items.setValue("0.99", "NET_PRICE");
        JCO.Table partners = f.getTableParameterList().getTable("ORDER_PARTNERS");
        partners.appendRow();
        partners.setValue("AG", "PARTN_ROLE");
        partners.setValue("7", "PARTN_NUMB");
        // runBAPI returns false on failure, leaving the reason in the last error; on success the
        // export parameter holds the new document number.
        assertTrue(sc.runBAPI(cn, bapi), Sapconn.getLastError());
        String number = f.getExportParameterList().getString("SALESDOCUMENT");
        TableRead head = sc.createTableRead(cn, "VBAK", "KUNNR,BSTNK,NETWR", "VBELN = '" + number + "'", 0, 0, 0);
        assertEquals(1, head.getNumRows());
        // The net value is 2 × 10.50 + 3 × 0.99 = 21.00 + 2.97 = 23.97, and partner 7 is stored
        // zero-padded to ten digits.
        assertEquals("0000000007|REF-7|23.97", head.getString("KUNNR") + "|" + head.getString("BSTNK") + "|" + head.getString("NETWR"));
        TableRead lines = sc.createTableRead(cn, "VBAP", "POSNR,MATNR,NETWR", "VBELN = '" + number + "'", 0, 0, 0);
        assertEquals(2, lines.getNumRows());
        lines.setRow(1);
        // The second item is numbered 000020 and is worth 3 × 0.99 = 2.97.
        assertEquals("000020|MAT-2|2.97", lines.getString("POSNR") + "|" + lines.getString("MATNR") + "|" + lines.getString("NETWR"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void shutdownHookClosesAllConnections() {
        // The client is taken before shutdown, since the hook closes it and its attributes turn
        // null.
        JCO.Client client = sc.getConnectionAttribute(cn).getConnClient();
        new Shutdown().run();
        assertNull(client.getAttributes());
        // Opening again after shutdown gives a live client rather than the closed one.
        Connection again = sc.open("800", "DEVELOPER", "secret", "EN", "localhost", "00");
        assertNotNull(sc.getConnectionAttribute(again).getConnClient().getAttributes());
    }

    @Test
    void licenceStaysInForceAndAWrongCodeIsRefused() {
        // A wrong code returns false and does not change the licensed state.
        assertFalse(sc.checkLicensed("12345"));
        assertFalse(Sapconn.isLicensed());
    }

    /**
     * Runs Sapconn's main in a new JVM with this JVM's classpath, with stderr merged into stdout.
     * All output is read before waitFor, so a full pipe cannot block the child; the output is the
     * message if the exit code differs.
     */
    static String runCommandLine(int exitCode, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Sapconn.class.getName()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(exitCode, p.waitFor(), out);
        return out;
    }

    @Test
    void commandLine() throws Exception {
        // Too few arguments print the usage text and exit with 1.
        assertTrue(runCommandLine(1, "800", "DEVELOPER").startsWith("Call:    java Sapconn"));
        String out = runCommandLine(0, "800", "DEVELOPER", "secret", "DE", "localhost", "00");
        assertTrue(out.contains("Name: ECHOTEXT Value: JCo test.") && out.contains("KNA1 (10 rows)"), out);
        // A seventh argument, BAPI, adds the BAPI's parameter listing to the output.
        out = runCommandLine(0, "800", "DEVELOPER", "secret", "DE", "localhost", "00", "BAPI");
        assertTrue(out.contains("ORDER_ITEMS_IN --- Items"), out);
    }
}
