/*
 * Bridges a line-based text protocol on a TCP socket with the client's internal event queue, in
 * both directions. The run loop calls connectToApp until a socket is open, then reads one line at
 * a time, splits it on whitespace and hands the tokens to processAppEvent. That method picks a
 * handler by the second token, and the handler builds an SrnEvent and passes it to queueEvent,
 * which puts it on the EventService. Going the other way, putEvent picks a formatter by event
 * type; the formatter appends arguments to a command prefix and sendAppEvent writes the line
 * ending in CRLF. The socket, reader, writer and connectedToApp flag are shared by both paths, and
 * while the flag is false, outgoing commands are dropped without error.
 */
package net.rendara.ims.common.events;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.iws.app.FilesAvailable;
import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.integration.ImsServer;
import net.rendara.ims.client.iws.ui.constants.AbstractActionState;
import net.rendara.ims.client.iws.ui.constants.ActionState;
import net.rendara.ims.common.exceptions.IwsException;
import net.rendara.ims.common.services.EventService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**============================================================================
 * This is the entry class for incoming events from the iws application PLUS a service to send
 * events to the iws application.
 */
public class IwsEventService implements Runnable, IwsConstant {

    /**
     * The log channel.
     */
    private static Log log = LogFactory.getLog(IwsEventService.class);

    /**
     * The ims commands
     */
    private static String PTT_ON_COMMAND = "IMSGUI/1.0 PTT_ON ";
    /**
     * Every prefix below except HELLO_APP_NODB ends in a space, so the first argument can be
     * appended straight after it; putEvent copies the chosen prefix into a fresh StringBuffer for
     * each outgoing event.
     */
    private static String PTT_OFF_COMMAND = "IMSGUI/1.0 PTT_OFF ";
    private static String PATCH_ACCEPT_COMMAND = "IMSGUI/1.0 PATCH_ACCEPT ";
    private static String PATCH_LEAVE_COMMAND = "IMSGUI/1.0 PATCH_LEAVE ";
    private static String PATCH_SELECT_COMMAND = "IMSGUI/1.0 PATCH_SELECT ";
    private static String PATCH_ADD_COMMAND = "IMSGUI/1.0 PATCH_ADD ";
    private static String PATCH_ADD_ENDPT_COMMAND = "IMSGUI/1.0 PATCH_ADD_ENDPT ";
    private static String PATCH_DEL_COMMAND = "IMSGUI/1.0 PATCH_DELETE ";
    private static String PATCH_DEL_ENDPT_COMMAND = "IMSGUI/1.0 PATCH_DEL_ENDPT ";
    private static String MESSAGE = "IMSGUI/1.0 MESSAGE ";
    /**
     * A complete command with no trailing space; sendHelloImsEvent writes it unchanged, adding
     * only the line terminator.
     */
    private static String HELLO_APP_NODB = "IMSGUI/1.0 HELLO_APP nodb";
    private static String PATCH_MUTE = "IMSGUI/1.0 PATCH_MUTE ";
    private static String USER_RESPONSE_COMMAND = "IMSGUI/1.0 USER_RESPONSE ";
    private static String FILE_SHARE = "IMSGUI/1.0 FILE_SHARE ";
    private static String FILE_UNSHARE = "IMSGUI/1.0 FILE_UNSHARE ";
    private static String FILE_SHARE_REQ = "IMSGUI/1.0 FILE_SHARE_REQ ";
    private static String FILE_RETRIEVE = "IMSGUI/1.0 FILE_RETRIEVE_REQ ";
    private static String FILE_DWLD_CANCEL_REQ = "IMSGUI/1.0 FILE_DWLD_CANCEL_REQ ";
    private static String FILE_UNSHARE_REQ = "IMSGUI/1.0 FILE_UNSHARE_REQ ";
    private static String PATCH_MOVE_ENDPT_COMMAND = "IMSGUI/1.0 PATCH_MOVE_ENDPT ";
    private static String VIDEO_ON = "IMSGUI/1.0 VIDEO_ON ";
    private static String VIDEO_OFF = "IMSGUI/1.0 VIDEO_OFF ";
    private static String SEND_DTMF = "IMSGUI/1.0 SEND_DTMF ";
    private static String PATCH_EP_INFO_RESP = "IMSGUI/1.0 PATCH_EP_INFO_RESP ";
    private static final String DEVICE_CONTROL = "IMSGUI/1.0 DEVICE_CONTROL ";

    /**
     * This is how many milliseconds we will wait to try to connect to the iws
     * application listening port, if we can't initially connect.
     */
    private static final int CONNECTION_WAIT_TIME = 10000;
    /**
     * The hostname for the iws application we will connect to.
     */
    private String iwsAppHostname;
    /**
     * Used when the appHost system property is absent at construction.
     */
    private static final String DEFAULT_APP_HOSTNAME = "localhost";
    /**
     * The port for the iws application named socket that it listens on for
     * connections and events.
     */
    private int iwsAppPort;
    /**
     * Used when the appPort system property is absent at construction.
     */
    private static final int DEFAULT_APP_PORT = 9001;
    /**
     * The socket & streams for receiving/recording incoming events from the iws
     * application.
     */
    private BufferedReader reader = null;
    /**
     * Written both by sendAppEvent on caller threads and by run's liveness probe; it is replaced
     * on each reconnect.
     */
    private BufferedWriter writer = null;
    private Socket socket = null;
    /**
     * Set true by connectToApp once the streams exist and set false by run after a read or probe
     * failure; sendAppEvent checks it, so putEvent writes nothing while this is false.
     */
    private boolean connectedToApp = false;
    /**
     * Reference to the eventService so we can put new events for IWS agents on
     * the event queue.
     */
    private EventService eventService;

    /**
     * Allows the hostname of the IWS App to be changed after the instance has
     * been constructed.
     *
     * @param iwsAppHostname The iwsAppHostname to set.
     */
    public void setIwsAppHostname(final String iwsAppHostname) {
        // The new value takes effect only at the next connectToApp, since the socket is created
        // there.
        this.iwsAppHostname = iwsAppHostname;
    }

    /**
     * @return Returns the iwsAppHostname.
     */
    public String getIwsAppHostname() {
        return iwsAppHostname;
    }

    /**
     * Allows the port of the IWS App to be changed after the instance has been
     * constructed.
     *
     * @param iwsAppPort The iwsAppPort to set.
     */
    public void setIwsAppPort(final int iwsAppPort) {
        // Like the hostname, this is read only when connectToApp opens the next socket.
        this.iwsAppPort = iwsAppPort;
    }

    /**
     * @return Returns the iwsAppPort.
     */
    public int getIwsAppPort() {
        return iwsAppPort;
    }

