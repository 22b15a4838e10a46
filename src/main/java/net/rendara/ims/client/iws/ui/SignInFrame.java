/*
 * Builds the single sign-in window and keeps it: the constructor builds the frame at once, so
 * getInstance always returns a ready window. The frame takes the sign-in pane's own size, is
 * centred on the screen and cannot be resized, and closing it shuts the application down instead
 * of hiding it.
 */
package net.rendara.ims.client.iws.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.integration.ClientLogMsg;
import net.rendara.ims.client.iws.system.ImsResources;
import net.rendara.ims.client.iws.ui.pane.PaneSignIn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The sign-in window: holds the <code>PaneSignIn</code>.
 */
public class SignInFrame {
   private static Log log = LogFactory.getLog(SignInFrame.class);
   private static SignInFrame signInFrame;

   private JFrame jFrame = null;

   private PaneSignIn paneSignIn = null;

   /**
    * A call to getInstance made while this build runs would still find signInFrame null and
    * construct a second instance.
    */
   private SignInFrame() {
      log.debug("SignInFrame instance constructed.");
      getJFrame();
   }

   public static SignInFrame getInstance() {
      if (signInFrame == null) {
         signInFrame = newInstance();
      }
      return signInFrame;
   }

   private static synchronized SignInFrame newInstance() {
      if (signInFrame == null) {
         signInFrame = new SignInFrame();
      }
      return signInFrame;
   }

   /**
    * This method initializes jFrame
    * 
    * @return javax.swing.JFrame
    */
   public JFrame getJFrame() {
      if (jFrame == null) {
         jFrame = new JFrame();
         jFrame.setTitle("Sign In");
         jFrame.setIconImage(ImsResources.SMARTLINK_LOGO_ICON.getImage());
         // the pane asks this frame for its root pane while it is built
         paneSignIn = new PaneSignIn(this);
         jFrame.setContentPane(paneSignIn);
         jFrame.addComponentListener(paneSignIn);
         // pack sizes the frame from the content's preferred size, so setting that to the pane's
         // current size makes the window fit the pane plus its decorations.
         jFrame.getContentPane().setPreferredSize(paneSignIn.getSize());
         jFrame.pack();
         jFrame.setResizable(false);
         Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
         // Example: a centre point of (960, 540) and a 400 by 300 frame give the location (760,
         // 390).
         jFrame.setLocation(center.x - jFrame.getWidth() / 2, center.y - jFrame.getHeight() / 2);
         // Closing is left to the listener below, which shuts the application down right away and
         // then calls ClientLogMsg.destory.
         jFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
         jFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               IwsApp.getInstance().shutDownNow();
               ClientLogMsg.destory();
            }
         });
      }
      return jFrame;
   }
}
