/*
 * Gives the XML parsers shared steps. They read a string or a file into a DOM Document, write a
 * Document out as indented UTF-8 text, and run XPath queries through one helper for each instance.
 * Malformed XML is logged and returns null instead of throwing, so callers must check for null.
 */
package net.dalnovan.ims.client.common.xmlparser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parsing, XPath and writing shared by the XML parsers; a subclass builds its
 * own document from its object model.
 */
public abstract class AbstractXMLParser implements MLXMLParser {
	private static Log logger = LogFactory.getLog(AbstractXMLParser.class);

	private XPathHelper xpathHelper = new XPathHelper();

	/**
	 * @return the document, null if the text is not well formed XML
	 */
	public Document parse(String xml) {
		try {
			// A new factory and builder are made on each call, and the text is read as characters
			// from the string.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			logger.error("Can't parse: " + xml, e);
		} catch (IOException e) {
			logger.error(e);
		} catch (ParserConfigurationException e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * Unlike the string form, read failures are passed to the caller as IOException; only
	 * malformed XML or a builder setup failure returns null.
	 */
	public Document parse(File xmlFile) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
		} catch (SAXException e) {
			logger.error("Can't parse " + xmlFile, e);
		} catch (ParserConfigurationException e) {
			logger.error(e);
		}
		return null;
	}

	public String toXMLString(Document doc) {
		StringWriter sw = new StringWriter();
		try {
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.transform(new DOMSource(doc), new StreamResult(sw));
		} catch (TransformerException e) {
			logger.error(e);
		}
		// If the transform fails, the error is only logged and whatever the writer holds is still
		// returned.
		return sw.toString();
	}

	public NodeList getValueOf(Document doc, String xpath) {
		// The helper takes the expression first and then the document, the reverse of this
		// method's order.
		return xpathHelper.processXPath(xpath, doc);
	}
}
