/*
 * Stand-in for the JCo 2 library's com.sap.mw.jco.IMetaData (not served): the field description of a
 * table, structure or parameter list, with the members the SAP connector calls.
 */
package com.sap.mw.jco;

public interface IMetaData {
    int getFieldCount();
    String getName(int index);
    int getType(int index);
    String getTypeAsString(int index);
    int getLength(int index);
    int getInternalLength(int index);
    int getDecimals(int index);
    String getDefault(int index);
    String getDescription(int index);
}
