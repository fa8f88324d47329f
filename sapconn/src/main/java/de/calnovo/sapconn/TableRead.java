/*
 * Reads rows of a named backend table into this JCO.Table. It calls a table-reading function
 * module chosen through ConnectionAttribute and cuts each returned text row into fields by offset.
 * createInstance sets up an instance, sizes its blocks and runs the first query. When one row
 * would be larger than the connection's maximum RFC size, it first hands the extra fields to a
 * chain of sub-instances. Every instance in a chain writes into the root instance: the last
 * sub-instance appends the rows, and each earlier one fills its own columns into those rows by
 * index. loadNextBlock then fetches later blocks by raising ROWSKIPS and lowering the remaining
 * row budget.
 */
package de.calnovo.sapconn;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class TableRead extends JCO.Table {
    /**
     * Sent as the DELIMITER import. processRows cuts rows by field offsets rather than by this
     * character.
     */
    public static final String DATA_DELIMITER = "|";
    /**
     * Longest line allowed in the OPTIONS table. setWhereClause wraps the condition to fit it.
     */
    public static final int RFC_DB_OPT_MAX_LENGTH = 72;
    /**
     * Longest field name accepted by recordDesiredFields.
     */
    public static final int RFC_DB_FLD_MAX_LENGTH = 30;
    private String readTableFunctionName = "";
    private String tableName = "";
    /**
     * Keys are upper-case field names. Values stay null until getFieldInfo replaces the map with
     * FieldInfo entries taken from the FIELDS table, which processRows needs. A null map means
     * every field of the table definition.
     */
    private HashMap desiredFields = null;
    /**
     * The where condition, already split into OPTIONS lines of at most RFC_DB_OPT_MAX_LENGTH
     * characters.
     */
    private ArrayList whereClause = null;
    private int skipCount = 0;
    /**
     * Rows still allowed for this read; 0 means no limit. runQuery lowers it by one block after
     * each full block.
     */
    private int maxRows = 0;
    private int blockSize = 0;
    /**
     * Row width stored through the public setBlockRFCRowSize. createInstance divides the block
     * size by it to get rows per block.
     */
    private int blockRFCRowSize = 0;
    /**
     * ROWCOUNT for the next call; 0 leaves ROWCOUNT unset.
     */
    private int blockMaxRows = 0;
    /**
     * ROWSKIPS for the next call. It starts at skipCount and grows by one block after each full
     * block.
     */
    private int blockSkipCount = 0;
    private boolean moreData = false;
    private boolean splittedQuery = false;
    /**
     * Next instance in a split chain. It reads the fields that did not fit into this instance's
     * row.
     */
    private TableRead subTableRead = null;
    /**
     * Instance that receives all rows of a split chain. It is null on the root itself and on a
     * read that was never split.
     */
    private TableRead rootTableRead = null;
    private HashMap keyFields = null;

    /**
     * Position of one field inside a returned text row, as reported in the FIELDS table. _endindex
     * is the exclusive end, so offset 10 and length 4 give characters 10 to 13.
     */
    private class FieldInfo {
        FieldInfo(String name, int offset, int length, String type) {
            this._name = name;
            this._endindex = offset + length;
            this._offset = offset;
            this._length = length;
            this._type = type;
        }
        int _endindex;
        String _name;
        int _offset;
        int _length;
        String _type;
    }

    /**
     * Names are compared in upper case. With no explicit field list, every field is kept.
     */
    private boolean shouldIKeepField(String fieldName) {

        if (desiredFields == null) {
            return true;
        }

        if (desiredFields.containsKey(fieldName.toUpperCase())) {
            return true;
        }
        return false;
    }

    /**
     * Sums each field's text width plus one character per field. It keeps the fields that fit
     * within maxRFCSize here and collects the rest in nextFields. The running sum only grows, so
     * once one field overflows, every later field also goes to nextFields. Example: with a limit
     * of 100 and widths 40, 40 and 30, the sums are 41, 82 and 113, so the third field moves on. A
     * single field wider than the limit cannot be placed and is rejected.
     */
    private void createSubTableReadByRowSize(ConnectionAttribute connAttr, String tableName, String whereClause,
                                             int skipCount, int maxRows, int blockSize) {
        Sapconn.showDebug("method createSubTableReadByRowSize is called.");

        int maxRFCSize = connAttr.getMaxRFCSize();
        int rowSize = 0;
        String actualFields = "";
        String nextFields = "";

        if (desiredFields == null) {
            for (int i = 0; i < this.getFieldCount(); i++) {
                int fieldLength = getPSCFieldLength(i);
                if (fieldLength > maxRFCSize) {
                    throw new RuntimeException(Sapconn.ERROR_PSC0027 + this.getName(i));
                }
                rowSize = rowSize + fieldLength + 1;
                if (rowSize > maxRFCSize) {
                    if (nextFields.length() > 0) {
                        nextFields = nextFields + ",";
                    }
                    nextFields = nextFields + this.getName(i);
                } else {
                    if (actualFields.length() > 0) {
                        actualFields = actualFields + ",";
                    }
                    actualFields = actualFields + this.getName(i);
                }
            }
        } else {
            // HashMap order decides which of the requested fields stay here and which move to the
            // sub-instance.
            Iterator i = desiredFields.keySet().iterator();
            while (i.hasNext()) {
                String fieldName = (String) i.next();
                int fieldLength = getPSCFieldLength(fieldName);
                if (fieldLength > maxRFCSize) {
                    throw new RuntimeException(Sapconn.ERROR_PSC0027 + fieldName);
                }
                rowSize = rowSize + fieldLength + 1;
                if (rowSize > maxRFCSize) {
                    if (nextFields.length() > 0) {
                        nextFields = nextFields + ",";
                    }
                    nextFields = nextFields + fieldName;
                    continue;
                }
                if (actualFields.length() > 0) {
                    actualFields = actualFields + ",";
                }
                actualFields = actualFields + fieldName;
            }
        }

        // Leaving nothing in this instance would loop without end, so that case is rejected.
        if (nextFields.length() > 0) {
            Sapconn.showDebug("method createSubTableReadByRowSize splits the query (actual//next): " +
                    actualFields + "//" + nextFields);
            if (actualFields.length() == 0) {
                throw new RuntimeException(Sapconn.ERROR_PSC0028);
            }
            // Narrows this instance to the fields that fit, so the row size computed afterwards
            // only counts them.
            recordDesiredFields(actualFields);
            // Sub-instances always point at the top of the chain, so every level writes into the
            // same table.
            TableRead _rootTableRead = getRootTableRead();
            if (_rootTableRead == null) {
                _rootTableRead = this;
            }
            // Builds the sub-instance with the same condition, skip count, limits and block size,
            // so its rows line up with this one's. createInstance runs its first query at once,
            // before this instance runs its own.
            TableRead _subTableRead = TableRead.createInstance(connAttr, tableName, nextFields, whereClause,
                    skipCount, maxRows, blockSize, _rootTableRead);
            _rootTableRead.setSplittedQuery(true);
            this.setSubTableRead(_subTableRead);
        }
    }

    /**
     * Uses the same width rule as the split, but counting only the fields this instance keeps.
     * ConnectionAttribute picks the function module name from that width and is also handed this
     * instance.
     */
    private void getRFCbyCalculatingRowSize(ConnectionAttribute connAttr) {
        Sapconn.showDebug("method getRFCbyCalculatingRowSize is called.");
        int rowSize = 0;
        if (desiredFields == null) {
            for (int i = 0; i < this.getFieldCount(); i++) {
                rowSize = rowSize + getPSCFieldLength(i) + 1;
            }
        } else {
            Iterator i = desiredFields.keySet().iterator();
            while (i.hasNext()) {
                String fieldName = (String) i.next();
                rowSize = rowSize + getPSCFieldLength(fieldName) + 1;
            }
        }

        this.readTableFunctionName = connAttr.getRFCNameAndMaxRFCSize(rowSize, this);
    }

    private int getPSCFieldLength(int fieldNumber) {
        return calculatePSCFieldLength(this.getInternalLength(fieldNumber),
                this.getType(fieldNumber));
    }

    private int getPSCFieldLength(String fieldName) {
        return calculatePSCFieldLength(getInternalLength(fieldName), getType(fieldName));
    }

    /**
     * Example: an internal length of 8 becomes 18 for TYPE_BCD, 16 for TYPE_BYTE, and always 22 for
     * TYPE_FLOAT. Other types keep their length.
     */
    private int calculatePSCFieldLength(int fieldLength, int fieldType) {
        int newLength = fieldLength;
        // widen the internal length to the width the field takes in the textual RFC row
        if (fieldType == JCO.TYPE_BCD) {
            newLength = newLength * 2 + 2;
        } else if (fieldType == JCO.TYPE_FLOAT) {
            newLength = 22;
        } else if (fieldType == JCO.TYPE_BYTE) {
            newLength = newLength * 2;
        }
        return newLength;
    }

    /**
     * Replaces the requested-name map with a map from upper-case name to FieldInfo, built from the
     * FIELDS table that came back. Only names passing shouldIKeepField are kept, and a null map
     * keeps them all. This must run before processRows, which casts every map value to FieldInfo.
     */
    private void getFieldInfo(JCO.Table table) {
        Sapconn.showDebug("method getFieldInfo is called.");

        table.firstRow();
        HashMap fieldList = new HashMap(table.getNumColumns());
        do {
            String fn = table.getField("FIELDNAME").getString().toUpperCase();
            if (shouldIKeepField(fn)) {
                FieldInfo fi = new FieldInfo(
                        table.getField("FIELDNAME").getString(),
                        table.getField("OFFSET").getInt(),
                        table.getField("LENGTH").getInt(),
                        table.getField("TYPE").getString());
                fieldList.put(fn, fi);
            }
        } while (table.nextRow());
        desiredFields = fieldList;
    }

    /**
     * Accepts a comma-separated list. Names are trimmed and upper-cased, and duplicates or empty
     * tokens are dropped. A null or empty list leaves the current map as it is, so null still
     * means all fields. Example: " matnr , MATNR,werks" records MATNR and WERKS.
     */
    private void recordDesiredFields(String fieldList) {
        Sapconn.showDebug("method recordDesiredFields is called, fields: " + fieldList);
        if (fieldList == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(fieldList, ",");
        if (st.hasMoreTokens()) {
            desiredFields = new HashMap();
        } else {
            return;
        }
        while (st.hasMoreTokens()) {
            String fn = st.nextToken().toUpperCase().trim();
            if (fn.length() > RFC_DB_FLD_MAX_LENGTH) {
                throw new RuntimeException(Sapconn.ERROR_PSC0017 + fn);
            }
            if (desiredFields.containsKey(fn)) {
                continue;
            }
            desiredFields.put(fn, null);
        }
    }

    /**
     * Copies each DATA row into the root table, or into this one when not split. Only the instance
     * with no sub-instance appends rows. Every other instance sets values on the rows already
     * appended, by position. So its result must have exactly as many rows as the target already
     * holds.
     */
    private void processRows(JCO.Table table) throws JCO.Exception {
        Sapconn.showDebug("method processRows is called.");

        // Fixed to the map's order once, so every row is cut the same way.
        Object[] fieldList = desiredFields.values().toArray();
        TableRead targetTable = this.getRootTableRead();
        boolean hasToAppendRow = false;

        if (targetTable == null) {
            targetTable = this;
            Sapconn.showDebug("method processRows: root or no splitted query");
        }
        if (this.getSubTableRead() == null) {
            hasToAppendRow = true;
            Sapconn.showDebug("method processRows: hasToAppendRow=true");
        } else {
            Sapconn.showDebug("method processRows: hasToAppendRow=false");
            if (table.getNumRows() != targetTable.getNumRows()) {
                throw new RuntimeException(Sapconn.ERROR_PSC0025);
            }
        }

        /* iterate over rows */
        for (int i = 0; i < table.getNumRows(); i++) {
            table.setRow(i);
            String row = table.getField("WA").getString();
            if (Sapconn.isDebugRawRow()) {
                Sapconn.showDebug("Raw row (" + i + "):-->" + row + "<--");
            }

            if (hasToAppendRow) {
                targetTable.appendRow();
            } else {
                targetTable.setRow(i);
            }

            /* iterate over fields within row */
            for (int f = 0; f < fieldList.length; f++) {
                FieldInfo fi = (FieldInfo) fieldList[f];
                // Offsets are clamped to the row length, so a short row gives an empty value, not
                // an exception.
                int endIndex = fi._endindex;
                if (endIndex > row.length()) {
                    endIndex = row.length();
                }
                int beginIndex = fi._offset;
                if (beginIndex > endIndex) {
                    beginIndex = endIndex;
                }
                String val = row.substring(beginIndex, endIndex).trim();
                /* BCD character (class included) */
                if (fi._type.equalsIgnoreCase("P")) {
                    // A packed value starting with an asterisk cannot be taken as a number and is
                    // rejected.
                    if (val.startsWith("*")) {
                        throw new RuntimeException(Sapconn.ERROR_PSC0035 + fi._name + "/" + row);
                    }
                    // Moves a trailing sign to the front: "12.50-" becomes "-12.50".
                    if (val.length() > 0 && val.endsWith("-")) {
                        val = "-" + val.substring(0, val.length() - 1);
                    }
                    if (Sapconn.isDebugRawRow()) {
                        Sapconn.showDebug("     Field(" + fi._type + "): " + fi._name + " -->" + val + "<--");
                    }
                    targetTable.setValue(val, fi._name);

                    /* binary character (class included) */
                } else if (fi._type.equalsIgnoreCase("X")) {
                    // When the hex text length differs from the reported length, the value is
                    // turned into an integer: two hex digits give one unsigned byte, four a signed
                    // 16-bit value, eight a 32-bit value. Multi-byte values are read with their
                    // byte pairs reversed. Any other pairing of lengths is rejected.
                    if (fi._length != val.length()) {
                        int intVal = 0;
                        try {
                            if (fi._length == 3 && val.length() == 2) {
                                intVal = Integer.parseInt(val, 16);

                            } else if (fi._length == 5 && val.length() == 4) {
                                // Example: "0180" becomes "8001", which is 32769 and then 32769 -
                                // 65536 = -32767.
                                String valLSB = val.substring(2)
                                        + val.substring(0, 2);
                                int intVal1 = Integer.parseInt(valLSB, 16);
                                if (intVal1 > 32767) {
                                    intVal1 = intVal1 - 65536;
                                }
                                intVal = intVal1;

                            } else if (fi._length == 10 && val.length() == 8) {
                                // Example: "01000000" becomes "00000001", which is 1. "FFFFFFFF"
                                // parses as 4294967295, and the int cast makes it -1.
                                String valLSB = val.substring(6)
                                        + val.substring(4, 6)
                                        + val.substring(2, 4)
                                        + val.substring(0, 2);
                                long longVal = Long.parseLong(valLSB, 16);
                                intVal = (int) longVal;

                            } else {
                                throw new NumberFormatException(Sapconn.ERROR_PSC0041 + fi._length + "/" + val.length());
                            }
                        } catch (NumberFormatException e) {
                            throw new RuntimeException(Sapconn.ERROR_PSC0040 + fi._name + "/" + val, e);
                        }
                        if (Sapconn.isDebugRawRow()) {
                            Sapconn.showDebug("     Field(" + fi._type + "): " + fi._name + " -->" + intVal + "<--");
                        }
                        targetTable.setValue(intVal, fi._name);
                    } else {
                        if (Sapconn.isDebugRawRow()) {
                            Sapconn.showDebug("     Field(" + fi._type + "): " + fi._name + " -->" + val + "<--");
                        }
                        targetTable.setValue(val, fi._name);
                    }
                    /* all other characters */
                } else {
                    if (Sapconn.isDebugRawRow()) {
                        Sapconn.showDebug("     Field(" + fi._type + "): " + fi._name + " -->" + val + "<--");
                    }
                    targetTable.setValue(val, fi._name);
                }
            }
        }
    }

    private TableRead(IMetaData imd) {
        super(imd);
    }

    /**
     * Releases the chain from this instance downward. Errors are only logged, so closing never
     * throws a RuntimeException.
     */
    public void close() {
        Sapconn.showDebug("method TableRead.close is called.");

        try {
            super.clear();
            this.rootTableRead = null;
            if (this.subTableRead != null) {
                this.subTableRead.close();
                this.subTableRead = null;
            }
        } catch (RuntimeException e) {
            Sapconn.showDebug("method TableRead.close caused an error: " + e.toString());
        }
    }

    /**
     * Prints the read settings in front of the table contents. maxRows of 0 prints as "All", and a
     * null field map prints as "ALL".
     */
    public String toString() {
        StringBuffer retStr = new StringBuffer();
        retStr.append("Fetch Function: " + readTableFunctionName + "\n");
        retStr.append("Max Rows: " + (maxRows > 0 ? (maxRows + "") : "All") + "\n");
        retStr.append("Delimiter: |\n");
        retStr.append("Skip Count: " + skipCount + "\n");
        retStr.append("Fields: ");
        if (desiredFields != null) {
            Iterator i = desiredFields.keySet().iterator();
            while (i.hasNext()) {
                retStr.append(i.next());
                if (i.hasNext()) {
                    retStr.append(", ");
                }
            }
        } else {
            retStr.append("ALL");
        }
        retStr.append("\n");
        return retStr.toString() + super.toString();
    }

    /**
     * Runs one block. The function gets the table name, delimiter, ROWCOUNT and ROWSKIPS when they
     * are positive, the OPTIONS lines and the FIELDS list when a field map exists. It then reads
     * the field layout, copies the rows and works out the next block. It returns whether another
     * block is expected.
     */
    private boolean runQuery(ConnectionAttribute connAttr) throws JCO.Exception {
        Sapconn.showDebug("method runQuery is called. Table: " + tableName + " RowCount: " + this.blockMaxRows + " RowSkips: " + this.blockSkipCount);
        JCO.Client client = connAttr.getConnClient();
        JCO.Repository repository = connAttr.getConnRepository();
        IFunctionTemplate rfc = null;
        JCO.Function function = null;
        JCO.ParameterList importList = null;
        JCO.Table rawData = null;
        JCO.Table fieldData = null;
        JCO.Table fieldSelect = null;
        JCO.Table options = null;

        Sapconn.showDebug("method runQuery - repository.getFunctionTemplate: " + readTableFunctionName);
        rfc = repository.getFunctionTemplate(readTableFunctionName);
        // A name ConnectionAttribute returns that the repository does not know is reported with
        // that name.
        if (rfc == null) {
            throw new RuntimeException(Sapconn.ERROR_PSC0013 + readTableFunctionName);
        }
        Sapconn.showDebug("method runQuery - new JCO.Function(rfc)");
        function = new JCO.Function(rfc);
        Sapconn.showDebug("method runQuery - function.getImportParameterList();");
        importList = function.getImportParameterList();
        importList.setValue(tableName, "QUERY_TABLE");
        importList.setValue(DATA_DELIMITER, "DELIMITER");
        importList.setValue(" ", "NO_DATA");
        if (this.blockMaxRows > 0) {
            importList.setValue(this.blockMaxRows, "ROWCOUNT");
        }

        if (this.blockSkipCount > 0) {
            importList.setValue(this.blockSkipCount, "ROWSKIPS");
        }

        if (whereClause != null && whereClause.size() > 0) {
            options = function.getTableParameterList().getTable("OPTIONS");
            for (Iterator iter = whereClause.iterator(); iter.hasNext(); ) {
                String whereLine = (String) iter.next();
                options.appendRow();
                options.setValue(whereLine, "TEXT");
                Sapconn.showDebug("method runQuery - whereLine: " + whereLine);
            }
        }

        // After the first call getFieldInfo has always filled the map, so later blocks send an
        // explicit field list even when all fields were asked for.
        if (desiredFields != null) {
            fieldSelect = function.getTableParameterList().getTable("FIELDS");

            for (Iterator i = desiredFields.keySet().iterator(); i.hasNext(); ) {
                fieldSelect.appendRow();
                fieldSelect.setValue(i.next(), "FIELDNAME");
            }
        }

        Sapconn.showDebug("method runQuery - client.execute(function);");
        client.execute(function);
        rawData = function.getTableParameterList().getTable("DATA");
        fieldData = function.getTableParameterList().getTable("FIELDS");
        getFieldInfo(fieldData);
        Sapconn.showDebug("method runQuery - processRows(rawData);");
        processRows(rawData);

        // Only a full block suggests more rows. A block shorter than ROWCOUNT, or a call without
        // ROWCOUNT, ends the read.
        if (this.blockMaxRows != 0) {
            if (rawData.getNumRows() == this.blockMaxRows) {
                setMoreData(true);
            } else {
                setMoreData(false);
            }
        } else {
            setMoreData(false);
        }

        // Example with maxRows 250 and blocks of 100. Call 1 sets the skip to 100 and the budget
        // to 150. Call 2 sets the skip to 200 and the budget to 50, so the block shrinks to 50.
        // Call 3 returns 50 rows, the budget reaches 0, and moreData turns false.
        if (this.isMoreData()) {
            this.blockSkipCount = this.blockSkipCount + this.blockMaxRows;
            int _maxRows = this.maxRows;
            int _blockRows = this.blockMaxRows;
            if (_maxRows != 0) {
                _maxRows = _maxRows - _blockRows;
                if (_maxRows < _blockRows) {
                    _blockRows = _maxRows;
                }
                if (_maxRows <= 0) {
                    setMoreData(false);
                }
            }
            this.maxRows = _maxRows;
            this.blockMaxRows = _blockRows;
        }

        Sapconn.showDebug("method runQuery - isMoreData: " + (isMoreData() ? "true" : "false") + " - blockSkipCount: " + this.blockSkipCount + " - blockMaxRows: " + this.blockMaxRows + " - maxRows: " + this.maxRows);

        return this.isMoreData();
    }

    /**
     * Drops the previous block first. The sub-instance is loaded next and appends rows into the
     * root, which was just cleared when this is the root. Only then does this instance fill its
     * own columns. The return value comes from this instance's query; the sub-instance's result is
     * not used.
     */
    protected boolean loadNextBlock(ConnectionAttribute connAttr) {
        Sapconn.showDebug("method loadNextBlock is called.");
        boolean rv = false;
        this.clear();
        if (this.isMoreData()) {
            TableRead _subTableRead = this.getSubTableRead();
            if (_subTableRead != null) {
                _subTableRead.loadNextBlock(connAttr);
            }
            rv = this.runQuery(connAttr);
        }
        return rv;
    }

    /**
     * Builds and runs the first block of a read. A negative skip count, row limit or block size is
     * treated as 0. A row limit of 0 means all rows. _rootTableRead is null for a top-level call
     * and the chain root for sub-instances.
     */
    protected static TableRead createInstance(ConnectionAttribute connAttr, String tableName, String desiredFields, String whereClause, int skipCount, int maxRows, int blockSize, TableRead _rootTableRead) throws JCO.Exception {
        Sapconn.showDebug("method createInstance is called, table: " + tableName);
        if (tableName == null || tableName.trim().length() == 0) {
            throw new RuntimeException(Sapconn.ERROR_PSC0031);
        }

        JCO.Repository repository = connAttr.getConnRepository();
        TableRead retTable = null;

        // The table-properties special case is filled through TableTest, not through a query, and
        // none of the settings below apply to it.
        if (TableTest.checkForSpecialTable(tableName) == TableTest.TABLETEST_PROPERTIES) {
            retTable = new TableRead(TableTest.createTablePropertiesDefinition());
            retTable = TableTest.addTablePropertiesData(retTable, connAttr);
        } else {
            retTable = new TableRead(repository.getTableDefinition(tableName));
            retTable.setRootTableRead(_rootTableRead);
            retTable.setTableName(tableName.trim().toUpperCase());
            retTable.recordDesiredFields(desiredFields);
            retTable.setWhereClause(whereClause);
            retTable.setSkipCount(skipCount);
            retTable.setMaxRows(maxRows);
            retTable.setBlockSize(blockSize);
            retTable.setBlockSkipCount(skipCount);
            // Must come before the row-size step, since it narrows this instance's fields and
            // starts any sub-instances.
            retTable.createSubTableReadByRowSize(connAttr, tableName, whereClause, skipCount, maxRows, blockSize);
            retTable.getRFCbyCalculatingRowSize(connAttr);

            int intBlockRFCRowSize = retTable.getBlockRFCRowSize();
            // blockSize counts KB. Example: 64 KB with rows of 512 characters gives 65536 / 512 =
            // 128 rows per block, with at least 100 rows. A smaller row limit wins, so maxRows 50
            // gives blocks of 50. Without a block size or row width, the whole limit goes in one
            // call.
            if (blockSize > 0 && intBlockRFCRowSize > 0) {
                int blockRows = 0;
                try {
                    blockRows = (blockSize * 1024) / intBlockRFCRowSize;
                } catch (RuntimeException e) {
                }
                if (blockRows < 100) {
                    blockRows = 100;
                }
                if (maxRows == 0 || maxRows >= blockRows) {
                    retTable.setBlockMaxRows(blockRows);
                } else {
                    retTable.setBlockMaxRows(maxRows);
                }
            } else {
                retTable.setBlockMaxRows(maxRows);
            }
            retTable.runQuery(connAttr);
        }
        return retTable;
    }

    private void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        if (this.maxRows < 0) {
            this.maxRows = 0;
        }
    }

    private void setTableName(String tableName) {
        if (tableName != null) {
            this.tableName = tableName.trim();
        }
    }

    /**
     * Splits the condition after each space that lies outside single quotes, keeping the space
     * with its word. It then packs the words into lines of at most RFC_DB_OPT_MAX_LENGTH
     * characters. Example: "A = 'X Y' AND B = 1" gives the words "A ", "= ", "'X Y' ", "AND ", "B
     * ", "= " and "1", with the quoted space kept inside one word. A word longer than the limit is
     * rejected. A null condition leaves the list null, so no OPTIONS are sent.
     */
    private void setWhereClause(String whereClause) {
        if (whereClause != null) {
            this.whereClause = new ArrayList();

            boolean quoted = false;
            String word = "";
            ArrayList words = new ArrayList();

            for (int i = 0; i < whereClause.length(); i++) {
                String c = whereClause.substring(i, (i + 1));
                if (c.equals("'")) {
                    quoted = !quoted;
                }
                word = word + c;
                if (!quoted) {
                    if (c.equals(" ")) {
                        words.add(word);
                        word = "";
                    }
                }
            }
            if (word.length() > 0) {
                words.add(word);
            }

            if (words.size() > 0) {
                String singleLine = "";
                for (int i = 0; i < words.size(); i++) {
                    word = (String) words.get(i);
                    if ((singleLine + word).length() > RFC_DB_OPT_MAX_LENGTH) {
                        if (singleLine.length() > RFC_DB_OPT_MAX_LENGTH) {
                            throw new RuntimeException(Sapconn.ERROR_PSC0018 + singleLine);
                        }
                        this.whereClause.add(singleLine);
                        singleLine = word;
                    } else {
                        singleLine = singleLine + word;
                    }
                }
                if (singleLine.length() > 0) {
                    if (singleLine.length() > RFC_DB_OPT_MAX_LENGTH) {
                        throw new RuntimeException(Sapconn.ERROR_PSC0018 + singleLine);
                    }
                    this.whereClause.add(singleLine);
                }
            }

        }
    }

    private void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
        if (this.skipCount < 0) {
            this.skipCount = 0;
        }
    }

    private int getBlockMaxRows() {
        return this.blockMaxRows;
    }

    private int getMaxRows() {
        return this.maxRows;
    }

    private int getSkipCount() {
        return this.skipCount;
    }

    private void setBlockMaxRows(int i) {
        this.blockMaxRows = i;
    }

    private void setBlockSize(int i) {
        this.blockSize = i;
        if (this.blockSize < 0) {
            this.blockSize = 0;
        }
    }

    private int getBlockSkipCount() {
        return blockSkipCount;
    }

    private void setBlockSkipCount(int i) {
        this.blockSkipCount = i;
        if (this.blockSkipCount < 0) {
            this.blockSkipCount = 0;
        }
    }

    private int getBlockRFCRowSize() {
        return blockRFCRowSize;
    }

    public boolean isMoreData() {
        return moreData;
    }

    private void setMoreData(boolean b) {
        moreData = b;
    }

    /**
     * Public so code outside this class can store the row width used for block sizing.
     */
    public void setBlockRFCRowSize(int i) {
        this.blockRFCRowSize = i;
    }

    private TableRead getRootTableRead() {
        return rootTableRead;
    }

    private TableRead getSubTableRead() {
        return subTableRead;
    }

    private void setRootTableRead(TableRead read) {
        rootTableRead = read;
    }

    private void setSubTableRead(TableRead read) {
        subTableRead = read;
    }

    /**
     * Set only on the root of a chain, when at least one sub-instance was created.
     */
    public boolean isSplittedQuery() {
        return splittedQuery;
    }

    private void setSplittedQuery(boolean b) {
        splittedQuery = b;
    }

} // end TableRead
