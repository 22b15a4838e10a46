/*
 * Exercises the MLAPI/1.0 message parser in both directions: an XML body becomes MLEvent objects
 * with nested properties, and events are written back as a header plus a body that parses to the
 * same properties. MessageParserProxy must be given its parser class with setParserClass before
 * toEventObjects, which the last test relies on.
 */
package net.dalnovan.ims.app.event.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;

import org.junit.Test;

public class ExtApiParserTest {

	/**
	 * Two DefineEndpoint elements; the first carries the nested forms: Hierarchy and Attributes
	 * become maps and CommunityNameList a list. Percent escapes in values are kept as written, as
	 * the Agency assertion expects.
	 */
	static final String BODY = "<Message version=\"1.0\">"
			+ "<DefineEndpoint><EndpointId>1001</EndpointId><Type>IWS</Type><Name>Dispatch%201</Name>"
			+ "<Agency>Metro%20Police</Agency><Status>up</Status><IconIndex>2</IconIndex>"
			+ "<Hierarchy><Level1>US</Level1><Level2>PA</Level2></Hierarchy>"
			+ "<CommunityNameList><CommunityName>East</CommunityName><CommunityName>West</CommunityName></CommunityNameList>"
			+ "<Attributes><Attr><Name>GeoCoords</Name><Val>40.1, -75.2</Val></Attr></Attributes></DefineEndpoint>"
			+ "<DefineEndpoint><EndpointId>2001</EndpointId><Type>Resource</Type><Name>Radio</Name></DefineEndpoint>"
			+ "</Message>";

	@Test
	public void parsesDefineEndpointsAndWritesEventsBack() throws Exception {
		MessageParserProxy parser = new MessageParserProxy();
		parser.setParserClass("MLAPI/1.0");
		List<MLEvent> events = parser.toEventObjects(BODY);

		assertEquals(2, events.size());
		MLEvent ep = events.get(0);
		assertEquals(EventType.DEFINE_ENDPOINT, ep.getEventType());
		assertEquals("1001", ep.getProperty("EndpointId"));
		assertEquals("Metro%20Police", ep.getProperty("Agency"));
		assertEquals(Arrays.asList("East", "West"), ep.getProperty("CommunityNameList"));
		assertEquals("PA", ((Map) ep.getProperty("Hierarchy")).get("Level2"));
		// Each Attr's Name becomes the map key and its Val the value.
		assertEquals("40.1, -75.2", ((Map) ep.getProperty("Attributes")).get("GeoCoords"));
		assertEquals("Resource", events.get(1).getProperty("Type"));

		MLEventImpl out = new MLEventImpl(EventType.DEFINE_ENDPOINT);
		for (String key : new String[] { "EndpointId", "Type", "Name", "Status" }) {
			out.setProperty(key, ep.getProperty(key));
		}
		String message = parser.toEventMessage(Arrays.asList((MLEvent) out));
		// The written message is a header, a blank line (CRLF CRLF) and the XML body; the limit of
		// 2 keeps any later CRLF pairs inside the body.
		String[] parts = message.split("\r\n\r\n", 2);
		// Content-Length counts the body's bytes in the default charset, not its characters, and
		// follows the colon with no space.
		assertEquals("MLAPI/1.0\r\nContent-Length:" + parts[1].getBytes().length, parts[0]);
		MLEvent back = new DefaultExtApiParser().toEventObjects(parts[1]).get(0);
		assertEquals(out.getAllProperties(), back.getAllProperties());
	}

	@Test
	public void writesTheLengthOfALongMessageAsPlainDigits() throws Exception {
		MLEventImpl out = new MLEventImpl(EventType.DEFINE_ENDPOINT);
		// 200 copies of "Dispatch" give a 1600-character name, so the body's length runs to at
		// least four digits; those digits must follow the colon with nothing else mixed in.
		out.setProperty("Name", String.join("", Collections.nCopies(200, "Dispatch")));
		String[] parts = new DefaultExtApiParser().toEventMessage(Arrays.asList((MLEvent) out)).split("\r\n\r\n", 2);
		assertEquals("MLAPI/1.0\r\nContent-Length:" + parts[1].getBytes().length, parts[0]);
	}

	@Test(expected = MLMessageParserException.class)
	public void refusesAnUndefinedEvent() throws Exception {
		// A Message holding an element that is not a known event must be refused with
		// MLMessageParserException.
		new DefaultExtApiParser().toEventObjects("<Message><DefineNothing/></Message>");
	}

	@Test(expected = MLMessageParserException.class)
	public void proxyNeedsParserClassBeforeParsing() throws Exception {
		new MessageParserProxy().toEventObjects(BODY);
	}
}
