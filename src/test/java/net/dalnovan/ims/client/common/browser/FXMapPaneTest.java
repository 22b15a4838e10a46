/*
 * Loads the map page from stubs/webmap into an FXMapPane over local HTTP, sends the pane
 * ObserverMessages, and reads back the page's markers object to check which pins it shows and
 * where. The page is loaded once for the class. Each check reads the markers on the JavaFX
 * application thread and polls, because updates reach the page asynchronously.
 */
package net.dalnovan.ims.client.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.client.model.ObserverMessage;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.rendara.stubs.webmap.WebMapServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pins the shipped map page (stubs/webmap) gets from FXMapPane as endpoint lists tell it of endpoints. */
public class FXMapPaneTest {
	private static FXMapPane map;

	@BeforeClass
	public static void loadMap() throws Exception {
		// Port 0 lets the server pick a free port, which is read back from its bound address.
		int port = WebMapServer.start(new File("stubs/webmap"), 0).getAddress().getPort();
		map = (FXMapPane) new FXPaneFactory().createMapPane();
		map.loadURL("http://localhost:" + port + "/webmap/?lang=en-US");
		// Waits in steps of one second, for at most 30 rounds, until the pane reports loaded or
		// failed; wait(1000) gives up the lock while waiting.
		synchronized (map.getWaitObject()) {
			for (int i = 0; i < 30 && !map.isLoaded() && !map.isLoadFailed(); i++) {
				map.getWaitObject().wait(1000);
			}
		}
		assertTrue(map.isLoaded() && !map.isLoadFailed());
	}

	private static EndpointMLNode endpoint(EndpointMLNode node, String name, Location location) {
		node.setName(name);
		node.setLocation(location);
		return node;
	}

	/**
	 * Puts all the nodes into one message of the given mode and hands it to the pane as an
	 * Observer update with a null Observable.
	 */
	private static void tell(ObserverMessage.Mode mode, EndpointMLNode... nodes) {
		ObserverMessage message = new ObserverMessage(mode);
		for (EndpointMLNode node : nodes) {
			message.addArgument(node);
		}
		map.update(null, message);
	}

	/**
	 * executeScript must run on the JavaFX application thread, so it is wrapped in a FutureTask
	 * posted with Platform.runLater. The result has one "id lon lat type description" entry per
	 * marker, sorted by id and joined with "; ".
	 */
	private static String pins() throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(() -> map.getWebEngine().executeScript("Object.keys(markers).sort().map(function (id) {"
				+ " var m = markers[id]; return [id, m.lon, m.lat, m.type, m.description].join(' '); }).join('; ')"));
		Platform.runLater(task);
		return (String) task.get(10, TimeUnit.SECONDS);
	}

	// the map is told on worker threads: wait for the page to show what is expected
	private static void assertPins(String expected) throws Exception {
		String pins = pins();
		// Rereads every 100 ms, up to 100 times (about 10 s), stopping as soon as the text
		// matches.
		for (int i = 0; i < 100 && !expected.equals(pins); i++) {
			Thread.sleep(100);
			pins = pins();
		}
		assertEquals(expected, pins);
	}

	@Test
	public void pinsFollowTheEndpointsLocations() throws Exception {
		EndpointMLNode fairfax = endpoint(new IwsMLNode("IWS/fairfax/pd", null, "001"), "Fairfax Police Dispatch", new Location(-77.3064, 38.8462));
		EndpointMLNode tac1 = endpoint(new ResourceMLNode("CHAN/fairfax/tac1", null, "002"), "TAC 1", new Location(-77.3, 38.85));
		// Without a location this endpoint is expected to get no pin after the ADD.
		EndpointMLNode noGeoCoords = endpoint(new IwsMLNode("IWS/dc/ems", null, "003"), "DC EMS Dispatch", null);
		tell(ObserverMessage.Mode.ADD, fairfax, tac1, noGeoCoords);
		// Entries are sorted by id, so CHAN/... comes before IWS/...; the type column reads
		// "Resource" or "IWS" according to the node's class.
		assertPins("CHAN/fairfax/tac1 -77.3 38.85 Resource TAC 1; IWS/fairfax/pd -77.3064 38.8462 IWS Fairfax Police Dispatch");

		fairfax.setLocation(new Location(-77.2, 38.9));
		tell(ObserverMessage.Mode.RELOCATION, fairfax);
		assertPins("CHAN/fairfax/tac1 -77.3 38.85 Resource TAC 1; IWS/fairfax/pd -77.2 38.9 IWS Fairfax Police Dispatch");

		// GeoCoords that do not parse leave a location off the globe: its pin goes
		tac1.setLocation(new Location(Double.MAX_VALUE, Double.MAX_VALUE));
		tell(ObserverMessage.Mode.RELOCATION, tac1);
		assertPins("IWS/fairfax/pd -77.2 38.9 IWS Fairfax Police Dispatch");
	}
}
