package net.dalnovan.ims.client.event.handlers.base;

import net.dalnovan.ims.app.event.service.DalnovanEventService;
import net.dalnovan.ims.client.model.manager.MLIncidentManager;
import net.dalnovan.ims.system.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client of AppServerClientTest loses its connection to the application server and signs in again. */
public class ReconnectTest {

	@BeforeClass
	public static void signIn() throws Exception {
		AppServerClientTest.signIn();
	}

	@Test
	public void everyLostConnectionIsSignedInAgain() throws Exception {
		// Ten rounds check that each later loss is also signed in again, not only the first.
		for (int i = 0; i < 10; i++) {
			// A new sign-in shows as a manager that is a different object from this one and has
			// loaded inc-route50 again.
			MLIncidentManager before = AppContext.instance().getIncidentListMgr();
			DalnovanEventService.getInstance().stopService(); // as the HeartbeatChecker ends a connection gone quiet
			AppServerClientTest.await(() -> {
				MLIncidentManager incidents = AppContext.instance().getIncidentListMgr();
				return incidents != null && incidents != before && incidents.getNodeById("inc-route50") != null;
			});
			Thread.sleep(1000); // the transfer ends; a heartbeat ends a connection at most every few seconds
		}
	}
}
