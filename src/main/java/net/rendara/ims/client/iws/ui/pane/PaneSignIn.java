/*
 * Builds the sign-in panel: a centred welcome label, a credentials panel with user name and
 * password fields, and a row of Sign In, Exit, Options and Help buttons, all placed at fixed pixel
 * bounds. Sign In starts a background thread that logs in through ImsServer and starts the
 * application's server thread. On success, that thread uses the event thread to clear the fields,
 * hide the progress dialog and the sign-in frame, and show IncidentsFrame. If the login fails or
 * the thread is interrupted, it hides the dialog and reports an error. The current thread is
 * exposed through getSignInThread and getThread.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.integration.ClientLogMsg;
import net.rendara.ims.client.iws.integration.ImsServer;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.ui.ProgressParent;
import net.rendara.ims.client.iws.ui.SignInFrame;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaneSignIn extends JPanel implements ProgressParent, ComponentListener
{
	// convenience logging
	private static Log log = LogFactory.getLog(PaneSignIn.class);

	/**
	 * Button row, built once by getJPanel and placed at the bottom of this pane.
	 */
	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	private JButton jButton2 = null;

	private JButton jButton3 = null;

	/**
	 * Blue credentials panel holding the two labels and the two input fields, built once by
	 * getJPanel1.
	 */
	private JPanel jPanel1 = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JTextField jTextFieldUserName = null;

	private JPasswordField jPasswordField = null;

	private JLabel jLabelWelcome = null;

	/**
	 * Owning frame; its JFrame receives the default button and is hidden after a successful
	 * sign-in.
	 */
	private SignInFrame frame;

	/**
	 * Created on the first Sign In click and reused on later clicks.
	 */
	private DialogProgress dialogSignInProgress;

	/**
	 * Replaced by a new thread on every Sign In click, so the getters return only the most recent
	 * attempt.
	 */
	private Thread signInThread;

	public PaneSignIn(SignInFrame frame)
	{
		super();

		// Must be assigned before initialize, because building the Sign In button reads
		// frame.getJFrame().
		this.frame = frame;

		initialize();
		// The label is filled later on the event thread, so it is empty when construction returns.
		setWelcomeMsg();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		jLabelWelcome = new JLabel();
		// With no layout manager, every child keeps the bounds set here, e.g. the button row at y
		// 197 with height 62 ends at 259, inside the 268 pixel height.
		this.setLayout(null);
		this.setSize(387, 268);
		jLabelWelcome.setBounds(15, 15, 359, 51);
		jLabelWelcome.setFont(new Font("Dialog", Font.BOLD, 14));
		jLabelWelcome.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelWelcome.setForeground(Color.blue);
		this.add(getJPanel(), null);
		this.add(getJPanel1(), null);
		this.add(jLabelWelcome, null);
	}

	public void setWelcomeMsg()
	{
		// Deferred to the event thread; if either the current console or agency is null the label
		// is left unchanged, otherwise agency alias A and console alias C give "Welcome to A / C".
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				StringBuffer titleString = new StringBuffer();
				ConsoleNode consoleNode = IwsAgencyTreeModel.getInstance().getCurrentConsole();
				AgencyNode agencyNode = IwsAgencyTreeModel.getInstance().getCurrentAgency();
				if (consoleNode == null || agencyNode == null) {
					return; // no Welcome yet
				}

				titleString.append(agencyNode.getAlias());
				titleString.append(" / ");
				titleString.append(consoleNode.getAlias());
				jLabelWelcome.setText("Welcome to " + titleString.toString());
			}
		});
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(13, 197, 362, 62);
			jPanel.add(getJButton(), null);
			jPanel.add(getJButton1(), null);
			jPanel.add(getJButton2(), null);
			jPanel.add(getJButton3(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton()
	{
		if (jButton == null)
		{
			jButton = new JButton();
			// Makes Enter in the sign-in frame's root pane trigger Sign In.
			frame.getJFrame().getRootPane().setDefaultButton(jButton);
			// The four buttons are 85 wide at x 3, 93, 182 and 271, so the last ends at 356 inside
			// the 362 wide row.
			jButton.setBounds(3, 13, 85, 33);
			jButton.setText("Sign In");
			jButton.setBackground(new Color(133, 186, 254));
			jButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{

					if (dialogSignInProgress == null) dialogSignInProgress = new DialogProgress(PaneSignIn.this, "Sign In");

					// Login runs off the event thread so the progress dialog can be shown and
					// painted while the server call is in progress.
					signInThread = new Thread()
					{
						public void run()
						{
							try
							{
								// Leading and trailing spaces are removed from the user name but
								// not from the password.
								String userName = PaneSignIn.this.jTextFieldUserName.getText().trim();
								char [] pass = PaneSignIn.this.jPasswordField.getPassword();
								// The String copy is taken before the char array is zeroed,
								// because the array is overwritten right after.
								String password = new String(pass);
								// Immediately clean the password from memory
								for (int i = 0; i < pass.length; i++) {
									pass[i] = (char) 0;
								}
								// Any exception from login skips the server thread start and goes
								// straight to the outer catch.
								ImsServer.getInstance().login(userName, password);
								IwsApp.getInstance().startServerThread();

								// If the thread was interrupted during login, both the server
								// thread and the session are undone, and a bare Exception reuses
								// the error path below.
								if (isInterrupted()) 
								{
									IwsApp.getInstance().stopServerThread();
									ImsServer.getInstance().logout();
									throw new Exception();
								}
								
								try
								{
									// invokeAndWait runs the UI changes on the event thread and
									// blocks this thread until they finish.
									SwingUtilities.invokeAndWait(new Runnable()
									{
										public void run()
										{
											
											// Clears both fields so the sign-in frame is blank if
											// it is shown again.
											PaneSignIn.this.jTextFieldUserName.setText("");
											PaneSignIn.this.jPasswordField.setText("");
											
											if (PaneSignIn.this.dialogSignInProgress != null)
												PaneSignIn.this.dialogSignInProgress.setVisible(false);
											PaneSignIn.this.frame.getJFrame().setVisible(false);
											
											IncidentsFrame.getInstance().setVisible(true);
										}
									});
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								} catch (InvocationTargetException e)
								{
									e.printStackTrace();
								}

							} catch (Exception e)
							{
								// Reached for any failure in the steps above, including the
								// deliberate exception after an interrupt.
								e.printStackTrace();
								if (PaneSignIn.this.dialogSignInProgress != null)
								{
									try
									{
										// Hides the dialog on the event thread and waits for that
										// to finish before the error message appears.
										SwingUtilities.invokeAndWait(new Runnable()
										{
											public void run()
											{
												PaneSignIn.this.dialogSignInProgress.setVisible(false);
											}
										});
									}
									catch (InterruptedException e1)
									{
										e1.printStackTrace();
									} catch (InvocationTargetException e1)
									{
										e1.printStackTrace();
									}
								}
								// The same message is shown whatever the cause, with no detail
								// from the exception.
								JOptionPane.showMessageDialog(PaneSignIn.this.frame.getJFrame(), "Sign In Error.", "Sign In Error", JOptionPane.ERROR_MESSAGE);
								
							}
						}
					};

					signInThread.start();
					// Shown only after the thread is started; the thread hides it again through
					// the event thread in either outcome.
					dialogSignInProgress.setVisible(true);
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1()
	{
		if (jButton1 == null)
		{
			jButton1 = new JButton();
			jButton1.setBounds(93, 13, 85, 33);
			jButton1.setText("Exit");
			jButton1.setBackground(new Color(133, 186, 254));
			jButton1.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Shuts the application down first, then destroys the client log.
					IwsApp.getInstance().shutDownNow();
					ClientLogMsg.destory();
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton2()
	{
		if (jButton2 == null)
		{
			jButton2 = new JButton();
			jButton2.setBounds(182, 13, 85, 33);
			jButton2.setText("Options");
			jButton2.setBackground(new Color(133, 186, 254));
			jButton2.setFont(new Font("Dialog", Font.BOLD, 12));
			jButton2.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Only writes a debug log line; no options view is opened.
					log.debug("Options Button actionPerformed() - (jButton2)");
				}
			});
		}
		return jButton2;
	}

	/**
	 * This method initializes jButton3
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton3()
	{
		if (jButton3 == null)
		{
			jButton3 = new JButton();
			jButton3.setBounds(271, 13, 85, 33);
			jButton3.setText("Help");
			jButton3.setBackground(new Color(133, 186, 254));
			jButton3.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Only writes a debug log line.
					log.debug("Help Button actionPerformed()");
				}
			});
		}
		return jButton3;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JPanel();
			jLabel = new JLabel();
			jLabel1 = new JLabel();
			jPanel1.setLayout(null);
			// Sits between the welcome label, which ends at y 66, and the button row, which starts
			// at y 197.
			jPanel1.setBounds(16, 78, 352, 109);
			jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			jPanel1.setBackground(new Color(133, 186, 254));
			jLabel.setBounds(22, 21, 74, 22);
			jLabel.setText("User Name:");
			jLabel.setForeground(Color.white);
			jLabel1.setBounds(22, 64, 74, 22);
			jLabel1.setText("Password:");
			jLabel1.setForeground(Color.white);
			jPanel1.add(jLabel, null);
			jPanel1.add(jLabel1, null);
			jPanel1.add(getJTextFieldUserName(), null);
			jPanel1.add(getJPasswordField(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jTextFieldUserName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldUserName()
	{
		if (jTextFieldUserName == null)
		{
			jTextFieldUserName = new JTextField();
			jTextFieldUserName.setBounds(100, 21, 224, 22);
			// The field is focusable, so componentShown can place the cursor in it.
			jTextFieldUserName.setFocusable(true);
		}
		return jTextFieldUserName;
	}

	/**
	 * This method initializes jPasswordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPasswordField()
	{
		if (jPasswordField == null)
		{
			jPasswordField = new JPasswordField();
			jPasswordField.setBounds(100, 64, 224, 22);
		}
		return jPasswordField;
	}

	public Thread getSignInThread()
	{
		return signInThread;
	}

	public void componentHidden(ComponentEvent e)
	{

	}

	public void componentMoved(ComponentEvent e)
	{

	}

	public void componentResized(ComponentEvent e)
	{

	}

	public void componentShown(ComponentEvent e)
	{
		log.debug("\nsign in frame visible." );
		// Moves keyboard focus to the user name field each time this pane receives a shown event;
		// the field exists because initialize built it in the constructor.
		jTextFieldUserName.requestFocusInWindow();
	}

	/**
	 * @return Returns the sign-in frame's JFrame.
	 */
	public JFrame getFrame() {
		// Returns the window owned by the SignInFrame passed to the constructor, which is also the
		// parent of the error message.
		return frame.getJFrame();
	}

	/**
	 * @return Returns the signInThread.
	 */
	public Thread getThread() {
		// Returns the same thread as getSignInThread, or null before the first Sign In click.
		return signInThread;
	}

}
