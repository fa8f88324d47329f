package de.calnovo.sapconn;

import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

/**
 * Field metadata of one table, read through the wrapped imd.
 */
public class TableMetaData{

	public final static int TYPE_INVALID = -1;
    public final static int TYPE_CHAR = 0;
	public final static int TYPE_DATE = 1;
	public final static int TYPE_BCD = 2;	
	public final static int TYPE_TIME = 3;
	public final static int TYPE_BYTE = 4;
    public final static int TYPE_ITAB = 5;
    public final static int TYPE_NUM = 6;
 public final static int TYPE_FLOAT = 7;
 public final static int TYPE_INT = 8;
 public final static int TYPE_INT2 = 9;
 public final static int TYPE_INT1 = 10;
 public final static int TYPE_STRUCTURE = 17;
 public final static int TYPE_STRING = 29;
 public final static int TYPE_XSTRING = 30;
 public final static int TYPE_EXCEPTION = 98;
 public final static int TYPE_TABLE = 99;
 
    IMetaData imd = null;

    private TableMetaData(){
    }

	/**
	 * Returns null for an empty name. If the lookup fails it returns an object without metadata,
	 * whose getters then throw. Either way the error is kept via setLastErrorException.
	 */
	protected static TableMetaData createTableMetaData(ConnectionAttribute connAttr, String tableName){
        Sapconn.showDebug("method TableMetaData.createTableMetaData is called");
		TableMetaData tmd =  null;
		
		try{
			if ((tableName == null) || (tableName.trim().length() == 0)){
				throw new RuntimeException(Sapconn.ERROR_PSC0031);
			}

			tmd = new TableMetaData();

			// Tables that checkForSpecialTable marks as TABLETEST_PROPERTIES get a locally built definition
			// instead of a repository lookup.
			if (TableTest.checkForSpecialTable(tableName) == TableTest.TABLETEST_PROPERTIES){
				tmd.setImd(TableTest.createTablePropertiesDefinition());
			}
			else{
		      	JCO.Repository repository = connAttr.getConnRepository();
				// The name is trimmed and upper-cased before lookup, so "mara " and "MARA" give
				// the same definition.
				tmd.setImd(repository.getTableDefinition(tableName.trim().toUpperCase()));
			}
		}
		catch(RuntimeException e){
			Sapconn.setLastErrorException(Sapconn.ERROR_PSC0003 + e.getMessage(), e);
		}
       	return tmd;
	}

    /**
     * Get the number of decimal places for the specified field.
     *
     * @param index The field number.
     *
     * @return the decimals for this field.
     */
    public int getDecimals(int index){
        return imd.getDecimals(index);
    }

    /**
     * Get the default value for the specified field.
     *
     * @param index The field number.
     *
     * @return The default value.
     */
    public String getDefault(int index){
        return imd.getDefault(index);
    }

    /**
     * Get the description for the specified field.
     *
     * @param index The field number.
     *
     * @return The description.
     */
    public String getDescription(int index) {
        return imd.getDescription(index);
    }

    /**
     * Get the number of fields in this metadata.
     *
     * @return The number of fields.
     */
    public int getFieldCount() {
        return imd.getFieldCount();
    }

    /**
     * Get the length of the specified field.
     *
     * @param index The field number.
     *
     * @return The length.
     */
     public int getLength(int index) {
        return imd.getLength(index);
     }

    /**
     * Get the internal length of the specified field.
     *
     * @param index The field number.
     *
     * @return The internal length.
     */
     public int getInternalLength(int index) {
        return imd.getInternalLength(index);
     }

    /**
     * Get the name for the specified field.
     *
     * @param index The field number.
     *
     * @return The name.
     */
    public String getName(int index) {
        return imd.getName(index);
    }

    /**
     * Get the type for the specified field.
     *
     * @param index The field number.
     *
     * @return The type constant.
     */
    public int getType(int index){
        return imd.getType(index);
    }

    /**
     * Get the type for the specified field as a string.
     *
     * @param index The field number.
     *
     * @return The type string.
     * @see #getType
     */
    public String getTypeAsString(int index){
        return imd.getTypeAsString(index);
    }

    private void setImd(IMetaData data){
        this.imd = data;
    }
}
