/*
 * Stand-in for the SAP system behind JCo (none can be had here), run in process: its tables live in an
 * H2 database created from the script sapsystem.sql; it checks logons against the script's user table
 * USR02 and runs the function modules RFC_READ_TABLE, STFC_CONNECTION and BAPI_QUOTATION_CREATEFROMDATA.
 */
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInSystem {
    static final String SCRIPT = "sapsystem.sql";
    static final String URL = "jdbc:h2:mem:sapsystem;DB_CLOSE_DELAY=-1";
    static final String SYSTEM_ID = "H2S";
    /** ABAP type letters at the index of their JCO type code. */
    private static final String TYPES = "CDPTX_NFIsb";
    /** Open SQL's comparison words outside quoted text, and the operators H2 takes for them. */
    private static final Pattern OPEN_SQL_COMPARISON = Pattern.compile("'[^']*'|(?i)\\b(EQ|NE|LT|LE|GT|GE)\\b");
    private static final Map<String, String> OPEN_SQL_OPERATORS = Map.of("EQ", "=", "NE", "<>", "LT", "<", "LE", "<=", "GT", ">", "GE", ">=");
    static final Map<String, IFunctionTemplate> TEMPLATES = new HashMap<>();
    private static Connection db;
    private static int conversations;

    record Template(String getName, IMetaData getImportParameterList, IMetaData getExportParameterList,
                    IMetaData getTableParameterList) implements IFunctionTemplate {
    }

    static {
        add(new Template("RFC_READ_TABLE",
                meta("IMPORT", "QUERY_TABLE C 30 Table to read;DELIMITER C 1 Delimiter between fields;"
                        + "NO_DATA C 1 X: fields only, no rows;ROWSKIPS I 10 Rows to skip;ROWCOUNT I 10 Rows to read, 0: all"),
                null,
                meta("TABLES", "OPTIONS T 0 Where clause in lines;FIELDS T 0 Fields with offset, length and type;DATA T 0 Rows read",
                        meta("RFC_DB_OPT", "TEXT C 72 Line of the where clause"),
                        meta("RFC_DB_FLD", "FIELDNAME C 30 Field name;OFFSET N 6 Offset in the row;LENGTH N 6 Length;"
                                + "TYPE C 1 ABAP type;FIELDTEXT C 60 Description"),
                        meta("TAB512", "WA C 512 Row"))));
        add(new Template("STFC_CONNECTION", meta("IMPORT", "REQUTEXT C 255 Text to echo"),
                meta("EXPORT", "ECHOTEXT C 255 The text echoed;RESPTEXT C 255 Who answered"), null));
        add(new Template("BAPI_QUOTATION_CREATEFROMDATA",
                meta("IMPORT", "ORDER_HEADER_IN S 0 Quotation header",
                        meta("BAPISDHEAD", "DOC_TYPE C 4 Document type;SALES_ORG C 4 Sales organization;"
                                + "DISTR_CHAN C 2 Distribution channel;DIVISION C 2 Division;PURCH_NO C 20 Customer reference;"
                                + "CURRENCY C 5 Currency")),
                meta("EXPORT", "SALESDOCUMENT C 10 Number of the new quotation;RETURN S 0 Result",
                        meta("BAPIRETURN", "TYPE C 1 S success, E error;MESSAGE C 220 Message")),
                meta("TABLES", "ORDER_ITEMS_IN T 0 Items;ORDER_PARTNERS T 0 Partners",
                        meta("BAPIITEMIN", "ITM_NUMBER N 6 Item number;MATERIAL C 18 Material;SHORT_TEXT C 40 Item text;"
                                + "REQ_QTY P 13.3 Quantity;NET_PRICE P 11.2 Net price of one unit"),
                        meta("BAPIPARTNR", "PARTN_ROLE C 2 Partner role, AG: sold-to party;PARTN_NUMB C 10 Customer number"))));
    }

    private static void add(Template t) {
        TEMPLATES.put(t.getName(), t);
    }

    /** Metadata from "NAME TYPE LENGTH[.DECIMALS] Description;..."; S and T fields take the next rowMetas. */
    private static JCO.MetaData meta(String name, String fields, JCO.MetaData... rowMetas) {
        JCO.MetaData md = new JCO.MetaData(name);
        int sub = 0, offset = 0;
        for (String f : fields.split(";")) {
            String[] p = f.split(" ", 4), ld = p[2].split("\\.");
            char t = p[1].charAt(0);
            int type = t == 'S' ? JCO.TYPE_STRUCTURE : t == 'T' ? JCO.TYPE_TABLE : TYPES.indexOf(t);
            int length = Integer.parseInt(ld[0]);
            int internal = type == JCO.TYPE_BCD ? length / 2 + 1 : type == JCO.TYPE_INT ? 4 : length;
            md.addInfo(p[0], type, length, internal, offset, ld.length > 1 ? Integer.parseInt(ld[1]) : 0, null, p[3], 0,
                    null, type >= JCO.TYPE_STRUCTURE ? rowMetas[sub++] : null);
            offset += internal;
        }
        return md;
    }

    private static Connection db() throws SQLException {
        if (db == null) {
            db = DriverManager.getConnection(URL);
            db.createStatement().execute("RUNSCRIPT FROM 'classpath:/" + SCRIPT + "'");
        }
        return db;
    }

    /** Runs one statement with parameters; the rows of a query, else none. */
    private static List<Object[]> sql(String sql, Object... params) {
        try (PreparedStatement ps = db().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            List<Object[]> rows = new ArrayList<>();
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                while (rs.next()) {
                    Object[] r = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < r.length; i++) r[i] = rs.getObject(i + 1);
                    rows.add(r);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new JCO.Exception(e.getMessage());
        }
    }

    static synchronized JCO.Attributes logon(JCO.Client c) {
        try {
            // Only a host that resolves to a loopback address is accepted, because the system runs
            // in this process; the library connects to any reachable host.
            if (!InetAddress.getByName(c.host).isLoopbackAddress()) throw new JCO.Exception("no SAP system at host " + c.host);
        } catch (UnknownHostException e) {
            throw new JCO.Exception("unknown host " + c.host);
        }
        String user = c.user.toUpperCase();
        if (sql("SELECT 1 FROM USR02 WHERE MANDT = ? AND BNAME = ? AND PASSCODE = HASH('SHA-256', ?)", c.client, user, c.password).isEmpty()) {
            throw new JCO.Exception("Name or password is incorrect, client " + c.client + ", user " + user);
        }
        String iso = c.language.isEmpty() ? "EN" : c.language.toUpperCase(), release = "H2 stand-in", cp = "ISO-8859-1";
        // Release, codepages and the other system values are fixed here rather than reported by a
        // partner system, and the conversation ID only counts logons.
        return new JCO.Attributes("Client", c.client, "User", user, "Language", iso.substring(0, 1), "ISOLanguage", iso,
                "Host", c.host, "PartnerHost", c.host, "SystemID", SYSTEM_ID, "SystemNumber", c.sysnr, "Destination", "",
                "CPICConversationID", String.valueOf(10000000 + ++conversations), "KernelRelease", release,
                "PartnerRelease", release, "Release", release, "PartnerType", "3", "RfcRole", "C", "Type", "E",
                "Trace", "false", "SSOTicket", "", "OwnBytesPerChar", "1", "PartnerBytesPerChar", "1",
                "OwnCodepage", "1100", "PartnerCodepage", "1100", "OwnCharset", cp, "PartnerCharset", cp,
                "OwnEncoding", cp, "PartnerEncoding", cp);
    }

    /** A table's metadata, built from its active fields in DD03L and their column comments. */
    static synchronized IMetaData tableDefinition(String table) {
        JCO.MetaData md = new JCO.MetaData(table.trim().toUpperCase());
        int offset = 0;
        for (Object[] f : sql("SELECT FIELDNAME, INTTYPE, LENG, INTLEN, DECIMALS, REMARKS FROM DD03L"
                + " LEFT JOIN INFORMATION_SCHEMA.COLUMNS ON TABLE_NAME = TABNAME AND COLUMN_NAME = FIELDNAME"
                + " WHERE TABNAME = ? AND AS4LOCAL = 'A' ORDER BY POSITION", md.getName())) {
            int internal = Integer.parseInt((String) f[3]);
            md.addInfo((String) f[0], TYPES.indexOf((String) f[1]), Integer.parseInt((String) f[2]), internal, offset,
                    Integer.parseInt((String) f[4]), "", (String) f[5], 0, null, null);
            offset += internal;
        }
        if (md.getFieldCount() == 0) throw new JCO.Exception("table " + md.getName() + " is not active in the dictionary");
        return md;
    }

    static synchronized void call(JCO.Client c, String function, JCO.ParameterList imports, JCO.ParameterList exports,
                                  JCO.ParameterList tables) {
        if (c.getAttributes() == null) throw new JCO.Exception("client " + c + " is not connected");
        // Only these three function modules exist here; any other name fails as not found.
        switch (function) {
            case "STFC_CONNECTION" -> {
                exports.setValue(imports.getString("REQUTEXT"), "ECHOTEXT");
                exports.setValue("SAP system " + SYSTEM_ID + " (stand-in on H2), client " + c.client + ", user "
                        + c.getAttributes().getUser(), "RESPTEXT");
            }
            case "RFC_READ_TABLE" -> readTable(c, imports, tables);
            case "BAPI_QUOTATION_CREATEFROMDATA" -> createQuotation(c, imports, exports, tables);
            default -> throw new JCO.Exception("function module " + function + " not found");
        }
    }

    /**
     * Reads a table: each row a text of at most 512 characters, the fields in their widths, split by the
     * delimiter; packed numbers with a trailing minus, integers as their little-endian bytes in hex.
     * The where clause is the OPTIONS lines joined with a space, Open SQL's EQ, NE, LT, LE, GT and GE
     * turned into operators; rows come in key order.
     */
    private static void readTable(JCO.Client c, JCO.ParameterList imports, JCO.ParameterList tables) {
        String table = imports.getString("QUERY_TABLE").trim().toUpperCase(), delimiter = imports.getString("DELIMITER").trim();
        JCO.MetaData md = (JCO.MetaData) tableDefinition(table);
        JCO.Table fields = tables.getTable("FIELDS"), options = tables.getTable("OPTIONS"), data = tables.getTable("DATA");
        List<Integer> columns = new ArrayList<>();
        for (int r = 0; r < fields.getNumRows(); r++) {
            fields.setRow(r);
            columns.add(md.indexOf(fields.getString("FIELDNAME").trim()));
        }
        if (columns.isEmpty()) for (int i = 0; i < md.getFieldCount(); i++) columns.add(i);
        fields.clear();
        StringJoiner select = new StringJoiner(", ");
        int[] widths = new int[columns.size()];
        int offset = 0;
        for (int k = 0; k < widths.length; k++) {
            int i = columns.get(k), type = md.getType(i);
            widths[k] = md.getLength(i) + (type == JCO.TYPE_BCD ? 2 : 0);
            fields.appendRow();
            fields.setValue(md.getName(i), "FIELDNAME");
            fields.setValue(offset, "OFFSET");
            fields.setValue(widths[k], "LENGTH");
            fields.setValue(String.valueOf("CDPTX_NFXXX".charAt(type)), "TYPE");
            fields.setValue(md.getDescription(i), "FIELDTEXT");
            offset += widths[k] + delimiter.length();
            select.add('"' + md.getName(i) + '"');
        }
        // A row that is too long fails with this message here; the real function module raises its
        // exception DATA_BUFFER_EXCEEDED instead.
        if (offset - delimiter.length() > 512) {
            throw new JCO.Exception("a row of " + (offset - delimiter.length()) + " characters does not fit into DATA (512)");
        }
        if (imports.getString("NO_DATA").trim().equals("X")) return;
        List<Object> params = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT " + select + " FROM \"" + table + "\" WHERE 1 = 1");
        if (md.getName(0).equals("MANDT")) {
            query.append(" AND MANDT = ?");
            params.add(c.client);
        }
        StringJoiner where = new StringJoiner(" ");
        for (int r = 0; r < options.getNumRows(); r++) {
            options.setRow(r);
            where.add(options.getString("TEXT"));
        }
        // Only these comparison words are rewritten, and everything else reaches H2 as written, so
        // Open SQL that H2 does not parse fails here instead of running as it would on a real
        // system.
        String clause = OPEN_SQL_COMPARISON.matcher(where.toString()).replaceAll(m -> m.group(1) == null
                ? Matcher.quoteReplacement(m.group()) : OPEN_SQL_OPERATORS.get(m.group(1).toUpperCase()));
        if (!clause.isBlank()) query.append(" AND (").append(clause).append(')');
        Object keys = sql("SELECT LISTAGG('\"' || FIELDNAME || '\"', ', ') WITHIN GROUP (ORDER BY POSITION) FROM DD03L"
                + " WHERE TABNAME = ? AND KEYFLAG = 'X' AND AS4LOCAL = 'A'", table).get(0)[0];
        query.append(" ORDER BY ").append(keys).append(" OFFSET ? ROWS");
        params.add(imports.getInt("ROWSKIPS"));
        if (imports.getInt("ROWCOUNT") > 0) {
            query.append(" FETCH NEXT ? ROWS ONLY");
            params.add(imports.getInt("ROWCOUNT"));
        }
        for (Object[] r : sql(query.toString(), params.toArray())) {
            StringBuilder row = new StringBuilder();
            for (int k = 0; k < widths.length; k++) {
                int i = columns.get(k), type = md.getType(i);
                String v = r[k] == null ? "" : r[k].toString();
                if (r[k] != null && type == JCO.TYPE_BCD) {
                    BigDecimal b = (BigDecimal) r[k];
                    v = String.format("%" + widths[k] + "s", b.abs().toPlainString() + (b.signum() < 0 ? "-" : ""));
                } else if (r[k] != null && type >= JCO.TYPE_INT) {
                    long n = ((Number) r[k]).longValue();
                    v = "";
                    for (int b = 0; b < md.getInternalLength(i); b++) v += String.format("%02X", (n >> 8 * b) & 0xFF);
                }
                row.append(k > 0 ? delimiter : "").append(String.format("%-" + widths[k] + "." + widths[k] + "s", v));
            }
            data.appendRow();
            data.setValue(row.toString(), "WA");
        }
    }

    /** Stores a quotation (VBAK and its items in VBAP) for the sold-to party among the partners. */
    private static void createQuotation(JCO.Client c, JCO.ParameterList imports, JCO.ParameterList exports,
                                        JCO.ParameterList tables) {
        JCO.Structure header = imports.getStructure("ORDER_HEADER_IN"), result = exports.getStructure("RETURN");
        JCO.Table items = tables.getTable("ORDER_ITEMS_IN"), partners = tables.getTable("ORDER_PARTNERS");
        String customer = "";
        for (int r = 0; r < partners.getNumRows(); r++) {
            partners.setRow(r);
            if (partners.getString("PARTN_ROLE").trim().equals("AG")) customer = partners.getString("PARTN_NUMB").trim();
        }
        if (customer.matches("\\d{1,10}")) customer = String.format("%010d", Long.parseLong(customer));
        String error = sql("SELECT 1 FROM KNA1 WHERE MANDT = ? AND KUNNR = ?", c.client, customer).isEmpty()
                ? "Sold-to party '" + customer + "' does not exist" : items.isEmpty() ? "The quotation has no items" : null;
        result.setValue(error == null ? "S" : "E", "TYPE");
        result.setValue(error, "MESSAGE");
        if (error != null) return;
        // The new number is the client's highest plus one, where a real system draws it from a
        // number range.
        String number = String.format("%010d", 1 + Long.parseLong((String) sql(
                "SELECT COALESCE(MAX(VBELN), '0') FROM VBAK WHERE MANDT = ?", c.client).get(0)[0]));
        String currency = header.getString("CURRENCY").trim().isEmpty() ? "EUR" : header.getString("CURRENCY").trim();
        try {
            db().setAutoCommit(false);
            BigDecimal total = BigDecimal.ZERO;
            for (int r = 0; r < items.getNumRows(); r++) {
                items.setRow(r);
                BigDecimal quantity = decimal(items.getString("REQ_QTY"));
                BigDecimal net = quantity.multiply(decimal(items.getString("NET_PRICE"))).setScale(2, RoundingMode.HALF_UP);
                int item = items.getInt("ITM_NUMBER");
                sql("INSERT INTO VBAP (MANDT, VBELN, POSNR, MATNR, ARKTX, KWMENG, NETWR, WAERK) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                        c.client, number, String.format("%06d", item == 0 ? 10 * (r + 1) : item), items.getString("MATERIAL").trim(),
                        items.getString("SHORT_TEXT").trim(), quantity, net, currency);
                total = total.add(net);
            }
            String doctype = header.getString("DOC_TYPE").trim().isEmpty() ? "AG" : header.getString("DOC_TYPE").trim();
            sql("INSERT INTO VBAK (MANDT, VBELN, ERDAT, AUART, VKORG, VTWEG, SPART, KUNNR, BSTNK, NETWR, WAERK)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", c.client, number,
                    LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), doctype, header.getString("SALES_ORG").trim(),
                    header.getString("DISTR_CHAN").trim(), header.getString("DIVISION").trim(), customer,
                    header.getString("PURCH_NO").trim(), total, currency);
            db().commit();
        } catch (SQLException | RuntimeException e) {
            try {
                db().rollback();
            } catch (SQLException ignored) {
                // the rollback's own failure adds nothing to the first
            }
            throw new JCO.Exception("quotation not saved: " + e.getMessage());
        } finally {
            try {
                db().setAutoCommit(true);
            } catch (SQLException ignored) {
                // the connection is gone; the next call reports it
            }
        }
        exports.setValue(number, "SALESDOCUMENT");
        result.setValue("Quotation " + number + " has been saved", "MESSAGE");
    }

    private static BigDecimal decimal(String s) {
        return s.isBlank() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }
}
