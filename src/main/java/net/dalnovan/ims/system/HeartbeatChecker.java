/*
 * Watches, on its own thread, the time of the last message seen by the event service. Each cycle
 * sleeps waitTime seconds; if nothing arrived in that span, it sends a keep-alive request, sleeps
 * timeout seconds and checks again. An expiry on that second check stops the service. From the
 * second expiry on, a reconnection failure dialog is shown and the application shuts down. run
 * reads both intervals, so set them before calling start.
 */
package net.dalnovan.ims.system;

import java.awt.Frame;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.app.event.service.MLServiceException;
import net.dalnovan.ims.app.event.service.DalnovanEventService;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class HeartbeatChecker implements Runnable {

    private static Log log = LogFactory.getLog(HeartbeatChecker.class);
    private int timeout;
    private int waitTime;
    private boolean isStopped;
    private DalnovanEventService service;

    public HeartbeatChecker(DalnovanEventService service) {
        this.service = service;
    }

    /**
     * @param seconds time out in seconds
     */
    public void setExpiredTime(int seconds) {
        timeout = seconds;
    }

    /**
     * @param seconds wait time between each beat check
     */
    public void setWaitTime(int seconds) {
        waitTime = seconds;
    }

    public void start() {
        isStopped = false;
        Thread thread = new Thread(this, "Thread-HeartbeatChecker");
        thread.start();
    }

    public void stop() {
        isStopped = true;
    }

    private void sendKeepAliveRequest() {
        log.info("Sending keep alive request to APP: ");
        MLEventImpl event = new MLEventImpl(EventType.KEEP_ALIVE_REQUEST);
        DalnovanEventService.getInstance().sendToServer(event);
    }

    @Override
    public void run() {
        // Counts expiries across cycles and is never reset, so two expiries, even far apart, lead
        // to the dialog and shutdown.
        int heartbeatShutdownAttempts = 0;
        while (!isStopped) {
            try {
                Thread.sleep(waitTime * 1000);
                long currentTime = System.currentTimeMillis();
                // Example: with waitTime 30, a keep-alive is sent only when the last timestamp is
                // more than 30000 ms old after the sleep. isStopped is checked again because stop
                // may have been called during the sleep.
                if (!isStopped && (currentTime - service.getLastTimeStamp() > (waitTime * 1000))) {
                    // timeout
                    sendKeepAliveRequest();
                    Thread.sleep(timeout* 1000);
                    currentTime = System.currentTimeMillis();
                    // With timeout 10, a last message 12000 ms old counts as expired even though
                    // the keep-alive was sent.
                    if (!isStopped && (currentTime - service.getLastTimeStamp() > (timeout * 1000))) {
                        log.info("Heartbeat expired (" + timeout + " seconds).  Triggering shutdown...");
                        if (++heartbeatShutdownAttempts >= 2) {
                            IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(),
                                    I18NUtils.getString("ui.dialog.reconnection.failure.title"),
                                    I18NUtils.getString("ui.dialog.reconnection.failure.message"),
                                    AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
                            IncidentsFrame.getInstance().setState(Frame.NORMAL); // in case minimized
                            dialog.showDialog();
                            AppContext.instance().shutDownNow();
                        }
                        // On the first expiry only the service is stopped; once shutDownNow has
                        // run, this check skips stopping it.
                        if (!AppContext.instance().isShutDown()) {
                            try {
                                log.info("Going to stop services now.");
                                service.stopService();
                            } catch (MLServiceException e) {
                                log.error("", e);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop continues until stop sets isStopped.
                log.error("", e);
            }
        }
    }

}
