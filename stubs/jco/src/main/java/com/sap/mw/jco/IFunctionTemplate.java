/*
 * Stand-in for the JCo 2 library's com.sap.mw.jco.IFunctionTemplate (not served): the parameters of a
 * function module, from which JCO.Function builds its parameter lists.
 */
package com.sap.mw.jco;

public interface IFunctionTemplate {
    String getName();
    IMetaData getImportParameterList();
    IMetaData getExportParameterList();
    IMetaData getTableParameterList();
}
