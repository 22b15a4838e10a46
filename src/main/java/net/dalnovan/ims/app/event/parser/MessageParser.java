package net.dalnovan.ims.app.event.parser;

import java.util.List;

import net.dalnovan.ims.app.event.model.MLEvent;

/**
 * Converts a list of MLEvent to a message XML document and a message XML
 * document back to a list of MLEvent.
 */
public interface MessageParser {

    /**
     * Returns null for an empty message or when no Message element is present.
     */
    public List<MLEvent> toEventObjects(String message) throws MLMessageParserException;

    /**
     * Throws for a null or empty list.
     */
    public String toEventMessage(List<MLEvent> objectModel) throws MLMessageParserException;

    /** return Parser class name which indicate the parser version */
    public String getParserClass();
}
