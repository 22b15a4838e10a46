/*
 * Drives a TIMEventPoller against a TimStub server on a loopback port and checks that the ad-hoc
 * talk groups it creates, fills and deletes appear in, and drop out of, the endpoint list manager
 * of the shared AppContext. The configuration is first pointed at a listening loopback socket, and
 * the context is given a local IWS and a talk group view model, so that loadAllAdhocTalkGroups has
 * somewhere to put its lists. A change made through poller.TIM is only checked after the next
 * loadAllAdhocTalkGroups call.
 */
package net.dalnovan.atTeam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JTree;

import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.filter.Criterion;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.stubs.tim.TimStub;

import org.junit.Test;

public class TIMEventPollerTest {

	/**
	 * Joins the values of the list's filter criteria with commas, in the order getCriteria returns
	 * them; criteria holding "iws-1" and then "rnic-2" give "iws-1,rnic-2", and no criteria give
	 * "".
	 */
	private static String members(MLEndpointListManager listMgr, String list) {
		StringBuilder b = new StringBuilder();
		for (Object criterion : listMgr.getList(list).getFilters().getCriteria()) {
			b.append(b.length() > 0 ? "," : "").append(((Criterion) criterion).getValue());
		}
		return b.toString();
	}

	@Test
	public void createdTalkGroupAndAddedMemberAreSeenByThePoller() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		// Backlog 1 on the loopback address; this socket only has to exist so that the appHost and
		// appPort set next point at a listening port.
		ServerSocket appServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SysConfigurator.getInstance().setConfig("appHost", "127.0.0.1");
		SysConfigurator.getInstance().setConfig("appPort", String.valueOf(appServer.getLocalPort()));
		TimStub tim = new TimStub();
		// Port 0 lets the system pick a free port; start returns the one bound, which the poller's
		// URL then uses.
		int port = tim.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		AppContext context = AppContext.instance();
		context.setLocalIws(new IwsMLNode("iws-1", null));
		// the talk group tab's model, as the main window builds it
		AbstractTreeModelBase model = (AbstractTreeModelBase) context.getViewModelMgr().createViewModel(null,
				EndpointListTypeEnum.TALKGROUP.toString(), ViewModel.ViewType.MULTI_ROOT_HIERARCHY_MODEL);
		model.setjTree(new JTree(model));

		TIMEventPoller poller = new TIMEventPoller("http://127.0.0.1:" + port);
		assertTrue(poller.TIM.createAdhocTalkGroup("Fire Ops"));
		assertFalse(poller.TIM.createAdhocTalkGroup("Fire Ops"));
		assertTrue(poller.TIM.addMember("Fire Ops", "iws-1", -1, "iws-1"));
		// only its creator adds members to an ad-hoc talk group
		assertFalse(poller.TIM.addMember("Fire Ops", "rnic-2", -1, "iws-2"));
		poller.loadAllAdhocTalkGroups();
		MLEndpointListManager listMgr = context.getEpListMgr();
		// The list is named after the talk group followed by the String hash code of that name.
		String list = "Fire Ops" + "Fire Ops".hashCode();
		assertTrue(listMgr.getAllTalkGroupList().contains(list));
		assertEquals("iws-1", members(listMgr, list));

		assertTrue(poller.TIM.addMember("Fire Ops", "rnic-2", -1, "iws-1"));
		poller.loadAllAdhocTalkGroups();
		assertEquals("iws-1,rnic-2", members(listMgr, list));

		poller.TIM.deleteTalkGroup("Fire Ops");
		poller.loadAllAdhocTalkGroups();
		assertFalse(listMgr.getAllTalkGroupList().contains(list));
		tim.stop();
		appServer.close();
	}
}
