/*
 * Presents rows already held in memory, a list whose entries are lists of strings, through the
 * result-set interface without reading from the server. next() turns the row at currRowNumber into
 * column fields carrying each string's bytes in the platform default charset, and getString
 * decodes those bytes back into text, so next() must run before any getString call. Column names
 * are resolved against the fields array into 1-based positions, which the name-taking getters pass
 * on to the index-taking ones.
 */
package jdbc.gupta.sqlbase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;

public class SqlbaseDummyResultSet extends SqlbaseResultSet {

    /**
     * Index of the next row to hand out; it also counts the rows already returned, so next() stops
     * once it equals the list size.
     */
    private int currRowNumber = 0;
    private int numberOfSelectItem = 0;
    private SqlbaseColumnField[] currRow = null;
    private byte[] fldBuf = null;
    private boolean wasNull = false;
    private ArrayList resultAllRows = null;
    private String[] fields = null;
    private int[] sqlTypes = null;


    SqlbaseDummyResultSet(SqlbaseCursor sqlbaseCursor,
                          SqlbaseConnection conn,
                          SqlbaseStatement sqlbaseStatement,
                          ArrayList resultAllRows,
                          String[] fields, int[] sqlTypes) throws SQLException {

        super(sqlbaseCursor, conn, sqlbaseStatement);
        this.resultAllRows = resultAllRows;
        this.fields = fields;
        this.sqlTypes = sqlTypes;
    }


    public synchronized boolean next() throws SQLException {

        if (currRowNumber == resultAllRows.size()) return false;

        ArrayList row = (ArrayList)resultAllRows.get(currRowNumber);

        numberOfSelectItem = row.size();

        currRow = new SqlbaseColumnField[numberOfSelectItem];

        for (int i = 0; i < numberOfSelectItem; i++) {

            SqlbaseColumnField cf = new SqlbaseColumnField();

            // A null entry becomes an empty string, and getString reports an empty value as null,
            // so both null and empty strings read back as null with wasNull() true.
            String temp = (String)row.get(i);
            // If the value is NULL, it doesn't matter which datatype
            if (temp == null) {
                temp = "";
            }

            // getBytes uses the platform default charset, the same one the InputStreamReader in
            // getString decodes with.
            byte BB[] = temp.getBytes();

            cf.setBytes(BB);
            cf.getFCD().setUnsignedDataLength(BB.length);
            cf.setBytes(BB);
            currRow[i] = cf;
        }

        currRowNumber++;

        if (currRowNumber > resultAllRows.size()) return false;

        return true;
    }


    public String getString(int columnIndex) throws SQLException
    {
        wasNull = false;

        // Column indexes are 1-based: with three select items, index 3 reads currRow[2] and index
        // 4 throws here.
        if (columnIndex > numberOfSelectItem)
            throw new SqlbaseException("column index " + columnIndex +
                    " too big");

        if (currRow == null) {
            throw new SqlbaseException("row unfetched");
        }
        int len = currRow[columnIndex-1].getDataLength();
        StringBuffer supply = new StringBuffer();
        supply.setLength(0);

        fldBuf = currRow[columnIndex-1].getBytes();

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(fldBuf);
            InputStreamReader isr = null;

            isr = new InputStreamReader(bis);

            int nread = 0;
            int readData = 0;


            for (int i=0; i < len; ++i) {
                readData = isr.read();

                if (readData != -1 ) {
                    supply.append((char)readData);
                }else{
                    break;
                }
            }
        }
        catch (IOException exe) {
            throw new SqlbaseException(exe.toString());
        }

        String temp = supply.toString();
        // An empty value is reported as SQL NULL
        if(temp.equals("")){
            wasNull=true;
            return null;
        }
        return temp;
    }



    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }


    public Object getObject(String columnName) throws SQLException
    {
        return getObject(findColumn(columnName));
    }


    /**
     * Matching is exact and case sensitive against the trimmed name, and the first equal entry
     * wins: with fields {"ID","NAME"}, " NAME " gives 2 while "name" throws. A null name is
     * searched as the empty string.
     */
    public int findColumn(String columnName) throws SQLException {

        int pos = -1;
        String ch;

        if (columnName != null)
            ch = columnName.trim();
        else
            ch = "";

        int len = fields.length;
        for ( int i=0; i< len; i++) {
            if ( fields[i].equals(ch) ) {
                pos = i+1;
                break;
            }
        }

        if (pos==-1) {
            throw new SQLException(("No such column: " + columnName));
        }
        else
            return pos;
    }



    public boolean wasNull() throws SQLException
    {
        return wasNull;
    }

}
