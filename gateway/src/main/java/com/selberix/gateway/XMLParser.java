package com.selberix.gateway;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses an XML file into a DOM document (JAXP). External DTDs, such as the one
 * an EJB descriptor's DOCTYPE names, are not loaded.
 */
public class XMLParser {

    public XMLParser() {
    }

    public Document parse(String file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(file);
    }
}
