/*
 * Starts and stops an external audio device server by running batch scripts from the scripts path
 * through cmd.exe. A single instance, created on first use, holds the pid token that links the two
 * calls. startServer makes the token from the current time and passes it to the start script, and
 * stopServer passes the same token to the stop script. For that reason stopServer needs an earlier
 * startServer on the same instance, and main runs start, a 3-second wait, then stop.
 */
package net.dalnovan.ims.client.audioDeviceSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class audioDeviceServer {
    private static Log logger = LogFactory.getLog(audioDeviceServer.class);
    ProcessBuilder pbStart = null;
    ProcessBuilder pbStop = null;
    String deviceName;


    String   destination;
    private String pid ;

    private static audioDeviceServer instance;

    /**
     * Creates the instance on the first call, and later calls return that same object, so pid is
     * shared by everyone who uses it.
     */
    public static audioDeviceServer getInstance()
    {
        if(instance==null)
        {
            instance = new audioDeviceServer();
        }
        return instance;
    }


    public void startServer() {

        try {
            SysResourceManager sysMgr = SysResourceManager.getInstance();

            // Because of the null check, repeated calls launch the start script only once.
            // stopServer does not clear pid, so a start after a stop does nothing.
            if(pid==null) {
                pid =GuiUtils.getCurrentTimeString();

                logger.info("cmd.exe/C " + sysMgr.getScriptsPath() + "startAudioDeviceServer.bat " + pid);

                // Arguments passed to cmd.exe: "/C ", the script path, the pid token and a lone
                // quote argument.
                ProcessBuilder pbStart = new ProcessBuilder("cmd.exe",
                        "/C ",
                        sysMgr.getScriptsPath() + "startAudioDeviceServer.bat ",
                        pid,
                        "\" ");
                // Merges the script's stderr into stdout, so all of its output comes through one
                // stream.
                pbStart.redirectErrorStream(true);
                Process p = pbStart.start();
                // Waits 500 ms after launching the script before taking its output stream.
                Thread.sleep(500);

                InputStream is = p.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            }
        } catch (IOException e) {
            logger.error("", e);
        } catch (InterruptedException e) {
            logger.error("", e);
        }
    }

    /**
     * If startServer never ran, pid is null, so ProcessBuilder.start throws NullPointerException,
     * which is not caught here.
     */
    public void stopServer() {
        try
        {
            SysResourceManager sysMgr = SysResourceManager.getInstance();
            logger.info("cmd.exe/C "+sysMgr.getScriptsPath()+"stopAudioDeviceServer.bat "+pid);

            ProcessBuilder pbStop = new ProcessBuilder("cmd.exe",
                          "/C ",
                          sysMgr.getScriptsPath()+"stopAudioDeviceServer.bat ",
                            pid,
                          "\" ");
            pbStop.redirectErrorStream(true);
            // The stop script is started but not waited for, so this returns at once.
            pbStop.start();
        }
        catch (IOException e) {
            logger.error("",e);
        }
    }


    public static void main(String[] args) {
        audioDeviceServer.getInstance().startServer();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioDeviceServer.getInstance().stopServer();
    }
}
