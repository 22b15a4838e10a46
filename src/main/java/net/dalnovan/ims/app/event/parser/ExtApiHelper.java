/*
 * Supplies XML support to the parsers: it reads the Message version attribute through the
 * inherited XPath lookup, and it turns a DOM into indented UTF-8 text with no XML declaration. A
 * header made of the parser class line and a Content-Length is put in front of that text.
 */
package net.dalnovan.ims.app.event.parser;

import java.io.StringWriter;
import java.text.MessageFormat;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.xmlparser.AbstractXMLParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExtApiHelper extends AbstractXMLParser {

    private static Log logger = LogFactory.getLog(ExtApiHelper.class);

    /**
     * Always returns null; the parsers build their documents themselves.
     */
    @Override
    public Document buildDocument(Object[] objectModel)
            throws InvalidArgumentException {
        Document doc = null;
        return doc;
    }

    /** get the version attribute from message node */
    public String getVersion(Document doc) {
        return getStringValueOf(doc, "/Message/@version");
    }

    /**
     * Returns the text of the first node the XPath matches, or null when nothing matches.
     */
    protected String getStringValueOf(Document doc, String xpath) {
        String ret = null;
        NodeList nodeList = getValueOf(doc, xpath);

        if (nodeList != null && nodeList.getLength() > 0) {
            ret = nodeList.item(0).getTextContent();
        }

        return ret;
    }

    @Override
    public String toXMLString(Document doc) {

        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = null;
        StringWriter sw = null;

        try {
            trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Sets a four-space indent through the Apache Xalan-specific output property.
            trans
                    .setOutputProperty(
                            "{http://xml.apache.org/xslt}indent-amount",
                            String.valueOf(4));

            sw = new StringWriter();
            StreamResult result = new StreamResult(sw);

            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);

        } catch (TransformerException e) {
            logger.error(e);
        }

        // prefix the protocol header with the content length
        appendHeader(sw);
        return sw.toString();
    }

    /**
     * The length is the byte count of the serialized body under the platform default charset,
     * taken before the header is inserted. Example: a 120-byte body gets
     * "MLAPI/1.0\r\nContent-Length:120\r\n\r\n" in front. The length is passed as a String so
     * MessageFormat does not group digits, for example 1200 as "1,200".
     */
    protected void appendHeader(StringWriter sw) {
        StringBuffer buff = sw.getBuffer();
        int charLength = sw.toString().getBytes().length;
        String header = MessageFormat.format(
                DefaultExtApiParser.PARSER_CLASS
                        + "\r\nContent-Length:{0}\r\n\r\n", String.valueOf(charLength));

        buff.insert(0, header);
    }
}
