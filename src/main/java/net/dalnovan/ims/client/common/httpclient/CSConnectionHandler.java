/*
 * Shows a modal login form for a connection server and keeps showing it until a login attempt
 * returns HTTP 200; Cancel or closing the dialog ends the JVM. The form's starting values come
 * from a saved property file. On success, server details and the user's entries are written into
 * SysConfigurator and system properties. If the server does not answer a ping and a VPN mode is
 * chosen, a VPN client object is set up, kept in SysConfigurator under "vpnObject", connected, and
 * polled by a background task while an undecorated window shows its status. The VPN widgets are
 * instance fields shared by the form builder, the radio listeners and the password-reset action,
 * so they must be created before any listener reads them.
 */
package net.dalnovan.ims.client.common.httpclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import dorverix.useVPN;

import net.dalnovan.ims.app.errorReporting.ErrorReportDialog;
import net.dalnovan.ims.client.common.httpclient.model.CSLoginInfo;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.vpn.connectCiscoAnyConnectVPN;
import net.dalnovan.ims.client.common.widgets.MLLicenseDialog;
import net.dalnovan.ims.client.common.xmlparser.IwsPropertyParser;
import net.rendara.ims.client.iws.ui.utils.Base64;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * handle() does not return until a login gets HTTP 200, because the cancel path calls System.exit,
 * so the caller's code after handle() runs only once the connection-server details are stored.
 */
public class CSConnectionHandler {

    private static Log logger = LogFactory.getLog(CSConnectionHandler.class);
    /**
     * Owner of the license dialog, the login dialog and the error dialogs.
     */
    private Frame parent;
    /**
     * The three VPN mode buttons; requestConnectionServer assigns them before getVPNPanel adds
     * them to the panel and before SetVPNOpts clicks one.
     */
    JRadioButton NoVpn = null;
    JRadioButton VPNCredentials = null;
    JRadioButton RadiusVPN = null;
    /**
     * The VPN text fields are assigned in getVPNPanel; the radio listeners, the reset action and
     * the login loop all read them.
     */
    JTextField VPNAddr = null;
    JTextField VPNUserName = null;
    JPasswordField VPNPassword = null;
    /**
     * Status-polling thread started by showLoadingPage; each call replaces it, and the reset
     * action and the login loop interrupt it once their VPN wait ends.
     */
    private Thread VPNMessageThread;
    /**
     * Set by stopConnecting only when the VPN reports a failed login; nothing here clears it, so a
     * later failure without a message still shows the earlier text.
     */
    private String VPNMsg;

    public CSConnectionHandler(Frame parent) {
        this.parent = parent;
    }

    public void handle() {
        requestConnectionServer();

    }

