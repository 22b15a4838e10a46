/*
 * Builds an InvitationFrame for a talk group with no known creator on the Swing thread, after
 * registering a TrueIncidentFrame for it with the IncidentManager. It then checks the frame's
 * content pane holds four components. user.home points to a fresh temporary directory, and
 * isRemote and useFileShare are turned off before any frame is made.
 */
package net.rendara.ims.client.iws.guirevamp;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.rendara.ims.common.SysConfigurator;

import org.junit.Test;

public class InvitationFrameTest {

	@Test
	public void aTalkGroupInvitationWhoseCreatorIsUnknownCanBeAnswered() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		new IwsImages(InvitationFrameTest.class);
		SysConfigurator.getInstance().setConfig("isRemote", Boolean.FALSE);
		SysConfigurator.getInstance().setConfig("useFileShare", Boolean.FALSE);
		IncidentMLNode talkGroup = new IncidentMLNode("TG/River Ops", null, MLNode.NodeType.TALKGROUP);
		talkGroup.setName("River Ops");
		InvitationFrame[] invitation = new InvitationFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			IncidentManager incidentMgr = IncidentsFrame.getInstance().getIncidentMgr();
			incidentMgr.add(new TrueIncidentFrame(talkGroup, incidentMgr, IncidentsFrame.getInstance()));
			invitation[0] = new InvitationFrame(talkGroup, null, incidentMgr);
		});
		// the name, the sender line and the accept and reject buttons
		assertEquals(4, invitation[0].getContentPane().getComponentCount());
		// The frame is disposed on the Swing thread as well.
		SwingUtilities.invokeAndWait(() -> invitation[0].dispose());
	}
}
