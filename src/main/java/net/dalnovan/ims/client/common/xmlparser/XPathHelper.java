/*
 * Compiles and evaluates an XPath expression against a DOM document and returns the matched nodes
 * as a NodeList, or logs the error and returns null when compiling or evaluating fails.
 */
package net.dalnovan.ims.client.common.xmlparser;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XPathHelper {
	private static Log log = LogFactory.getLog(XPathHelper.class);
	
	public XPathHelper (){
		
	}
	
	public NodeList processXPath(String xpathStr, Document doc) {
		// A new factory and XPath object are created on every call, so no XPath state is shared
		// between calls.
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		NodeList list = null;
		try {
			XPathExpression expression = xpath.compile(xpathStr);
			list = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e){
			log.error(e);
		}
		return list;
	}
}