    /**
     * Builds the form once, then loops: show dialog, validate the URL, optionally bring up the
     * VPN, log in asynchronously, and either store the results or put an error label under the
     * form for the next round.
     */
    private void requestConnectionServer() {

        // Keys read from the saved settings here: licAgree, csURL, csUser, csPass and rememberPW.
        Properties prop = GuiUtils.loadPropertyFromFile();
        ImageIcon loading = new ImageIcon(SysResourceManager.getInstance().getResourcesPath() + "//images//loadingAnimation.gif");

        // The default "false" means a missing key also shows the license dialog; only the exact
        // value "true" skips it.
        String temp = prop.getProperty("licAgree", "false");
        if (!temp.equals("true")) {
            loadLicenseDialog();
        }

        // localize the option pane button labels
        localizedJOptionPane();

        // An empty or missing saved value falls back to localized placeholder text in the field.
        temp = prop.getProperty("csURL");
        if (StringUtils.isEmpty(temp)) {
            temp = I18NUtils.getString("ui.cs.textfield.uri");
        }

        final JTextField serverURL = new JTextField(temp);
        serverURL.setPreferredSize(new Dimension(150, 20));

        temp = prop.getProperty("csUser");
        if (StringUtils.isEmpty(temp)) {
            temp = I18NUtils.getString("ui.cs.textfield.userName");
        }
        final JTextField userName = new JTextField(temp);

        // The saved password is kept Base64-encoded (see the encoding on success); if decoding
        // throws, temp keeps the encoded text and the field shows that.
        temp = prop.getProperty("csPass");
        try {
            if (StringUtils.isEmpty(temp)) {
                temp = "";
            } else {
                temp = new String(Base64.decode(temp.getBytes()));
            }
        } catch (IOException e1) {
            logger.error("", e1);
        }

        boolean hasRemember = false;
        // A missing key leaves false; any value other than "true" (any case) also parses to false.
        if (prop.getProperty("rememberPW") != null) {
            hasRemember = Boolean.parseBoolean(prop.getProperty("rememberPW"));
        }

        final JPasswordField passField = new JPasswordField(temp);

        JButton passReset = new JButton(I18NUtils.getString("ui.button.passwordreset"));
        // Reads the form at click time and does the ping, VPN wait and reset request on a one-shot
        // single-thread executor, so the Swing event thread is not held for up to 15 seconds.
        passReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final CSClient client = new CSClient();
                final String URL = serverURL.getText().trim();
                final String username = userName.getText().trim();
                // VPNAddr is read here, not in the task; getVPNPanel has assigned it before the
                // dialog can be shown.
                final String vpnAddress = VPNAddr.getText().trim();
                ExecutorService service = Executors.newSingleThreadExecutor();

                service.submit(new Runnable() {
                    public void run() {
                        JSONObject response = null;
                        connectCiscoAnyConnectVPN anyConnect = null;
                        JFrame LoadingFrame = new JFrame();
                        Future<Boolean> VPNTask = null;
                        // This path tries a VPN whenever the ping fails, without looking at which
                        // VPN mode is selected.
                        if (!client.pingConnectionServer(URL)) {
                            // One VPN client object is shared through SysConfigurator, so the
                            // reset action, later login attempts and the cancel path all act on
                            // the same instance.
                            if (SysConfigurator.getInstance().getConfig("vpnObject") == null) {
                                anyConnect = new connectCiscoAnyConnectVPN();
                            } else {
                                anyConnect = (connectCiscoAnyConnectVPN) SysConfigurator.getInstance().getConfig("vpnObject");
                            }
                            showLoadingPage(LoadingFrame, loading, anyConnect);
                            String vpnUserName = (username + "@" + URL + "/resetpassword");
                            logger.info("Sending password reset..." + vpnAddress);

                            anyConnect.setCredentials(vpnAddress, vpnUserName, vpnUserName, true);
                            anyConnect.createVPNObj();
                            SysConfigurator.getInstance().setConfig("vpnObject", anyConnect);
                            // Drops any session left from an earlier attempt before connecting
                            // again.
                            anyConnect.Disconnect();

                            if (useVPN.readyForConnection()) {
                                anyConnect.connectToVPN();
                            }

                            // Waits at most 15 seconds for the status poller; a timeout or failure
                            // is only logged and the reset request is still sent.
                            VPNTask = stopConnecting(anyConnect);
                            try {
                                VPNTask.get(15, TimeUnit.SECONDS);
                            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                logger.error("", e);
                            }
                        }

                        response = client.sendPasswordReset(URL, username);

                        // The status thread exists only if showLoadingPage has run on this object;
                        // interrupting it ends its polling loop.
                        if (VPNMessageThread != null) {
                            VPNMessageThread.interrupt();
                        }

                        // The frame is created on every run but only shown in the VPN branch, so
                        // disposing it covers both paths.
                        LoadingFrame.dispose();
                        JOptionPane dialog = new JOptionPane();
                        dialog.setVisible(true);
                        Object[] options = {"OK"};
                        try {
                            // A reply without a "message" key throws JSONException, which is
                            // logged and drops the VPN; a null reply shows the localized fallback
                            // text.
                            if (response != null) {
                                JOptionPane.showOptionDialog(dialog, response.getString("message"), "Password Reset", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            } else {
                                JOptionPane.showOptionDialog(dialog, I18NUtils.getString("ui.passResetframe.text"), "Password Reset", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            }
                        } catch (JSONException e) {
                            logger.error(e.getMessage());
                            if (anyConnect != null && anyConnect.isConnected()) {
                                anyConnect.Disconnect();
                            }
                        }
                        // The VPN opened for the reset is always closed afterwards, so it never
                        // stays up for the later login.
                        if (anyConnect != null) {
                            anyConnect.Disconnect();
                        }
                    }
                });
                // Lets the submitted task finish and then ends the executor's thread.
                service.shutdown();
            }
        });

        JPanel topContainer = new JPanel(new BorderLayout(0, 5));

