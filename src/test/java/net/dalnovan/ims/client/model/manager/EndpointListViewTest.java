/*
 * Feeds DefineEndpoint, UpdateEndpoint and RemoveEndpoint XML through the external API parser and
 * the endpoint handler into the context's endpoint list manager. It then builds sorted and
 * community tree view models over the "IWS" list and checks child names level by level.
 * startContext runs first and sets the host, port and local workstation in the context. handle
 * waits for the dispatch thread, so tree changes can be asserted as soon as it returns.
 */
package net.dalnovan.ims.client.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.parser.DefaultExtApiParser;
import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.common.SysConfigurator;

import org.junit.BeforeClass;
import org.junit.Test;

public class EndpointListViewTest {
	private static ServerSocket appServer;

	@BeforeClass
	public static void startContext() throws Exception {
		// Headless mode lets the JTree below be built without a display.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		// a listening loopback socket is all the context needs of the application server here
		appServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Port 0 let the OS pick a free port, and the port it picked is handed to the context as
		// appPort.
		SysConfigurator.getInstance().setConfig("appHost", "127.0.0.1");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(appServer.getLocalPort()));
		AppContext.instance().setLocalIws(new IwsMLNode("0", null));
	}

	/**
	 * Builds one DefineEndpoint element. Every endpoint gets group Dispatch and community East,
	 * which the view assertions rely on. The agency arrives URL-encoded and shows decoded:
	 * "Metro%20Police" appears as "Metro Police".
	 */
	private static String endpoint(String id, String name, String agency, String status) {
		return "<DefineEndpoint><EndpointId>" + id + "</EndpointId><Type>IWS</Type><Name>" + name + "</Name><Agency>" + agency
				+ "</Agency><GroupName>Dispatch</GroupName><Status>" + status + "</Status><IconIndex>1</IconIndex>"
				+ "<CommunityNameList><CommunityName>East</CommunityName></CommunityNameList></DefineEndpoint>";
	}

	/**
	 * Wraps all elements in one Message element, parses them into events and passes each one to
	 * the endpoint handler in order.
	 */
	public static void handle(String events) throws Exception {
		for (MLEvent event : new DefaultExtApiParser().toEventObjects("<Message>" + events + "</Message>")) {
			DefaultEventHandlerFactory.ENDPOINT_HANDLER.handleEvent(event);
		}
		// the lists tell their observers on the event dispatch thread
		SwingUtilities.invokeAndWait(new Runnable() {
			// The run is empty: invokeAndWait returns only after the work already queued on the
			// dispatch thread has run, so the observers are updated when handle returns.
			public void run() {
			}
		});
	}

	/**
	 * Joins the names of the node's direct children with commas, in child order, for example
	 * "County Fire,Metro Police". A node with no children gives an empty string.
	 */
	public static String names(ViewNode node) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < node.getChildCount(); i++) {
			b.append(i > 0 ? "," : "").append(((ViewNode) node.getChildAt(i)).getName());
		}
		return b.toString();
	}

	@Test
	public void definedEndpointsShowInSortedAndCommunityViews() throws Exception {
		// Endpoint 13 is offline, so the first sorted view lists only Alpha and Bravo under
		// Dispatch.
		handle(endpoint("11", "Bravo", "Metro%20Police", "up") + endpoint("12", "Alpha", "Metro%20Police", "up")
				+ endpoint("13", "Gone", "Metro%20Police", "offline") + endpoint("21", "Engine", "County%20Fire", "up"));
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();

		AbstractTreeModelBase sorted = (AbstractTreeModelBase) AppContext.instance().getViewModelMgr()
				.createViewModel(listMgr.getList("IWS"), "IWS", ViewModel.ViewType.SORTED_HIERACHY_MODEL);
		sorted.setjTree(new JTree(sorted));
		// Registering the model as an observer makes later handle calls update this tree. The
		// community model below is not registered and is checked only once.
		listMgr.addObserver("IWS", sorted);
		ViewNode root = sorted.getFirstNode();
		// The levels are agency, then group, then endpoint. Names are sorted, so Alpha comes
		// before Bravo although it was defined after it.
		assertEquals("County Fire,Metro Police", names(root));
		ViewNode metro = root.findChildByName("Metro Police");
		assertEquals("Dispatch", names(metro));
		assertEquals("Alpha,Bravo", names(metro.findChildByName("Dispatch")));

		ViewNode community = ((AbstractTreeModelBase) AppContext.instance().getViewModelMgr()
				.createViewModel(listMgr.getList("IWS"), "IWS", ViewModel.ViewType.COMMUNITY_HIERACHY_MODEL)).getFirstNode();
		assertEquals("East", names(community));
		assertEquals("County Fire,Metro Police", names(community.findChildByName("East")));

		// an endpoint going offline leaves the view, one coming up joins it
		handle("<UpdateEndpoint><EndpointId>11</EndpointId><Status>offline</Status></UpdateEndpoint>"
				+ "<UpdateEndpoint><EndpointId>13</EndpointId><Status>up</Status></UpdateEndpoint>");
		// After 11 goes offline and 13 comes up, Dispatch holds Alpha and Gone.
		assertEquals("Alpha,Gone", names(root.findChildByName("Metro Police").findChildByName("Dispatch")));

		handle("<RemoveEndpoint><EndpointId>21</EndpointId></RemoveEndpoint>");
		// Removal empties the base list too, not only the views, and County Fire leaves the tree
		// along with its only endpoint.
		assertNull(listMgr.getNodeByIdFromBaseList("21"));
		assertNotNull(listMgr.getNodeByIdFromBaseList("12"));
		assertEquals("Metro Police", names(root));
	}
}