    /*
    * Reads the host and port of the iws application from system properties, falling back to defaults.
    */
    public IwsEventService(final EventService eventService) {
        // System.getProperty returns null when the property is unset, which selects the default
        // host.
        this.iwsAppHostname = System.getProperty("appHost");
        if (this.iwsAppHostname == null) {
            log.warn("Property iwsAppHostname is not set. Using " + DEFAULT_APP_HOSTNAME);
            this.iwsAppHostname = DEFAULT_APP_HOSTNAME;
        }

        final String portProperty = System.getProperty("appPort");
        if (portProperty != null) {
            // A non-numeric value throws NumberFormatException out of the constructor; there is no
            // fallback to the default port in that case.
            iwsAppPort = Integer.parseInt(portProperty);
        } else {
            log.warn("Property iwsAppPort is not set. Using " + DEFAULT_APP_PORT + ".");
            this.iwsAppPort = DEFAULT_APP_PORT;
        }

        // This reference is replaced in connectToApp by the proxy from ImsServer, so the argument
        // is used only until the first connection.
        this.eventService = eventService;
    }

    /**
     * Empty constructor; host, port and event service are left unset.
     */
    public IwsEventService() {

    }

    /*
    * Called by the stuff in our package to start this thread
    */
    @Override
    public void run() {
        // These are reassigned for every line read; each line gets its own token list.
        String event = null;
        StringTokenizer tokenizer = null;
        ArrayList<String> tokens = null;

        // This is the thread that connects to the java iws application and waits
        // for messages. If anything happens to the app, we reconnect.

        while (true) {
            // Loop forever, processing incoming events from the IWS Application
            // and also sending outgoing events to the iws application (except
            // that's being done from other threads.
            connectToApp();

            // OK, we're connected, now do our thing.
            try {
                // Blocks until a full line arrives; returns null at end of stream instead of
                // throwing.
                event = reader.readLine();

                if (event != null) {
                    log.info("\nReceived event from core sw app: " + event + "\n");
                    // The default delimiters split on spaces, tabs and line breaks, so "IMSGUI/1.0
                    // PATCH_SELECT p1" gives three tokens: the protocol tag at index 0, the event
                    // name at index 1 and the argument at index 2. Arguments therefore can never
                    // contain spaces.
                    tokenizer = new StringTokenizer(event);
                    tokens = new ArrayList<>();

                    while (tokenizer.hasMoreElements()) {
                        tokens.add(tokenizer.nextToken());
                    }

                    try {
                        // Any failure while handling one line, such as IndexOutOfBoundsException
                        // on a short line or NumberFormatException on a bad number, is logged here
                        // and the connection stays open.
                        processAppEvent(tokens);
                    } catch (final Exception pe) {
                        log.warn("Unable to process event from core sw app: " + event, pe);
                    }
                } else {
                    // Check to see if the app socket is still connected.
                    writer.write("\"");
                    // With no line to read, a single double-quote character is written and flushed
                    // to test the socket; if the peer is gone, the write or flush throws and the
                    // outer catch tears the connection down.
                    writer.flush();
                }
            } catch (final Exception e) {
                // Wait before dropping the connection so that it gets reopened.
                try {
                    try {
                        // Pauses 20 seconds before closing, so a broken link is retried at most
                        // about once per 20 seconds plus connectToApp's delays.
                        Thread.sleep(20000);
                    } catch (final InterruptedException ie) {
                        log.warn(ie);
                    }
                } finally {
                    // Clearing the flag in the finally block makes the next connectToApp call
                    // reconnect, and makes sendAppEvent skip writes, even if the sleep was
                    // interrupted.
                    connectedToApp = false;

                    log.warn("Iws app connection exception: ", e);

                    try {
                        // Closes reader, writer and socket in that order; an IOException from any
                        // of them skips the rest and is printed.
                        reader.close();
                        writer.close();
                        socket.close();

                        // The next connectToApp creates a new socket and streams.
                        socket = null;
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /*
    * Connect to the java iws application listening port ..
    */
    private void connectToApp() {
        // If we are able to connect, we set connectedToApp=true.
        // If we're not able to connect, we'll wait CONNECTION_WAIT_TIME milliseconds
        // and try again. When we do connect, we alert the ims/srn/iws server by
        // putting the HelloIms app on the event queue.

        while (connectedToApp == false) {
            // While ImsServer reports that events are not running, no connection is tried and the
            // loop only sleeps 400 ms per pass.
            if (ImsServer.getInstance().isEventsRunning()) {
                // Only try connecting once the events are started.

                try {
                    // The constructor resolves and connects at once; an unknown host or a refused
                    // connection throws IOException, which leads to the 10-second wait below.
                    socket = new Socket(iwsAppHostname, iwsAppPort);

                    // InputStreamReader and OutputStreamWriter use the platform default charset,
                    // because none is given.
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                    // We are connected
                    connectedToApp = true;
                    // From here on, queueEvent posts to this proxy rather than to the
                    // constructor's argument.
                    eventService = ImsServer.getInstance().getEventServiceProxy();
                    // Throwing IOException sends a null proxy through the same logging and
                    // 10-second wait as a failed connect.
                    if (eventService == null) {
                        log.error("\nImsServer returns a null Event Service proxy");
                        throw new IOException("Null EventServiceProxy from ImsServer");
                    }

                    try {
                        // HelloIms carries this service as its source; when it reaches putEvent,
                        // it is sent as the HELLO_APP_NODB command.
                        eventService.putEvent(new HelloIms(this));
                    } catch (final IwsException e) {
                        log.error(e);
                    }

                    log.info("Connected to IWS app.");

                    try {
                        // invokeAndWait runs the body on the Swing event dispatch thread and
                        // blocks this thread until the frame is visible, so no incoming line is
                        // read before the frame is shown.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                IncidentsFrame.getInstance().setVisible(true);
                                connectedToApp = true;
                            }
                        });
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    } catch (final InvocationTargetException e) {
                        e.printStackTrace();
                    }

                } catch (final IOException e) {
                    log.warn(
                            "IOException trying to connect to the iws app at: " + iwsAppHostname + ":" + iwsAppPort + ". Retrying . . .");
                    try {
                        synchronized (this) {
                            // Waits up to CONNECTION_WAIT_TIME (10 000 ms) on this object's
                            // monitor, which is why the synchronized block is needed; a notify on
                            // this object would end the wait early.
                            wait(CONNECTION_WAIT_TIME);
                        }
                    } catch (final InterruptedException ie) {
                        log.error("IwsAgentImpl got an InterruptedException waiting to connect to iws app.");
                    }
                }
            }

            try {
                // Runs on every pass, so even a successful connect returns only after this 400 ms
                // pause.
                Thread.sleep(400);
            } catch (final InterruptedException e) {
                log.error("", e);
            }
        }
    }

    /*
    * Process incoming events from the iws app, create the correct object and
    * queue it.
    */
    private void processAppEvent(final ArrayList<String> tokens) throws InvalidURIException {
        // Index 1 is the event name, so a line with a single token throws
        // IndexOutOfBoundsException, which run catches. Names are matched without regard to case,
        // so "IMSGUI/1.0 audio_on p e" becomes an AudioOn; names not listed are logged and
        // dropped.
        final String token = tokens.get(1);

        if (token.equalsIgnoreCase("WELCOME_GUI")) {
            sendClientWelcomeEvt(tokens);
        } else if (token.equalsIgnoreCase("AUDIO_ON")) {
            // AUDIO_ON through PATCH_ACCEPTED share one handler that fills in patch and endpoint
            // URIs; only the event object differs.
            sendClientChannelIwsEvent(new AudioOn(this), tokens);
        } else if (token.equalsIgnoreCase("AUDIO_OFF")) {
            sendClientChannelIwsEvent(new AudioOff(this), tokens);
        } else if (token.equalsIgnoreCase("PATCH_INVITE")) {
            sendClientChannelIwsEvent(new PatchInvite(this), tokens);
        } else if (token.equalsIgnoreCase("PATCH_ALERTING")) {
            sendClientChannelIwsEvent(new PatchAlerting(this), tokens);
        } else if (token.equalsIgnoreCase("PATCH_ACCEPTED")) {
            sendClientChannelIwsEvent(new PatchAccepted(this), tokens);
        } else if (token.equalsIgnoreCase("PATCH_LEAVE")) {
            sendClientPatchLeaveEvent(new PatchLeave(this), tokens);
        } else if (token.equalsIgnoreCase("PATCH_ADD")) {
            sendClientPatchAddEvent(tokens);
        } else if (token.equalsIgnoreCase("PATCH_DELETE")) {
            sendClientPatchDeleteEvent(tokens);
        } else if (token.equalsIgnoreCase("PATCH_ADD_ENDPT")) {
            sendClientPatchAddEndPointEvent(tokens);
        } else if (token.equalsIgnoreCase("PATCH_DEL_ENDPT")) {
            sendClientPatchDeleteEndPointEvent(tokens);
        } else if (token.equalsIgnoreCase("PATCH_SELECT")) {
            sendClientPatchSelectEvent(tokens);
        } else if (token.equalsIgnoreCase("MESSAGE")) {
            sendClientPatchMessageIwsEvent(tokens);
        } else if (token.equalsIgnoreCase("ENDPOINT_STATUS")) {
            sendClientEndpointStatusEvt(tokens);
        } else if (token.equalsIgnoreCase("PATCH_MUTE")) {
            sendClientPatchMute(tokens);
        } else if (token.equalsIgnoreCase("USER_MESSAGE")) {
            sendClientUserMessageEvent(tokens);
        } else if (token.equalsIgnoreCase("VIDEO_ON")) {
            sendClientVideoEvent(tokens, true);
        } else if (token.equalsIgnoreCase("VIDEO_OFF")) {
            sendClientVideoEvent(tokens, false);
        } else if (token.equalsIgnoreCase("PATCH_UPDATE_ENDPT")) {
            // PATCH_UPDATE_ENDPT and PATCH_EP_INFO_REQ both take a patch, an endpoint and trailing
            // chan: parameters, but they build different event types.
            sendPatchUpdateEndpointEvent(tokens);

        } else if (token.equalsIgnoreCase("PATCH_EP_INFO_REQ")) {
            sendPatchEndpointInfoEvent(tokens);

        } else if (token.equalsIgnoreCase("FILE_SHARE_RESP")) {
            sendClientFileShareResponse(tokens);
        } else if (token.equalsIgnoreCase("FILE_RETRIEVE_RESP")) {
            sendClientFileRetrieveResponse(tokens);
        } else if (token.equalsIgnoreCase("FILE_AVAILABLE")) {
            sendClientFileAvailable(tokens);
        } else if (token.equalsIgnoreCase("FILE_UNAVAILABLE")) {
            sendClientFileUnavailable(tokens);
        } else if (token.equalsIgnoreCase("FILE_UNSHARE_RESP")) {
            sendClientFileUnshareResponse(tokens);
        } else if (token.equalsIgnoreCase("DEVICE_STATUS")) {
            sendClientDeviceStatus(tokens);
        } else if (token.equalsIgnoreCase("FILE_SHARE")) {
            sendClientFilesAvailableEvent(tokens);
        } else if (token.equalsIgnoreCase("FILE_UNSHARE")) {
            sendClientFileDeletedEvent(tokens);

        } else {
            log.warn("\nReceived unknown or unsupport event from agent : \n" + tokens + "\n");
        }

    }

    /**
     * Send an SrnEvent to the iws client to notify that a patch was removed or dropped on the IWS Application level.
     * If you are a member of the conference and the conference was dropped by the iws App, we need to remove the
     * patch from our patch list as well.
     */
    public void sendClientPatchLeaveEvent(final PatchLeave event, ArrayList<String> tokens) {

        // Token 2 is the patch URI; a line without it throws IndexOutOfBoundsException into run's
        // handler.
        event.setPatchURI(tokens.get(2));
        queueEvent(event);
        // This empties the list that processAppEvent and run also hold; neither reads it after
        // dispatch returns.
        tokens.clear();
        tokens = null;
    }

    /**
     * Send a Welcome SrnEvent to the IWS Client.
     */
    public void sendClientWelcomeEvt(final ArrayList<String> tokens) {
        final Welcome event = new Welcome(this);

        // Token 2 must exist; the optional feature words may follow in any order.
        event.setIwsURI(tokens.get(2));

        // Every token is checked, including the first three, against exact, case-sensitive flag
        // words, and unknown words are ignored; for example "IMSGUI/1.0 WELCOME_GUI u contr files"
        // sets useContr and useFileShare only.
        for (final String token : tokens) {
            if (token.equals("contr")) {
                event.setUseContr(true);

            } else if (token.equals("files")) {
                event.setUseFileShare(true);
            } else if (token.equals("fileclient")) {
                event.setFileClient(true);
            } else if (token.equals("fileserver")) {
                event.setFileServer(true);
            }
        }
        queueEvent(event);
    }

    /**
     * Send an SrnEvent to the iws client to notify that a there was a user message pop up on the IWS Application
     * level.
     */

    public void sendClientUserMessageEvent(final ArrayList<String> tokens) {
        // Tokens 2 to 6 are required in fixed positions: request id, message type, buttons, title
        // and text. Since lines are split on whitespace, title and text are one word each. A
        // shorter line throws IndexOutOfBoundsException, which this catch does not handle, so it
        // reaches run and no event is queued.
        try {
            final UserMessage event = new UserMessage(this);

            final String reqId = tokens.get(2);
            event.setReqId(reqId);

            final String messageType = tokens.get(3);
            event.setMsgType(messageType);

            final String buttons = tokens.get(4);
            event.setButtons(buttons);

            final String title = tokens.get(5);
            event.setTitle(title);

            final String text = tokens.get(6);
            event.setMsgText(text);

            queueEvent(event);

        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the endpoint URI at token 2 and an integer up-status at token 3; a non-numeric
     * status throws NumberFormatException to run before anything is queued.
     */
    public void sendClientEndpointStatusEvt(final ArrayList<String> tokens) {
        final EndPointStatus event = new EndPointStatus(this);

        final String uriString = tokens.get(2);
        event.setUpStatus(Integer.parseInt(tokens.get(3)));

        // We may or may not have an icon_index and security_status value,
        // depending on whether the user is an subscriber for a channel that
        // is currently patched to the endpoint. If this is the case, we should
        // have two more values after the uptime during EndPointStatus notifications.
        try {
            // Icon index and security status are optional. If token 4 exists but token 5 does not,
            // the icon is still set before the IndexOutOfBoundsException below ends the optional
            // part.
            event.setIcon_index(tokens.get(4));
            event.setSecurity_status(Integer.parseInt(tokens.get(5)));
            // Attributes are read only for URIs containing "CHAN" with at least seven tokens.
            // Token 6 is a comma list, so "contr,video" sets controllable and capability "video",
            // and any other word is logged.
            if (uriString.contains("CHAN") && tokens.size() > 6) {
                final String attrParam = tokens.get(6);
                final String[] myTokens = attrParam.split(",");

                for (final String token : myTokens) {
                    if (token.equals("contr")) {
                        event.setControllable(true);
                    } else if (token.equals("phone") ||
                            token.equals("video") ||
                            token.equals("monitor")) {
                        event.setCapability(token);
                    } else {
                        log.warn("Unsupported attributs - " + token);
                    }
                }
            }
        } catch (final IndexOutOfBoundsException ioob) {
            // no big deal during upstatus messages.
            log.info("No icon and/or security info for " + uriString);
        }

        // Set after the try block, so the URI is filled in whether or not the optional fields were
        // present.
        event.setEndPointIwsURI(uriString);

        queueEvent(event);
    }

    /**
     * Token 2 is the patch URI and token 3 the endpoint URI. The declared InvalidURIException
     * passes through processAppEvent to run, which logs it and keeps the connection.
     */
    public void sendClientChannelIwsEvent(final EndPointEvent event, final ArrayList<String> tokens) throws InvalidURIException {

        final String endPtUri = tokens.get(3);
        event.setPatchURI(tokens.get(2));
        event.setEndPointUri(endPtUri);

        queueEvent(event);
    }

    /**
     * Let the IWS Agent know about a patch that we have been added to.
     */
    public void sendClientPatchAddEvent(final ArrayList<String> tokens) {
        final PatchAdd event = new PatchAdd(this);

        final String patchUri = tokens.get(2);
        // The alias is the third slash-separated segment: "a/b/c" splits to [a, b, c] and gives
        // "c", while "/a/b" splits to ["", a, b] and gives "b". A URI with fewer than two slashes
        // throws ArrayIndexOutOfBoundsException into run.
        final String patchAlias = patchUri.split("/")[2];

        event.setPatchAlias(patchAlias);
        event.setPatchURI(patchUri);

        // With no fourth token, setPatchSecure is not called at all, so the event keeps whatever
        // default it was constructed with.
        if (tokens.size() > 3) {
            try {
                // TODO handle possibility of sec:2
                final String secureToken = tokens.get(3);
                // Only the exact token "sec:1" gives 1; "sec:0", "SEC:1" or any other value gives
                // 0.
                final int secure = secureToken.equals("sec:1") ? 1 : 0;
                event.setPatchSecure(secure);
            } catch (final NumberFormatException e) {
                event.setPatchSecure(0);
            }
        }

        queueEvent(event);
    }

    /**
     * Let the IWS Agent know about a patch that we have that has been selected.
     */
    public void sendClientPatchSelectEvent(final ArrayList<String> tokens) {
        final PatchSelect event = new PatchSelect(this);

        event.setPatchURI(tokens.get(2));
        queueEvent(event);
    }

    /**
     * Let the IWS Agent know about a patch that has been muted.
     */
    public void sendClientPatchMute(final ArrayList<String> tokens) {
        final PatchMute event = new PatchMute(this);

        final String patchUri = tokens.get(2);
        final String patchAlias = patchUri.split("/")[2];

        event.setPatchAlias(patchAlias);
        event.setPatchURI(patchUri);

        final String muteTag = tokens.get(3);
        // Token 3 is required; "on" in any case mutes, and every other value, including "off",
        // unmutes.
        if (muteTag.equalsIgnoreCase("on")) {
            event.setMute(true);
        } else {
            event.setMute(false);
        }

        queueEvent(event);
    }

    /**
     * Let the IWS Agent know about a patch that we have been deleted from.
     */

    public void sendClientPatchDeleteEvent(final ArrayList<String> tokens) {
        final PatchDelete event = new PatchDelete(this);

        final String patchUri = tokens.get(2);
        final String patchAlias = patchUri.split("/")[2];

        event.setPatchAlias(patchAlias);
        event.setPatchURI(patchUri);

        queueEvent(event);
    }

    /**
     * Let the IWS Agent know about a channel added to one of our patches.
     */
    public void sendClientPatchAddEndPointEvent(final ArrayList<String> tokens) {
        // Token positions are 2 for the patch URI, 3 for the endpoint URI, 5 for the invite flag,
        // 6 for the icon, 7 for the security status and 8 for attributes; token 4 is not read.
        final PatchAddEndPoint event = new PatchAddEndPoint(this);
        final String patchUri = tokens.get(2);
        final String patchAlias = patchUri.split("/")[2];

        event.setPatchAlias(patchAlias);
        event.setPatchURI(patchUri);

        final String iwsUri = tokens.get(3);
        final String iwsAlias = iwsUri.split("/")[2];

        event.setIwsAlias(iwsAlias);
        event.setIwsURI(iwsUri);

        // Accepted status is set only when token 5 exists: "i" means not yet accepted and any
        // other value means accepted. With fewer than six tokens the status is not set.
        if (tokens.size() >= 6) {
            String flag = tokens.get(5);
            if (flag.equals("i")) {
                event.setAcceptedStatus(false);
            } else {
                event.setAcceptedStatus(true);
            }
            if (tokens.size() > 6) {
                event.setIcon_index(tokens.get(6));
            }
            if (tokens.size() > 7) {
                // A non-numeric security status throws NumberFormatException to run, and the event
                // is then not queued.
                event.setSecurity_status(Integer.parseInt(tokens.get(7)));
            }
        }
        // Uses the same comma list rules as endpoint status, but without the "CHAN" check; for
        // example 9 tokens ending in "phone" set capability "phone".
        if (tokens.size() > 8) {
            final String attrParam = tokens.get(8);
            final String[] myTokens = attrParam.split(",");

            for (final String token : myTokens) {
                if (token.equals("contr")) {
                    event.setControllable(true);
                } else if (token.equals("phone") ||
                        token.equals("video") ||
                        token.equals("monitor")) {
                    event.setCapability(token);
                } else {
                    log.warn("Unsupported attributs - " + token);
                }
            }
        }
        queueEvent(event);
    }

    /**
     * Let the IWS Agent know about a channel deleted from to one of our patches.
     */
    public void sendClientPatchDeleteEndPointEvent(final ArrayList<String> tokens) {
        // Reads only patch and endpoint URIs from tokens 2 and 3, deriving both aliases the same
        // way as for PATCH_ADD_ENDPT.
        final PatchDeleteEndPoint event = new PatchDeleteEndPoint(this);
        final String patchUri = tokens.get(2);
        final String patchAlias = patchUri.split("/")[2];

        event.setPatchAlias(patchAlias);
        event.setPatchURI(patchUri);

        final String iwsUri = tokens.get(3);
        final String iwsAlias = iwsUri.split("/")[2];
        event.setIwsAlias(iwsAlias);

        event.setIwsURI(iwsUri);

        queueEvent(event);

        log.info("\nPut delete end point event on queue for IwsApp.");
    }

    /**
     * We got an IMS message about a patch that we have been added to.
     */
    public void sendClientPatchMessageIwsEvent(final ArrayList<String> tokens) {
        final PatchMessage event = new PatchMessage(this);

        // Unlike most handlers, the sender's URI comes first (token 2) and the patch URI second
        // (token 3).
        final String iwsUri = tokens.get(2);
        event.setIwsURI(iwsUri);

        final String patchUri = tokens.get(3);
        event.setPatchURI(patchUri);

        // Only the single whitespace-free token 4 becomes the message text; any further tokens are
        // ignored.
        final String msg = tokens.get(4);
        event.setMsg(msg);
        queueEvent(event);
    }

    private void sendClientFilesAvailableEvent(final ArrayList<String> tokens) {
    }

    private void sendClientFileDeletedEvent(final ArrayList<String> tokens) {
        final FileDeleted event = new FileDeleted(this);
        // Tokens are 2 for the patch URI, 3 for the URL-encoded filename and 4 for the sender's
        // URI.
        final String patchUri = tokens.get(2);
        event.setPatchURI(patchUri);

        String filename = tokens.get(3);
        try {
            // URLDecoder turns %xx escapes and '+' back into characters, so "my%20file+1.txt"
            // becomes "my file 1.txt", which lets a name with spaces travel as one token.
            filename = URLDecoder.decode(filename, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            log.error("\nPlatform does not support UTF-8, not decoding filename:  " + filename);
        }
        event.setFilename(filename);

        final String iwsURIString = tokens.get(4);
        event.setIwsURI(iwsURIString);

        queueEvent(event);
    }

    private void sendClientVideoEvent(final ArrayList<String> tokens, final boolean isOn) {
        final VideoEvent event = new VideoEvent(this, isOn);
        // Token 2 is the patch URI and token 3 the channel URI; token 4 is not read.
        event.setPatchURI(tokens.get(2));
        event.setChannelURI(tokens.get(3));


        // Only VIDEO_ON with at least six tokens carries a state code at token 5; a non-numeric
        // code throws NumberFormatException to run.
        if (event.isOn() && tokens.size() >= 6) {
            // parse extras
            final String temp = tokens.get(5);
            final ActionState state = AbstractActionState.valueOf(Integer.parseInt(temp), ActionState.StateType.VIDEO);
            event.setState(state);
        }

        queueEvent(event);
    }

    private void sendPatchUpdateEndpointEvent(final ArrayList<String> tokens) {
        // The index runs past the two fixed URIs; every later token is an optional parameter.
        int index = 2;
        final String patchUri = tokens.get(index++);
        final String epUri = tokens.get(index++);

        final PatchEndPointUpdateEvent event = new PatchEndPointUpdateEvent(this);
        event.setPatchURI(patchUri);
        event.setEndPointUri(epUri);

        while (index < tokens.size()) {
            final String param = tokens.get(index++);

            // A "chan:<idx>:<encoded name>" parameter such as "chan:2:Ops%20A" gives index "2" and
            // channel "Ops A"; other parameters are skipped without a log. Because the split is on
            // every colon, a colon inside the name must arrive as %3A, and a parameter with fewer
            // than three parts throws into run.
            if (param.startsWith("chan:")) {
                final String[] str = param.split(":");

                try {
                    // When several chan: parameters appear, each one calls the setters again.
                    event.setSelectedChannel(URLDecoder.decode(str[2], "UTF-8"));
                    event.setSelectedChannelIndex(str[1]);
                } catch (final UnsupportedEncodingException e) {
                    log.error(e);
                }
            }
        }
        queueEvent(event);
    }

    private void sendPatchEndpointInfoEvent(final ArrayList<String> tokens) {
        // IMSGUI/1.0 PATCH_EP_INFO_REQ <patchURI> <endPoint> [chan:<idx>:<channel>]+

        int index = 2;
        final String patchUri = tokens.get(index++);
        final String epUri = tokens.get(index++);

        final PatchEndPointReqEvent event = new PatchEndPointReqEvent(this);
        event.setPatchURI(patchUri);
        event.setEndPointUri(epUri);

        // Each "chan:<idx>:<name>" parameter adds one entry keyed by the parsed integer, so
        // "chan:1:A chan:2:B" gives 1 to "A" and 2 to "B"; a non-numeric index throws
        // NumberFormatException to run.
        while (index < tokens.size()) {
            final String param = tokens.get(index++);

            if (param.startsWith("chan:")) {
                final String[] str = param.split(":");

                try {
                    event.getChannelIndexMap().put(Integer.parseInt(str[1]), URLDecoder.decode(str[2], "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    log.error(e);
                }
            } else {
                // The level check skips building the message string when warnings are disabled.
                if (log.isWarnEnabled()) {
                    log.warn("Unsupported param: " + param);
                }
            }
        }

        queueEvent(event);
    }

    private void sendClientFileShareResponse(final ArrayList<String> tokens) {
        int index = 2;
        String[] tempTokens = null; // used in exception handlders
        try {
            // Token 2 is the patch URI and token 3 is "<fileNumber>:<sourceUri>", split on every
            // colon, so "7:x" gives file number "7" and source "x". Token 4 is the required major
            // state.
            final IwsUri patchUri = new IwsUri(tokens.get(index++));
            final String temp = tokens.get(index++);

            tempTokens = temp.split(":");

            final String fileNumber = tempTokens[0];
            final IwsUri sourceIws = new IwsUri(tempTokens[1]);

            final FileEvent event = new FileEvent(this, FileEvent.FileEventType.FILE_SHARE_RESPONSE, sourceIws, fileNumber);
            event.setPatchURI(patchUri);
            event.setMajorState(tokens.get(index++));

            queueEvent(event);

        } catch (final InvalidURIException e) {
            log.error("IwsEventService::sendClientFileShareResponse() - invalid URI:" + tempTokens[1]);
        }
    }


    private void sendClientFileRetrieveResponse(final ArrayList<String> tokens) {
        int index = 2;
        String[] tempTokens = null; // used in exception handlders

        try {
            // Same layout as the share response, plus an optional minor state at token 5 that is
            // read only when present.
            final IwsUri patchUri = new IwsUri(tokens.get(index++));
            final String temp = tokens.get(index++);


            tempTokens = temp.split(":");

            final String fileNumber = tempTokens[0];
            final IwsUri sourceIws = new IwsUri(tempTokens[1]);


            final FileEvent event = new FileEvent(this, FileEvent.FileEventType.FILE_RETREVE_RESPONSE, sourceIws, fileNumber);
            event.setPatchURI(patchUri);
            event.setMajorState(tokens.get(index++));
            if (tokens.size() > index) {
                event.setMinorState(tokens.get(index++));
            }

            queueEvent(event);

        } catch (final InvalidURIException e) {
            log.error("IwsEventService::sendClientFileRetrieveResponse() - Unspoorted Encodeing:" + tempTokens[2]);
        }
    }

    private void sendClientFileAvailable(final ArrayList<String> tokens) {
        int index = 2;
        String[] tempTokens = null; // used in exception handlders

        try {
            // Token 3 packs five colon-separated fields: number, source URI, URL-encoded name,
            // size and timestamp. For example "4:s:a%20b:120:1000" gives file "4", tag "a b", size
            // "120" and timestamp 1000.
            final IwsUri patchUri = new IwsUri(tokens.get(index++));
            final String temp = tokens.get(index++);


            tempTokens = temp.split(":");

            final String fileNumber = tempTokens[0];
            final IwsUri sourceIws = new IwsUri(tempTokens[1]);
            final String fileName = tempTokens[2];
            final String size = tempTokens[3];
            // The timestamp must parse as a long; a bad value throws NumberFormatException, which
            // neither catch here handles, so it reaches run.
            final long timeStamp = Long.parseLong(tempTokens[4]);
            final FileEvent event = new FileEvent(this, FileEvent.FileEventType.FILE_AVAILABLE, sourceIws, fileNumber);
            event.setPatchURI(patchUri);
            event.setFileSize(size);

            event.setFileTag(URLDecoder.decode(fileName, "UTF-8"));
            event.setTimeStamp(timeStamp);

            queueEvent(event);

        } catch (final InvalidURIException e) {
            log.error("IwsEventService::sendClientFileAvailable() - invalid URI:" + tempTokens[1]);
        } catch (final UnsupportedEncodingException e) {
            log.error("IwsEventService::sendClientFileAvailable() - Unspoorted Encodeing:" + tempTokens[2]);
        }
    }

    private void sendClientFileUnavailable(final ArrayList<String> tokens) {
        int index = 2;
        String[] tempTokens = null; // used in exception handlders
        try {
            // Reads only the patch URI and "<fileNumber>:<sourceUri>"; no state tokens follow.
            final IwsUri patchUri = new IwsUri(tokens.get(index++));
            final String temp = tokens.get(index++);

            tempTokens = temp.split(":");

            final String fileNumber = tempTokens[0];
            final IwsUri sourceIws = new IwsUri(tempTokens[1]);

            final FileEvent event = new FileEvent(this, FileEvent.FileEventType.FILE_UNAVAILABLE, sourceIws, fileNumber);
            event.setPatchURI(patchUri);

            queueEvent(event);

        } catch (final InvalidURIException e) {
            log.error("IwsEventService::sendClientFileUnavailable() - invalid URI:" + tempTokens[1]);
        }
    }

    private void sendClientFileUnshareResponse(final ArrayList<String> tokens) {
        int index = 2;
        String[] tempTokens = null; // used in exception handlders

        try {
            // Same layout as the share response: patch URI, "<fileNumber>:<sourceUri>" and a
            // required major state.
            final IwsUri patchUri = new IwsUri(tokens.get(index++));
            final String temp = tokens.get(index++);

            tempTokens = temp.split(":");

            final String fileNumber = tempTokens[0];
            final IwsUri sourceIws = new IwsUri(tempTokens[1]);

            final FileEvent event = new FileEvent(this, FileEvent.FileEventType.FILE_UNSHARE_RESPONSE, sourceIws, fileNumber);
            event.setPatchURI(patchUri);
            event.setMajorState(tokens.get(index++));

            queueEvent(event);

        } catch (final InvalidURIException e) {
            log.error("IwsEventService::sendClientFileUnshareResponse() - invalid URI:" + tempTokens[1]);
        }
    }

    private void sendClientDeviceStatus(final ArrayList<String> tokens) {
        // IMSGUI/1.0 DEVICE_STATUS <patchURI> <endPoint> [status]+

        int index = 2;
        final DeviceControlEvent event = new DeviceControlEvent(this);
        event.setPatchURI(tokens.get(index++));
        event.setChannelURI(tokens.get(index++));

        // each status token is type:value[:state]
        for (; index < tokens.size(); ++index) {
            final String tmp = tokens.get(index);
            final String[] array = tmp.split(":");
            ActionState state = null;
            if (array.length >= 3) {
                state = AbstractActionState.valueOf(Integer.parseInt(array[2]), ActionState.StateType.MONITOR);
            }
            final DeviceControl control = new DeviceControl(array[0], array[1], state);
            event.addControl(control);
        }
        queueEvent(event);
    }

    /*
    * Here is where all events received from the iws app via the socket are posted to the event queue for
    * the iws application.
    */
    private void queueEvent(final SrnEvent event) {
        // queueEvents takes a list, so every inbound event is posted as a one-element batch to the
        // service set in connectToApp.
        final ArrayList<SrnEvent> events = new ArrayList<>();
        events.add(event);

        log.info("\nAdding to EventService queue:  " + event);
        eventService.queueEvents(events);
    }

    /*
    ===============================================================================
    * Event-specific code below
    ===============================================================================
    */

    /**
     * This method is called from the IWS Client and will send the specified event to
     * the iws app listening socket.
     *
     * @param e the SrnEvent that will be sent to the iws app.
     * @throws IwsException if an error is encountered trying to write to
     *                      the iws app socket.
     */
    public void putEvent(final SrnEvent e) throws IwsException {
        // The first instanceof that matches wins, so an event type that extends another listed
        // type must be tested before its parent. Any exception, including a failed write, comes
        // out as IwsException; an unknown type is only logged.
        try {
            if (e instanceof PttOn) {
                sendPatchEvent((PttOn) e, new StringBuffer(PTT_ON_COMMAND));
            } else if (e instanceof PttOff) {
                sendPatchEvent((PttOff) e, new StringBuffer(PTT_OFF_COMMAND));
            } else if (e instanceof PatchAccept) {
                sendPatchEvent((PatchAccept) e, new StringBuffer(PATCH_ACCEPT_COMMAND));
            } else if (e instanceof PatchLeave) {
                sendPatchEvent((PatchLeave) e, new StringBuffer(PATCH_LEAVE_COMMAND));
            } else if (e instanceof PatchSelect) {
                sendPatchSelectEvent((PatchSelect) e);
            } else if (e instanceof PatchAdd) {
                sendPatchEvent((PatchAdd) e, new StringBuffer(PATCH_ADD_COMMAND));
            } else if (e instanceof PatchAddEndPoint) {
                sendPatchEndPointEvent((PatchAddEndPoint) e, new StringBuffer(PATCH_ADD_ENDPT_COMMAND));
            } else if (e instanceof PatchDelete) {
                sendPatchEvent((PatchDelete) e, new StringBuffer(PATCH_DEL_COMMAND));
            } else if (e instanceof PatchDeleteEndPoint) {
                sendPatchEndPointEvent((PatchDeleteEndPoint) e, new StringBuffer(PATCH_DEL_ENDPT_COMMAND));
            } else if (e instanceof PatchMessage) {
                sendPatchMessage((PatchMessage) e, new StringBuffer(MESSAGE));
            } else if (e instanceof PatchMute) {
                sendPatchMute((PatchMute) e, new StringBuffer(PATCH_MUTE));
            } else if (e instanceof VideoEvent) {
                sendVideoEvent((VideoEvent) e);
            } else if (e instanceof HelloIms) {
                // The event's contents are not used; the fixed HELLO_APP_NODB line is sent.
                sendHelloImsEvent(new StringBuffer(HELLO_APP_NODB));
            } else if (e instanceof UserMessage) {
                sendUserResponseEvent((UserMessage) e, new StringBuffer(USER_RESPONSE_COMMAND));
            } else if (e instanceof FileEvent) {
                // Starts with an empty buffer because sendAppFileEvent picks the prefix from the
                // event's type.
                sendAppFileEvent((FileEvent) e, new StringBuffer());
            } else if (e instanceof FilesAvailable) {
                sendFilesAvailableEvent((FilesAvailable) e, new StringBuffer(FILE_SHARE));
            } else if (e instanceof FileDeleted) {
                sendFileDeletedEvent((FileDeleted) e, new StringBuffer(FILE_UNSHARE));
            } else if (e instanceof PatchMoveEndPoint) {
                sendPatchMoveEvent((PatchMoveEndPoint) e, new StringBuffer(PATCH_MOVE_ENDPT_COMMAND));
            } else if (e instanceof SendDTMFEvent) {
                sendDTMFEvent((SendDTMFEvent) e, new StringBuffer(SEND_DTMF));
            } else if (e instanceof PatchEndPointUpdateEvent) {
                sendPatchEndPointInfoResp((PatchEndPointUpdateEvent) e, new StringBuffer(PATCH_EP_INFO_RESP));
            } else if (e instanceof DeviceControlEvent) {
                sendDeviceControl((DeviceControlEvent) e, new StringBuffer(DEVICE_CONTROL));
            } else {
                log.warn("\nReceived unknown or unsupported event from the iws client: " + e);
            }
        } catch (final Exception ex) {
            throw new IwsException("Exception sending event to IwsApp.", ex);
        }

    }

    /**
     * Formats "<reqId> <button> <text>". When no text box is shown, the text is empty and the line
     * ends in a trailing space.
     */
    private void sendUserResponseEvent(final PatchEvent event, final StringBuffer command) throws Exception {
        //IMSGUI/1.0 USER_RESPONSE <reqId> <buttonnum> <textboxtext>
        final UserMessage userResponse = (UserMessage) event;

        String textBoxText = userResponse.bShowTextBox ? userResponse.getTextboxTxt() : "";
        // URL encoding keeps the text to one token: "ok then" becomes "ok+then".
        textBoxText = URLEncoder.encode(textBoxText, "UTF-8");

        command.append(userResponse.getRequestId())
                .append(" ")
                .append(userResponse.getSelectedButton())
                .append(" ")
                .append(textBoxText);

        sendAppEvent(command);
    }

    /**
     * Chooses one of four prefixes by event type. If the type matches none of them, the buffer
     * stays empty and only the line terminator is written.
     */
    private void sendAppFileEvent(final FileEvent event, final StringBuffer command) throws Exception {

        if (FileEvent.FileEventType.FILE_SHARE_REQUEST.equals(event.getEventType())) {
            command.append(FILE_SHARE_REQ)
                    .append(event.getPatchURIString())
                    .append(" ");
            command.append(event.getFileNumber())
                    .append(":");

            // The absolute path is URL-encoded so it stays one token after the colon: "/tmp/a b"
            // becomes "%2Ftmp%2Fa+b". A share request is keyed by file number, while the other
            // requests use the file id.
            final String encodedName = URLEncoder.encode(event.getAbsolutePath(), "UTF-8");

            command.append(encodedName);
        } else if (FileEvent.FileEventType.FILE_RETRIEVE_REQUEST.equals(event.getEventType())) {
            command.append(FILE_RETRIEVE)
                    .append(event.getPatchURIString())
                    .append(" ");
            command.append(event.getFileId())
                    .append(":");

            final String encodedURL = URLEncoder.encode(event.getAbsolutePath(), "UTF-8");

            command.append(encodedURL);
        } else if (FileEvent.FileEventType.FILE_DOWNLOAD_CANCEL_REQUEST.equals(event.getEventType())) {
            command.append(FILE_DWLD_CANCEL_REQ)
                    .append(event.getPatchURIString())
                    .append(" ");
            command.append(event.getFileId());
        } else if (FileEvent.FileEventType.FILE_UNSHARE_REQUEST.equals(event.getEventType())) {
            command.append(FILE_UNSHARE_REQ)
                    .append(event.getPatchURIString())
                    .append(" ");
            command.append(event.getFileId());
        }
        sendAppEvent(command);
    }

    private void sendFilesAvailableEvent(final FilesAvailable event, final StringBuffer command) throws Exception {
        final String uriString = event.getPatchURI().toString();
        command.append(uriString);
        final DnDFileIdentifier[] files = event.getFiles();
        // An empty array throws IllegalArgumentException, which putEvent turns into IwsException;
        // when several files are given, only the first is sent.
        if (files.length < 1) {
            throw new IllegalArgumentException("Invalid number of files: " + files.length);
        }
        final String filename = files[0].getURLEncodedFilename();
        command.append(" ").append(filename);
        sendAppEvent(command);
    }

    private void sendFileDeletedEvent(final FileDeleted event, final StringBuffer command) throws Exception {
        // Encoded the same way sendClientFileDeletedEvent decodes inbound names, so spaces survive
        // as a single token.
        final String filename = URLEncoder.encode(event.getFilename(), "UTF-8");
        command.append(event.getPatchURI().toString()).append(" ").append(filename);
        sendAppEvent(command);
    }

    private void sendPatchEvent(final PatchEvent event, final StringBuffer command) throws Exception {
        // Only PatchAdd carries the security level, written as "<uri> sec:<n>", such as "p sec:1",
        // matching the "sec:1" test on inbound PATCH_ADD lines.
        if (event instanceof PatchAdd) {
            command.append(event.getPatchURI())
                    .append(" sec:")
                    .append(event.getPatchSecure()); // Todo: Handle sec 0, 1 or 2... how ?
        } else {
            command.append(event.getPatchURI());
        }
        log.info("\nSending to core sw app event:  " + event.getPatchURIString() + " with command " + command.toString());
        sendAppEvent(command);
    }

    private void sendPatchMoveEvent(final PatchEvent event, final StringBuffer command) throws Exception {
        final PatchMoveEndPoint patchMoveEndPoint = (PatchMoveEndPoint) event;

        // Sends three arguments: patch, the channel being moved and the target.
        command.append(patchMoveEndPoint.getPatchURIString())
                .append(" ").append(patchMoveEndPoint.getChannelURIAsString()).append(" ")
                .append(patchMoveEndPoint.getTargetURIString());

        sendAppEvent(command);
    }


    private void sendDTMFEvent(final SendDTMFEvent event, final StringBuffer command) throws Exception {
        // Appends the DTMF string and whatever text getEndpointURIs renders, each separated by a
        // single space.
        command.append(event.getPatchURIString())
                .append(" ").append(event.getDTMFString())
                .append(" ").append(event.getEndpointURIs());
        sendAppEvent(command);
    }

    private void sendPatchMessage(final PatchMessage event, final StringBuffer command) throws Exception {
        // The message is appended without encoding, so a message with spaces becomes several
        // tokens on the line.
        command.append(event.getPatchURI())
                .append(" ")
                .append(event.getMsg());
        sendAppEvent(command);
    }

    private void sendPatchMute(final PatchMute event, final StringBuffer command) throws Exception {
        command.append(event.getPatchURI()).append(" ");
        // Writes "on" or "off", the same words the inbound PATCH_MUTE handler reads.
        if (event.isMuted()) {
            command.append("on");
        } else {
            command.append("off");
        }
        sendAppEvent(command);
    }

    private void sendVideoEvent(final VideoEvent event) throws Exception {
        // VIDEO_ON <patchURI> <channelURI>
        // VIDEO_OFF <patchURI> <channelURI>
        StringBuffer command = null;
        // The prefix depends on isOn, which is why putEvent passes no buffer for video events.
        if (event.isOn()) {
            command = new StringBuffer(VIDEO_ON);
        } else {
            command = new StringBuffer(VIDEO_OFF);
        }
        command.append(event.getPatchURI()).append(" ");
        command.append(event.getChannelURI());

        sendAppEvent(command);
    }

    private void sendPatchEndPointInfoResp(final PatchEndPointUpdateEvent event, final StringBuffer command) throws Exception {
        //IMSGUI/1.0 PATCH_EP_INFO_RESP <patchURI> <endPoint> chan:<idx>
        command.append(event.getPatchURIString())
                .append(" ");
        command.append(event.getEndPointUriAsString())
                .append(" chan:");
        // Only the selected index is sent, as a single "chan:<idx>" argument, with no channel
        // name.
        command.append(event.getSelectedChannelIndex());


        sendAppEvent(command);
    }

    private void sendPatchEndPointEvent(final IwsEvent event, final StringBuffer command) throws Exception {
        command.append(event.getPatchURI().toString())
                .append(" ")
                .append(event.getIwsURI().toString());
        if (event instanceof PatchAddEndPoint) {
            final PatchAddEndPoint patchAddEpt = (PatchAddEndPoint) event;
            // see if we have a destination.
            final String destination = patchAddEpt.getPatchDestination();
            // A " dest=<destination>" argument is added only for PatchAddEndPoint with a non-empty
            // destination; delete events send just the two URIs.
            if (!destination.equals("")) {
                command.append(" dest=").append(destination);
            }
        }
        sendAppEvent(command);

    }

    private void sendPatchSelectEvent(final PatchSelect event) throws Exception {
        final StringBuffer command = new StringBuffer(PATCH_SELECT_COMMAND).append(event.getPatchURIString());
        sendAppEvent(command);
    }

    private void sendHelloImsEvent(final StringBuffer command) throws Exception {
        sendAppEvent(command);
    }

    private void sendDeviceControl(final DeviceControlEvent event, final StringBuffer command) throws Exception {
        // IMSGUI/1.0 DEVICE_CONTROL <patchURI> <endPoint> [type:value]+

        command.append(event.getPatchURIString()).append(" ");
        command.append(event.getChannelURIAsString()).append(" ");

        final List<DeviceControl> controls = event.getContorls();
        // Each control becomes "type:value " with a trailing space; unlike inbound DEVICE_STATUS
        // tokens, no state field is sent.
        for (final DeviceControl control : controls) {
            command.append(control.getType()).append(":");
            command.append(control.getControlValue()).append(" ");
        }

        sendAppEvent(command);
    }

    private void sendAppEvent(final StringBuffer command) throws Exception {
        // When disconnected, the command is dropped without an exception, so putEvent returns
        // normally and nothing is sent.
        if (connectedToApp) {
            if (command != null) {
                try {
                    // CRLF is appended to the caller's buffer, ending the line the other side
                    // reads with readLine.
                    command.append("\r\n");
                    writer.write(command.toString());
                    writer.flush();
                    log.info("Sent command to IWS agent: " + command);
                } catch (final Exception e) {
                    log.warn("Exception sending command to IWS agent: " + command);
                    log.warn(e);
                    // The failure is rethrown after logging, and putEvent wraps it in
                    // IwsException.
                    throw e;
                }
            }
        }
    }

    /**
     * Writes the string as given, adding no line terminator, and logs a failure instead of
     * rethrowing it.
     */
    private void sendAppEvent(final String command) throws Exception {
        if (connectedToApp) {
            try {
                writer.write(command);
                writer.flush();
                log.info("Sent command to IWS agent: " + command);
            } catch (final Exception e) {
                log.warn("Exception sending command to IWS agent: " + command);
                log.warn(e);
            }
        }
    }
}