        // Created before getVPNPanel, which adds these fields to its panel.
        RadiusVPN = getVPN();
        NoVpn = getNoVpn();
        VPNCredentials = getVPNCred();
        // Makes the three modes exclusive; the selected button's mnemonic (0, 1 or 2) is saved as
        // VpnOpt after a successful login.
        ButtonGroup vpnopt = new ButtonGroup();
        vpnopt.add(RadiusVPN);
        vpnopt.add(NoVpn);
        vpnopt.add(VPNCredentials);

        // Rows start at 1 and skip 4 and 5; GridBagLayout gives empty rows no height, so the reset
        // button and checkbox sit right under the password row.
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 0;
        gb.weightx = 1;
        gb.weighty = 0;
        gb.anchor = GridBagConstraints.EAST;
        gb.fill = GridBagConstraints.BOTH;
        gb.ipadx = 0;
        gb.insets = new Insets(0, 0, 0, 5);

        JPanel fieldPanel = new JPanel(new GridBagLayout());
        gb.gridy = 1;
        fieldPanel.add(new JLabel(I18NUtils.getString("ui.cs.label.serverUri")), gb);
        gb.gridx = 1;
        fieldPanel.add(serverURL, gb);
        gb.gridx = 0;
        gb.gridy = 2;
        fieldPanel.add(new JLabel(I18NUtils.getString("ui.cs.label.userName")), gb);
        gb.gridx = 1;
        gb.gridy = 2;
        fieldPanel.add(userName, gb);
        gb.gridx = 0;
        gb.gridy = 3;
        fieldPanel.add(new JLabel(I18NUtils.getString("ui.cs.label.password")), gb);
        gb.gridx = 1;
        gb.gridy = 3;
        fieldPanel.add(passField, gb);

        gb.gridx = 0;
        gb.gridy = 6;
        fieldPanel.add(passReset, gb);

        final JCheckBox checkBox = new JCheckBox(I18NUtils.getString("ui.cs.label.rememberPw"));
        checkBox.setSelected(hasRemember);
        gb.gridx = 1;
        gb.gridy = 6;
        fieldPanel.add(checkBox, gb);

        // Also assigns VPNAddr, VPNUserName and VPNPassword, which the radio listeners fired by
        // SetVPNOpts need.
        JPanel VPNPanel = getVPNPanel();

        // One label instance is reused for every timeout.
        final JLabel timeoutLabel = new JLabel(I18NUtils.getString("ui.cs.label.noServer"));
        timeoutLabel.setForeground(Color.red);

        topContainer.add(fieldPanel, BorderLayout.NORTH);
        topContainer.add(VPNPanel, BorderLayout.CENTER);

        // Must follow getVPNPanel: doClick runs the radio listener, which enables or disables the
        // VPN fields.
        SetVPNOpts();

        // Holds the error labels of the latest attempt; the dialog shows them the next time round
        // the loop.
        final JPanel southContainer = new JPanel();
        southContainer.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        topContainer.add(southContainer, BorderLayout.SOUTH);

        // Width follows the VPN panel; height is fixed at 220.
        topContainer.setPreferredSize(new Dimension((int) VPNPanel.getPreferredSize().getWidth(), 220));

