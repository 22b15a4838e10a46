/*
 * Picks one concrete MessageParser from a parser-class string, creates it on first use and
 * forwards encode and decode calls to it. Only DEFAULT_PARSERCLASS is recognised, and it maps to
 * DefaultExtApiParser. The first successful choice fixes currentType. After that, both
 * setParserClass and the type passed to getParser have no effect. Encoding may come first because
 * it falls back to the default class, but decoding fails until a class has been set.
 */
package net.dalnovan.ims.app.event.parser;

import java.util.List;

import net.dalnovan.ims.app.event.model.MLEvent;

/**
 * Proxy that delegates to the parser selected by the parser class
 * 
 */
public class MessageParserProxy implements MessageParser {
    private MessageParser aRealParser;
    private static final   String        PARSER_CLASS  = "proxy";
    private                String        currentType;

    public static final String DEFAULT_PARSERCLASS = "MLAPI/1.0";

    @Override
    public String toEventMessage(List<MLEvent> event) throws MLMessageParserException {
        String type = null;
        if (currentType == null) { //first time to use
            type = DEFAULT_PARSERCLASS;
        }else {
            type = currentType;
        }
        return getParser(type).toEventMessage(event);
    }

    @Override
    public List<MLEvent> toEventObjects(String message) throws MLMessageParserException {
        // With no class set yet, getParser(null) throws "Parser Class is not set" instead of
        // guessing the default.
        return getParser(currentType).toEventObjects(message);
    }

    public void setParserClass(String parserClass) throws MLMessageParserException {
        // Acts only before the first successful choice. Once currentType is set, later calls
        // change nothing, whatever class they name.
        if (currentType == null) {
            aRealParser = null;
            getParser(parserClass); //initialize the parser for this class
        }
    }

    private MessageParser getParser(String type) throws MLMessageParserException {
        // Once a parser exists it is returned as is, so the type argument is only looked at on the
        // first call.
        if (aRealParser == null) {
            //Must sent the parserClass prior to using this parser
            if (type == null) {
            	throw new MLMessageParserException("Parser Class is not set.  Try to use setParserClass() method before paring");            	
            }else if (DEFAULT_PARSERCLASS.equals(type)){
            	aRealParser = new DefaultExtApiParser();
            	currentType = type;
            }else {
            	throw new MLMessageParserException("Unknown parser type: " + type);
            }
        }
        return aRealParser;
    }

    @Override
    public String getParserClass() {
        // Reports the proxy's own fixed name, not the class of the delegate it forwards to.
        return PARSER_CLASS;
    }
}
