package net.dalnovan.ims.client.common.xmlparser;

import java.io.File;
import java.io.IOException;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Parses, serialises and queries DOM documents. buildDocument turns implementation-defined object
 * models into a document.
 */
public interface MLXMLParser {
	public Document parse(String xml);
	public Document parse(File xmlFile) throws IOException;
	public String toXMLString(Document doc);
	/**
	 * This method is a wrapper for XPath evaluation
	 * 
	 * @param doc
	 * @param xpath
	 * @return the matching nodes
	 */
	public NodeList getValueOf(Document doc, String xpath);
	
	/*
	 * This method builds up the document based on the argument provided in the arguments
	 */
	public Document buildDocument(Object[] objectModels) throws InvalidArgumentException;
	
}