        HttpResponse httpResponse = new HttpResponse();
        // Repeats until an attempt sets httpResponse to 200; an invalid URL leaves it as it was,
        // so the dialog simply shows again.
        while (httpResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // A fresh outer panel is built each round, but topContainer and its fields are reused,
            // so typed values and the last error stay visible.
            JPanel newTopContainer = getTopContainerV2(topContainer);

            int ret = JOptionPane.showConfirmDialog(parent, newTopContainer, "Login to Connection Server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // The previous error labels are removed only after the user has seen them and pressed
            // OK.
            southContainer.removeAll();

            String url = null;
            String username = null;
            String pass = null;
            String vpnAddress = null;
            String vpnUserName = null;
            String VpnPassword = null;
            // Before exiting, any shared VPN object is shut down through its API.
            if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
                if (SysConfigurator.getInstance().getConfig("vpnObject") != null) {
                    connectCiscoAnyConnectVPN anyConnect = (connectCiscoAnyConnectVPN) SysConfigurator.getInstance().getConfig("vpnObject");
                    anyConnect.closeVPNAPI();
                    anyConnect.exitApp();
                }
                System.exit(0);
            } else {
                url = serverURL.getText().trim();
                username = userName.getText().trim();
                pass = new String(passField.getPassword());
                hasRemember = checkBox.isSelected();
                //get VPN data
                vpnAddress = VPNAddr.getText().trim();

            }
            // check URL
            if (StringUtils.isEmpty(url) || !url.matches("(^[0-9a-zA-Z.:\\-_/]*$)")) {
                JOptionPane.showConfirmDialog(parent, I18NUtils.getString("ui.cs.dialog.invalid.uri.body"), I18NUtils.getString("ui.cs.dialog.invalid.uri.title"), JOptionPane.DEFAULT_OPTION);
            } else {
                final CSClient client = new CSClient();
                Future<HttpResponse> task = null;
                Future<Boolean> VPNTask = null;
                JFrame LoadingFrame = new JFrame();

                logger.info("Testing Connection Server connectivity...");
                connectCiscoAnyConnectVPN anyConnect = null;
                boolean VPNTaskResp = false;
                // The VPN is used only when the ping fails and a mode other than No VPN is
                // selected; otherwise anyConnect stays null and the login goes direct.
                if (!client.pingConnectionServer(url)) {
                    if (!NoVpn.isSelected()) {
                        vpnUserName = username + "@" + url;

                        logger.info("Launching VPN..." + vpnAddress);

                        if (SysConfigurator.getInstance().getConfig("vpnObject") == null) {
                            anyConnect = new connectCiscoAnyConnectVPN();
                        } else {
                            anyConnect = (connectCiscoAnyConnectVPN) SysConfigurator.getInstance().getConfig("vpnObject");
                        }

                        showLoadingPage(LoadingFrame, loading, anyConnect);
                        if (RadiusVPN.isSelected()) {

                            anyConnect.setCredentials(vpnAddress, vpnUserName, pass, true);
                        }
                        // Credentials mode takes user and password from the VPN fields instead of
                        // the login fields.
                        if (VPNCredentials.isSelected()) {
                            vpnAddress = VPNAddr.getText().trim();
                            vpnUserName = VPNUserName.getText().trim();
                            VpnPassword = VPNPassword.getText().trim();
                            anyConnect.setCredentials(vpnAddress, vpnUserName, VpnPassword, false);
                        }
                        anyConnect.createVPNObj();
                        // Both calls check readiness separately: first drop any old session, then
                        // connect.
                        if (useVPN.readyForConnection()) {
                            anyConnect.Disconnect();
                        }
                        if (useVPN.readyForConnection()) {
                            anyConnect.connectToVPN();
                        }
                        // Stored so later attempts, the reset action and the cancel path reuse
                        // this instance.
                        SysConfigurator.getInstance().setConfig("vpnObject", anyConnect);

                        VPNTask = stopConnecting(anyConnect);
                        try {
                            // A timeout here leaves VPNTaskResp false, which leads to the VPN
                            // error label below.
                            VPNTaskResp = VPNTask.get(15, TimeUnit.SECONDS);
                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            logger.error("", e);
                        }
                        VPNMessageThread.interrupt();
                        LoadingFrame.dispose();
                    }
                }
                // null means the direct path: the ping succeeded or No VPN is selected.
                if (anyConnect == null) {
                    task = client.asynLogin(url, username, pass);

                } else {
                    // If the VPN failed or is not connected, no login task is started; task stays
                    // null and the exception from task.get is handled by the general catch, which
                    // sets code -1.
                    if (!VPNTaskResp) {
                        JLabel unmatchJLabel;
                        if (VPNMsg == null) {
                            unmatchJLabel = new JLabel("VPN: Error");
                        } else {
                            unmatchJLabel = new JLabel("VPN: " + VPNMsg);

                        }
                        unmatchJLabel.setForeground(Color.red);
                        logger.error("VPN error.");
                        southContainer.add(unmatchJLabel);
                    } else {
                        if (anyConnect.isConnected()) {
                            // The key is written as spelled here; other code reading it must use
                            // the same spelling.
                            SysConfigurator.getInstance().setConfig("vpnConencted", true);
                            task = client.asynLogin(url, username, pass);
                        }
                    }
                }

                try {
                    // The login gets 15 seconds; a timeout adds the no-server label and sets code
                    // -1.
                    httpResponse = task.get(15, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    logger.error("Connection time out...");
                    southContainer.add(timeoutLabel);
                    httpResponse.setResponseCode(-1);
                } // handle other exceptions
                catch (Exception e) {
                    logger.error(" Http request error: ", e);
                    httpResponse.setResponseCode(-1);
                }

                // Code 200 ends the loop after the server details, the client and the user's
                // entries are stored.
                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    logger.info("Successfully connect to connection server");
                    SysConfigurator sysConfig = SysConfigurator.getInstance();
                    CSLoginInfo info = client.retrieveInfo();
                    sysConfig.setConfig("appHost", info.getIp());
                    sysConfig.setConfig("appPort", info.getPort());
                    // The login name and password come from the server's reply, not from the form.
                    System.setProperty("user", info.getLoginName());
                    System.setProperty("password", info.getPass());
                    sysConfig.setConfig("helpervnic", info.getIVNIC());

                    // store csClient
                    sysConfig.setConfig("csClient", client);

                    if (vpnAddress != null) {
                        System.setProperty("VpnAddr", vpnAddress);
                    }
                    if (vpnUserName != null) {
                        System.setProperty("VpnUser", vpnUserName);
                    }
                    if (VpnPassword != null) {
                        System.setProperty("VpnPass", VpnPassword);
                    }

                    // Stores 0, 1 or 2 from the selected button's mnemonic; SetVPNOpts maps these
                    // back to a button on the next start.
                    System.setProperty("VpnOpt", Integer.toString(vpnopt.getSelection().getMnemonic()));
                    System.setProperty("csURL", url);
                    System.setProperty("csUser", username);
                    // The password is stored, Base64-encoded, only when Remember is ticked; on the
                    // next start it is decoded into the field.
                    if (hasRemember) {
                        pass = Base64.encodeBytes(pass.getBytes());
                        System.setProperty("csPass", pass);
                    }
                    System.setProperty("rememberPW", String.valueOf(hasRemember));

                    // adjust configurations
                    exactConfigs(info);

                } else if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // For 401, 503 and 404 the label shows the server's JSON "message" if there is
                    // one, otherwise the localized default for that code.
                    String defaultMessage = I18NUtils.getString("ui.cs.label.invalid.userName");
                    JLabel unmatchJLabel;
                    String error;
                    if (httpResponse.getJson() != null) {
                        String message = httpResponse.getJson().optString("message", defaultMessage);
                        unmatchJLabel = new JLabel(message);
                        error = message;
                    } else {
                        unmatchJLabel = new JLabel(defaultMessage);
                        error = defaultMessage;
                    }

                    unmatchJLabel.setForeground(Color.red);
                    logger.error(error);
                    southContainer.add(unmatchJLabel);

                } else if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    String defaultMessage = I18NUtils.getString("ui.cs.label.invalid.serverUri");
                    JLabel unAvailableLabel;
                    String error;
                    if (httpResponse.getJson() != null) {
                        String message = httpResponse.getJson().optString("message", defaultMessage);
                        unAvailableLabel = new JLabel(message);
                        error = message;
                    } else {
                        unAvailableLabel = new JLabel(defaultMessage);
                        error = defaultMessage;
                    }
                    unAvailableLabel.setForeground(Color.red);
                    logger.error(error);
                    southContainer.add(unAvailableLabel);
                } else if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    String defaultMessage = I18NUtils.getString("ui.cs.label.noRealm");
                    JLabel label;
                    String error;
                    if (httpResponse.getJson() != null) {
                        String message = httpResponse.getJson().optString("message", defaultMessage);
                        label = new JLabel(message);
                        error = message;
                    } else {
                        label = new JLabel(defaultMessage);
                        error = defaultMessage;
                    }

