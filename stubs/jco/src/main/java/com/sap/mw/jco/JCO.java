/*
 * Stand-in for the JCo 2 library's com.sap.mw.jco.JCO (not served): the classes and members the SAP
 * connector calls. A client logs on to, and runs function modules in, the in-process stand-in SAP
 * system StandInSystem, whose tables live in H2.
 */
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class JCO {
    public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4,
            TYPE_ITAB = 5, TYPE_NUM = 6, TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_INT2 = 9, TYPE_INT1 = 10,
            TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_XSTRING = 30, TYPE_EXCEPTION = 98, TYPE_TABLE = 99;

    private static final Map<String, String[]> PROPERTIES = Map.of(
            "jco.sap.db", new String[] {StandInSystem.URL, "JDBC URL of the stand-in SAP system"},
            "jco.sap.script", new String[] {StandInSystem.SCRIPT, "SQL script the stand-in SAP system is created from"});

    /**
     * Returns a fixed text here, where the library reports its own release.
     */
    public static String getMiddlewareVersion() {
        return "1.0 (stand-in, SAP system on H2)";
    }

    public static String[][] getMiddlewarePropertyInfo() {
        return PROPERTIES.keySet().stream().sorted().map(k -> new String[] {k, PROPERTIES.get(k)[1]}).toArray(String[][]::new);
    }

    public static String getMiddlewareProperty(String name) {
        String[] p = PROPERTIES.get(name);
        return p == null ? null : p[0];
    }

    public static Client createClient(String client, String user, String password, String language, String host, String sysnr) {
        return new Client(client, user, password, language, host, sysnr);
    }

    public static void releaseClient(Client client) {
        client.disconnect();
    }

    public static ParameterList createParameterList(IMetaData meta) {
        return new ParameterList(meta);
    }

    /** Raised by the stand-in system: logon failures, unknown functions, tables and fields, bad SQL. */
    public static class Exception extends RuntimeException {
        public Exception(String message) {
            super(message);
        }
    }

    /** Field descriptions; a structure or table field carries the metadata of its rows. */
    public static class MetaData implements IMetaData {
        private final String name;
        private final ArrayList<Object[]> infos = new ArrayList<>();
        private int tabLength;

        public MetaData(String name) {
            this.name = name;
        }

        /**
         * The flags and extended arguments are dropped here, so nothing can tell whether a
         * parameter is optional, which the library's metadata records.
         */
        public void addInfo(String name, int type, int length, int internalLength, int offset, int decimals,
                            String defaultValue, String description, int flags, Object extended, IMetaData rowMeta) {
            infos.add(new Object[] {name, type, length, internalLength, offset, decimals, defaultValue, description, rowMeta});
            tabLength = Math.max(tabLength, offset + internalLength);
        }

        public void addInfo(String name, int type, int length, int internalLength, int offset,
                            String defaultValue, String description, int flags, Object extended, IMetaData rowMeta) {
            addInfo(name, type, length, internalLength, offset, 0, defaultValue, description, flags, extended, rowMeta);
        }

        public void setTabLength(int length) {
            tabLength = length;
        }

        public String getName() {
            return name;
        }

        public int getFieldCount() {
            return infos.size();
        }

        public String getName(int i) {
            return (String) infos.get(i)[0];
        }

        public int getType(int i) {
            return (Integer) infos.get(i)[1];
        }

        public String getTypeAsString(int i) {
            int t = getType(i);
            return t == TYPE_STRUCTURE ? "STRUCTURE" : t == TYPE_TABLE ? "TABLE"
                    : "CHAR DATE BCD TIME BYTE ITAB NUM FLOAT INT INT2 INT1".split(" ")[t];
        }

        public int getLength(int i) {
            return (Integer) infos.get(i)[2];
        }

        public int getInternalLength(int i) {
            return (Integer) infos.get(i)[3];
        }

        public int getDecimals(int i) {
            return (Integer) infos.get(i)[5];
        }

        public String getDefault(int i) {
            return (String) infos.get(i)[6];
        }

        public String getDescription(int i) {
            return (String) infos.get(i)[7];
        }

        MetaData getRowMetaData(int i) {
            return (MetaData) infos.get(i)[8];
        }

        public int indexOf(String field) {
            for (int i = 0; i < infos.size(); i++) {
                if (getName(i).equalsIgnoreCase(field)) return i;
            }
            throw new Exception("field " + field + " is no member of " + name);
        }
    }

    /** Values laid out by metadata, in rows; parameter lists and structures hold one row. */
    public static class Record {
        final MetaData meta;
        final ArrayList<Object[]> rows = new ArrayList<>();
        int row = -1;

        Record(IMetaData meta) {
            this.meta = meta == null ? new MetaData("") : (MetaData) meta;
        }

        Object[] newRow() {
            Object[] r = new Object[meta.getFieldCount()];
            for (int i = 0; i < r.length; i++) {
                if (meta.getType(i) == TYPE_STRUCTURE) r[i] = new Structure(meta.getRowMetaData(i));
                if (meta.getType(i) == TYPE_TABLE) r[i] = new Table(meta.getRowMetaData(i));
            }
            return r;
        }

        public int getFieldCount() {
            return meta.getFieldCount();
        }

        public String getName(int i) {
            return meta.getName(i);
        }

        public int getType(int i) {
            return meta.getType(i);
        }

        public int getType(String field) {
            return meta.getType(meta.indexOf(field));
        }

        public int getInternalLength(int i) {
            return meta.getInternalLength(i);
        }

        public int getInternalLength(String field) {
            return meta.getInternalLength(meta.indexOf(field));
        }

        public Object getValue(int i) {
            if (row < 0) throw new Exception("no current row in " + meta.getName());
            return rows.get(row)[i];
        }

        public void setValue(Object value, int i) {
            if (row < 0) throw new Exception("no current row in " + meta.getName());
            rows.get(row)[i] = value;
        }

        public void setValue(Object value, String field) {
            setValue(value, meta.indexOf(field));
        }

        public String getString(int i) {
            Object v = getValue(i);
            return v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }

        public String getString(String field) {
            return getString(meta.indexOf(field));
        }

        public int getInt(int i) {
            Object v = getValue(i);
            String s = getString(i).trim();
            return v instanceof Number ? ((Number) v).intValue() : s.isEmpty() ? 0 : Integer.parseInt(s);
        }

        public int getInt(String field) {
            return getInt(meta.indexOf(field));
        }

        public Field getField(String field) {
            return new Field(this, meta.indexOf(field));
        }

        public FieldIterator fields() {
            return new FieldIterator(this);
        }

        public Structure getStructure(String field) {
            return (Structure) getValue(meta.indexOf(field));
        }

        public Table getTable(String field) {
            return (Table) getValue(meta.indexOf(field));
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(meta.getName() + " (" + rows.size() + " rows)\n");
            for (int i = 0; i < getFieldCount(); i++) sb.append(i > 0 ? "|" : "").append(getName(i));
            for (Object[] r : rows) {
                sb.append('\n');
                for (int i = 0; i < r.length; i++) sb.append(i > 0 ? "|" : "").append(r[i] == null ? "" : r[i]);
            }
            return sb.append('\n').toString();
        }
    }

    public static class ParameterList extends Record {
        ParameterList(IMetaData meta) {
            super(meta);
            rows.add(newRow());
            row = 0;
        }
    }

    public static class Structure extends Record {
        Structure(IMetaData meta) {
            super(meta);
            rows.add(newRow());
            row = 0;
        }
    }

    public static class Table extends Record {
        public Table(IMetaData meta) {
            super(meta);
        }

        public int getNumRows() {
            return rows.size();
        }

        public int getNumColumns() {
            return getFieldCount();
        }

        public boolean isEmpty() {
            return rows.isEmpty();
        }

        public void appendRow() {
            rows.add(newRow());
            row = rows.size() - 1;
        }

        public void setRow(int i) {
            if (i < 0 || i >= rows.size()) throw new Exception("row " + i + " out of range in " + meta.getName());
            row = i;
        }

        public void firstRow() {
            row = rows.isEmpty() ? -1 : 0;
        }

        public boolean nextRow() {
            if (row + 1 >= rows.size()) return false;
            row++;
            return true;
        }

        public void clear() {
            rows.clear();
            row = -1;
        }
    }

    /** One field of a record, read at its record's current row. */
    public static class Field {
        private final Record record;
        private final int index;

        Field(Record record, int index) {
            this.record = record;
            this.index = index;
        }

        public String getName() {
            return record.getName(index);
        }

        public String getDescription() {
            return record.meta.getDescription(index);
        }

        public boolean isStructure() {
            return record.getType(index) == TYPE_STRUCTURE;
        }

        public Structure getStructure() {
            return (Structure) record.getValue(index);
        }

        public String getString() {
            return record.getString(index);
        }

        public int getInt() {
            return record.getInt(index);
        }
    }

    public static class FieldIterator {
        private final Record record;
        private int next;

        FieldIterator(Record record) {
            this.record = record;
        }

        public boolean hasNextFields() {
            return next < record.getFieldCount();
        }

        public Field nextField() {
            return new Field(record, next++);
        }
    }

    /** A function module with its import, export and table parameters. */
    public static class Function {
        private final String name;
        private final ParameterList imports, exports, tables;

        /**
         * Each list is made even when the template has none for it, and then it has no fields; the
         * library returns null for a function without import, export or table parameters.
         */
        public Function(IFunctionTemplate template) {
            name = template.getName();
            imports = new ParameterList(template.getImportParameterList());
            exports = new ParameterList(template.getExportParameterList());
            tables = new ParameterList(template.getTableParameterList());
        }

        public String getName() {
            return name;
        }

        public ParameterList getImportParameterList() {
            return imports;
        }

        public ParameterList getExportParameterList() {
            return exports;
        }

        public ParameterList getTableParameterList() {
            return tables;
        }
    }

    /** A logon to the stand-in SAP system. */
    public static class Client {
        final String client, user, password, language, host, sysnr;
        private Attributes attributes;

        Client(String client, String user, String password, String language, String host, String sysnr) {
            this.client = client;
            this.user = user;
            this.password = password;
            this.language = language;
            this.host = host;
            this.sysnr = sysnr;
        }

        /**
         * Logon runs in this process against the user table of the in-process system, instead of
         * opening an RFC connection to host and sysnr as the library does.
         */
        public void connect() {
            attributes = StandInSystem.logon(this);
        }

        public void disconnect() {
            attributes = null;
        }

        public void reset() {
            disconnect();
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public void execute(Function function) {
            StandInSystem.call(this, function.getName(), function.getImportParameterList(),
                    function.getExportParameterList(), function.getTableParameterList());
        }

        public void execute(String function, ParameterList input, ParameterList output) {
            StandInSystem.call(this, function, input, output, null);
        }

        public String toString() {
            return client + "/" + user + "@" + host + "/" + sysnr;
        }
    }

    /** Repository of function templates and table definitions, as the connected system holds them. */
    public static class Repository {
        /**
         * Both arguments are ignored: templates come from the fixed set in StandInSystem, not from
         * the logged-on system as the library fetches them.
         */
        public Repository(String name, Client client) {
        }

        public IFunctionTemplate getFunctionTemplate(String function) {
            return StandInSystem.TEMPLATES.get(function.trim().toUpperCase());
        }

        public IMetaData getTableDefinition(String table) {
            return StandInSystem.tableDefinition(table);
        }
    }

    /** The attributes of a logon, from the logon data and the system's settings. */
    public static class Attributes {
        private final Map<String, String> values = new LinkedHashMap<>();

        Attributes(String... keysAndValues) {
            for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        }

        public String getClient() { return values.get("Client"); }
        public String getCPICConversationID() { return values.get("CPICConversationID"); }
        public String getDestination() { return values.get("Destination"); }
        public String getHost() { return values.get("Host"); }
        public String getISOLanguage() { return values.get("ISOLanguage"); }
        public String getKernelRelease() { return values.get("KernelRelease"); }
        public String getLanguage() { return values.get("Language"); }
        public int getOwnBytesPerChar() { return Integer.parseInt(values.get("OwnBytesPerChar")); }
        public String getOwnCharset() { return values.get("OwnCharset"); }
        public String getOwnCodepage() { return values.get("OwnCodepage"); }
        public String getOwnEncoding() { return values.get("OwnEncoding"); }
        public int getPartnerBytesPerChar() { return Integer.parseInt(values.get("PartnerBytesPerChar")); }
        public String getPartnerCharset() { return values.get("PartnerCharset"); }
        public String getPartnerCodepage() { return values.get("PartnerCodepage"); }
        public String getPartnerEncoding() { return values.get("PartnerEncoding"); }
        public String getPartnerHost() { return values.get("PartnerHost"); }
        public String getPartnerRelease() { return values.get("PartnerRelease"); }
        public String getPartnerType() { return values.get("PartnerType"); }
        public String getRelease() { return values.get("Release"); }
        public String getRfcRole() { return values.get("RfcRole"); }
        public String getSSOTicket() { return values.get("SSOTicket"); }
        public String getSystemID() { return values.get("SystemID"); }
        public String getSystemNumber() { return values.get("SystemNumber"); }
        public boolean getTrace() { return Boolean.parseBoolean(values.get("Trace")); }
        public String getType() { return values.get("Type"); }
        public String getUser() { return values.get("User"); }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            values.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
            return sb.toString();
        }
    }
}