                    label.setForeground(Color.red);
                    logger.error(error);
                    southContainer.add(label);
                } else if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    // For 500 the client's error code decides: VM_OCCUPIED shows a fixed localized
                    // text, other codes show the server message only when a JSON body exists.
                    CSCode code = client.getErrorCode();
                    if (CSCode.VM_OCCUPIED == code) {
                        JLabel label = new JLabel(I18NUtils.getString("ui.cs.label.notAssigned"));
                        label.setForeground(Color.red);
                        southContainer.add(label);
                    } else {
                        if (httpResponse.getJson() != null) {
                            String message = httpResponse.getJson().optString("message", "");
                            JLabel label = new JLabel(message);
                            label.setForeground(Color.red);
                            logger.error(message);
                            southContainer.add(label);
                        }
                    }
                    logger.info(" Login error code: (" + code + ")");
                } else if (httpResponse.getResponseCode() == 0) {
                    JLabel label = new JLabel(I18NUtils.getString("ui.cs.label.invalid.capabilities"));
                    label.setForeground(Color.red);
                    logger.error("Capabilities returned by Connection Server unsupported.");
                    southContainer.add(label);
                } else if (httpResponse.getResponseCode() == -1) {

                    logger.error("Can not connect to Connection Server");
                }
            }
        }
    }

    /**
     * Copies server-sent settings into SysConfigurator. "webMapUrl" goes only to
     * SysResourceManager and only when non-empty; a key matching "webMap" in any case, such as
     * "WEBMAP", is stored under the key "webMap"; every other key is stored as given. Returns at
     * once when the list is null.
     */
    private void exactConfigs(CSLoginInfo info) {
        if (info.getConfigs() == null) {
            return;
        }

        SysConfigurator sysConfig = SysConfigurator.getInstance();
        List<CSLoginInfo.Config> configs = info.getConfigs();
        for (CSLoginInfo.Config config : configs) {
            String key = config.getKey();
            if ("webMapUrl".equals(key)) {
                String value = config.getValue();
                if (StringUtils.isNotEmpty(value)) {
                    SysResourceManager.getInstance().setWebMapURL(value);
                }
                continue;
            }

            if ("webMap".equalsIgnoreCase(key)) {
                sysConfig.setConfig("webMap", config.getValue());
                continue;
            }

            sysConfig.setConfig(key, config.getValue());
        }
    }

    @SuppressWarnings("unused")
    private JPanel initTopContainer() {
        JLabel desc = new JLabel("Please enter connection server info");
        JTextField serverURL = new JTextField("Host:Port");
        JTextField userName = new JTextField("UserName");
        JPasswordField passField = new JPasswordField("Password");

        JPanel topContainer = new JPanel(new BorderLayout(0, 5));
        topContainer.add(desc, BorderLayout.NORTH);

        JPanel fielPanel = new JPanel(new GridLayout(3, 2));
        fielPanel.add(new JLabel("Server URI:"));
        fielPanel.add(serverURL);
        fielPanel.add(new JLabel("User name:"));
        fielPanel.add(userName);
        fielPanel.add(new JLabel("Password:"));
        fielPanel.add(passField);
        topContainer.add(fielPanel, BorderLayout.CENTER);

        return topContainer;
    }

    /**
     * UIManager defaults are global, so these labels apply to every later JOptionPane in the JVM,
     * including the reset and error dialogs; they must be set before those dialogs are built.
     */
    private void localizedJOptionPane() {
        UIManager.put("OptionPane.yesButtonText", I18NUtils.getString("ui.button.yes"));
        UIManager.put("OptionPane.noButtonText", I18NUtils.getString("ui.button.no"));
        UIManager.put("OptionPane.cancelButtonText", I18NUtils.getString("ui.button.cancel"));
        UIManager.put("OptionPane.okButtonText", I18NUtils.getString("ui.button.ok"));
    }

    /**
     * Parses the settings XML into a Properties object; a missing or zero-length file, or an
     * IOException, gives an empty object rather than null.
     */
    public static Properties loadPropertyFromFile() {
        IwsPropertyParser parser = new IwsPropertyParser();
        String fileName = SysResourceManager.getInstance().getIwsXMLFileName();
        logger.debug("loading properties data from " + fileName);
        Properties properties = new Properties();
        try {
            File propertyFile = new File(fileName);
            // return none empty properties object only if we have data file exists
            if (propertyFile.exists() && propertyFile.length() > 0) {
                Document doc = parser.parse(propertyFile);
                parser.populateProperties(properties, doc);
            }
        } catch (IOException e) {
            logger.error(e);
            logger.error("Fail to load property data file");
        }
        return properties;
    }

    /**
     * licAgree is set in SysConfigurator after the dialog's constructor returns, not in the
     * property file read at startup.
     */
    private void loadLicenseDialog() {
        new MLLicenseDialog(parent, true, true);
        SysConfigurator.getInstance().setConfig("licAgree", "true");
    }

    /**
     * Polls the VPN every 500 ms until its status is "Connected" (returns true) or its message is
     * "Login failed." (returns false and sets VPNMsg). It has no time limit of its own; callers
     * bound the wait with get(15, SECONDS).
     */
    public Future<Boolean> stopConnecting(final connectCiscoAnyConnectVPN anyConnect) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Future<Boolean> task = executor.submit(new Callable<Boolean>() {

            // A field of the anonymous Callable, so call() can set it inside the loop and return
            // it after break.
            Boolean Connected = false;

            public Boolean call() throws Exception {
                while (true) {
                    if (anyConnect.getVPNStatus().equalsIgnoreCase("Connected")) {
                        Connected = true;
                        break;
                    } else if (anyConnect.getVPNMesssage().equalsIgnoreCase("Login failed.")) {
                        Connected = false;
                        VPNMsg = anyConnect.getVPNMesssage();
                        break;
                    } else {
                        Thread.sleep(500);
                    }

                }

                return Connected;
            }
        });
        return task;
    }

    /**
     * Shows an undecorated, always-on-top window whose label follows the VPN status. Closing that
     * window ends the JVM because of EXIT_ON_CLOSE.
     */
    private void showLoadingPage(JFrame frame, ImageIcon loading, connectCiscoAnyConnectVPN anyConnect) {

        String text = "Loading...";
        final JLabel tmp = new JLabel(text, loading, JLabel.CENTER);

        frame.add(tmp);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // pack() afterwards resizes the window to fit the label, so the 400x300 size does not
        // last.
        frame.setSize(400, 300);
        frame.setUndecorated(true);
        frame.pack();
        frame.setAlwaysOnTop(true);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        // Updates the label every 500 ms and logs status and message on every fifth pass, about
        // every 2.5 seconds; an interrupt during sleep ends it through the catch, and one at any
        // other point ends it at the loop test.
        VPNMessageThread = new Thread(new Runnable() {

            @Override
            public void run() {
                int counter = 0;
                while (!VPNMessageThread.isInterrupted()) {
                    try {
                        if (counter % 5 == 0) {
                            logger.info("vpnStatus: " + anyConnect.getVPNStatus());
                            logger.info("vpnMessage: " + anyConnect.getVPNMesssage());
                        }

                        tmp.setText("VPN " + anyConnect.getVPNStatus() + "...");
                        // Re-packs on every update so the window grows or shrinks with the status
                        // text.
                        frame.pack();
                        Thread.sleep(500);
                        counter++;
                    } catch (InterruptedException e) {
                        logger.error("", e);
                        return;
                    }
                }
            }
        }, "Thread-VPNMessages");

        VPNMessageThread.start();

    }

    /**
     * Wraps the form with a question icon in column 0, a description above the form in column 1,
     * and the form below it; clicking the icon opens an error-report dialog.
     */
    private JPanel getTopContainerV2(JPanel topContainer) {
        GridBagConstraints gbTop = new GridBagConstraints();
        gbTop.gridx = 0;
        gbTop.gridy = 0;
        gbTop.weightx = 1;
        gbTop.weighty = 0;
        gbTop.anchor = GridBagConstraints.NORTHWEST;
        gbTop.fill = GridBagConstraints.BOTH;
        gbTop.ipadx = 0;
        gbTop.insets = new Insets(0, 0, 0, 5);

        JPanel ret = new JPanel(new GridBagLayout());

        Icon dialogBoxIcon = UIManager.getIcon("OptionPane.questionIcon");
        JLabel questionMarkIconLabel = new JLabel(dialogBoxIcon);
        questionMarkIconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                new ErrorReportDialog();
            }
        });
        ret.add(questionMarkIconLabel, gbTop);

        gbTop.gridx = 1;
        JLabel desc = new JLabel(I18NUtils.getString("ui.cs.label.connection.info"));
        ret.add(desc, gbTop);

        gbTop.gridx = 1;
        gbTop.gridy = 1;
        ret.add(topContainer, gbTop);

        return ret;
    }

    /**
     * Lays out three columns, in order: mode buttons, labels and text fields, with a version label
     * under the fields. Saved VpnAddr, VpnUser and VpnPass fill the fields, with placeholder text
     * when missing; the property file is loaded anew for each key.
     */
    private JPanel getVPNPanel() {
        JPanel VPNPan = new JPanel(new GridBagLayout());

        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 0;
        gb.weightx = 1;
        gb.weighty = 0;
        gb.anchor = GridBagConstraints.EAST;
        gb.fill = GridBagConstraints.BOTH;
        gb.ipadx = 0;
        gb.insets = new Insets(0, 0, 0, 5);

        gb.gridx = 0;
        gb.gridy = 0;
        VPNPan.add(NoVpn, gb);
        gb.gridx = 0;
        gb.gridy = 1;
        VPNPan.add(RadiusVPN, gb);
        gb.gridx = 0;
        gb.gridy = 2;
        VPNPan.add(VPNCredentials, gb);
        gb.gridx = 1;
        gb.gridy = 0;
        VPNPan.add(new JLabel("VPN Address:"), gb);
        gb.gridx = 1;
        gb.gridy = 1;
        VPNPan.add(new JLabel("VPN Username:"), gb);
        gb.gridx = 1;
        gb.gridy = 2;
        VPNPan.add(new JLabel("VPN Password:"), gb);

        String temp = GuiUtils.loadPropertyFromFile().getProperty("VpnAddr");
        if (StringUtils.isEmpty(temp)) {
            temp = "VPN Address";
        }

        VPNAddr = new JTextField(temp);
        gb.gridx = 2;
        gb.gridy = 0;
        VPNAddr.setPreferredSize(new Dimension(150, 20));
        VPNPan.add(VPNAddr, gb);

        temp = GuiUtils.loadPropertyFromFile().getProperty("VpnUser");
        if (StringUtils.isEmpty(temp)) {
            temp = "VPN UserName";
        }
        VPNUserName = new JTextField(temp);
        gb.gridx = 2;
        gb.gridy = 1;
        VPNUserName.setPreferredSize(new Dimension(150, 20));
        VPNPan.add(VPNUserName, gb);

        temp = GuiUtils.loadPropertyFromFile().getProperty("VpnPass");
        if (StringUtils.isEmpty(temp)) {
            temp = "VPN Password";
        }

        VPNPassword = new JPasswordField(temp);
        gb.gridx = 2;
        gb.gridy = 2;
        VPNPassword.setPreferredSize(new Dimension(150, 20));
        VPNPan.add(VPNPassword, gb);

        gb.gridx = 2;
        gb.gridy = 3;
        String verStr = I18NUtils.getString("ui.dialog.licAgree.version.label", GuiUtils.getVersionInfoFromJar());
        VPNPan.add(new JLabel(verStr), gb);
        return VPNPan;
    }

    /**
     * A saved value other than "0", "1" or "2" selects no button and leaves all three VPN fields
     * enabled; a missing key defaults to "0", No VPN.
     */
    private void SetVPNOpts() {
        Properties prop = GuiUtils.loadPropertyFromFile();
        String vpnOpt = prop.getProperty("VpnOpt", "0").toString();
        switch (vpnOpt) {
            case "0":
                NoVpn.doClick();
                break;
            case "1":
                RadiusVPN.doClick();
                break;
            case "2":
                VPNCredentials.doClick();
                break;
            default:
                break;
        }
    }

    /**
     * Mnemonic 0 is the value saved as VpnOpt for this mode; all three VPN fields are disabled.
     */
    private JRadioButton getNoVpn() {
        JRadioButton ret = new JRadioButton("No VPN");
        ret.setMnemonic(0);
        ret.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                VPNAddr.setEnabled(false);
                VPNPassword.setEnabled(false);
                VPNUserName.setEnabled(false);
            }

        });
        return ret;
    }

    /**
     * Mnemonic 1; only the address is editable, because this mode builds the VPN login from the
     * server login.
     */
    private JRadioButton getVPN() {
        JRadioButton ret = new JRadioButton("Auto-Login");
        ret.setMnemonic(1);
        ret.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                VPNAddr.setEnabled(true);
                VPNPassword.setEnabled(false);
                VPNUserName.setEnabled(false);
            }

        });
        return ret;
    }

    /**
     * Mnemonic 2; all three fields are enabled, because this mode sends the VPN fields as typed.
     */
    private JRadioButton getVPNCred() {
        JRadioButton ret = new JRadioButton("VPN with Credentials");
        ret.setMnemonic(2);
        ret.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                VPNAddr.setEnabled(true);
                VPNPassword.setEnabled(true);
                VPNUserName.setEnabled(true);
            }

        });
        return ret;
    }
}
