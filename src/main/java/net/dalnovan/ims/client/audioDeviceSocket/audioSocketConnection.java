/*
 * Listens to a local TCP service for audio device notifications and reloads the SIP client's audio
 * input when devices change. startAndConnect opens the socket on a background thread, which then
 * reads one XML message per line. When a message's Response/Event text is DeviceChanged, it starts
 * a 4-second Swing timer, and the timer runs the reload on a SwingWorker. The timer field works as
 * a debounce: while a timer is pending, further change events do not start another, so a burst of
 * events causes one reload. The loop ends on interruption, a socket or I/O error, or any runtime
 * exception, including the one that end of stream causes.
 */
package net.dalnovan.ims.client.audioDeviceSocket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalnovan.ims.system.AppContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class audioSocketConnection {
    private static Log logger = LogFactory.getLog(audioSocketConnection.class);
    private Thread audioDeviceThread ;
    private Socket socket;
    private BufferedReader reader;
    private BufferedWriter writer;
    int i=0;
    Timer timer=null;

    public void connectToServer(){
        // The host and port are fixed: the service is expected on the local machine at port 6090.
        connect("127.0.0.1",6090);
    }

    /**
     * On IOException the error is only printed and the fields keep their old values, null on the
     * first call. The reader thread's first write then throws NullPointerException, which its
     * RuntimeException handler logs before the thread ends.
     */
    private void connect(String hostName, int port) {
        try {
            socket = new Socket(hostName, port);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        } catch (IOException e) {
            System.out.println(e);
        }
    }


    public  void startAndConnect() {
        audioDeviceThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                StringBuilder builder = new StringBuilder();


                connectToServer();

                int delay =4000;
                // Runs on the Swing event thread. Stopping the timer keeps a repeating Timer to
                // one reload, and clearing the field lets the next DeviceChanged event schedule a
                // new one.
                ActionListener taskPerformer = new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        reloadInputDevices();
                        timer.stop();
                        timer=null;
                    }
                };

                while (!Thread.currentThread().isInterrupted()) {
                    try {

                        // Writes a newline to the buffered writer before each read. An IOException
                        // from this write ends the thread just like a failed read.
                        checkSocketConnection(socket);
                        // readLine returns null at end of stream. The null then goes to
                        // handleDeviceChangeEvent, where new StringReader(null) throws
                        // NullPointerException, so a closed connection ends the thread through the
                        // RuntimeException handler.
                        String line = reader.readLine();
                        if(StringUtils.isNotEmpty(line))
                            line=line.trim();

                        logger.info(line);
                        if(handleDeviceChangeEvent(line))
                        {
                            // Only the first DeviceChanged event while no timer is pending creates
                            // one. Later events inside the 4-second window are absorbed.
                            if(timer==null) {
                                timer = new Timer(delay, taskPerformer);
                                timer.start();
                            }
                        }

                    } catch (SocketException e) {
                        // SocketException is a subclass of IOException, so it must be caught first
                        // to get its own message. Breaking the loop ends run just as the return
                        // does.
                        logger.error("Connection Status:"+e.getMessage());
                        break;
                    }
                    catch (IOException e) {
                        logger.error("Error to receive from server:",e);
                        return;
                    }
                    catch (RuntimeException e) {
                        logger.error("RuntimeException: ",e);
                        return;
                    } finally {
                        builder.setLength(0);
                    }
                }
            }
        }, "Thread-audioDevice");
        audioDeviceThread.start();
    }


    private void reloadInputDevices()
    {
        // Runs reloadInput on a worker thread, keeping this work off the event thread that fired
        // the timer.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {

                AppContext.instance().getSipClient().sip.getTxStream().reloadInput();
                return null;
            }
        };

        worker.execute();
    }

    /**
     * Parses one line as an XML document and returns true if the first Event element of any
     * Response element holds exactly "DeviceChanged". Parser or I/O errors return false. A
     * Response element without an Event child gives a null element, and the resulting
     * NullPointerException escapes to the reader loop.
     */
    private boolean handleDeviceChangeEvent(String xml)
    {
        DocumentBuilder db=null;
        Document doc=null;
        boolean ret=false;
        try {
            // A new factory and builder are made for each message.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities get resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("Response");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                NodeList name = element.getElementsByTagName("Event");
                Element line = (Element) name.item(0);
                logger.info( "Event: " + getCharacterDataFromElement(line));

                NodeList title = element.getElementsByTagName("Name");
                line = (Element) title.item(0);
                logger.info( "Device: " + getCharacterDataFromElement(line));
                // Once ret is true it stays true, so one matching Response among several is
                // enough.
                if("DeviceChanged".equals(getCharacterDataFromElement((Element) name.item(0))))
                    ret=true;
            }
        } catch (ParserConfigurationException e) {
            logger.error("",e);
            return false;
        } catch (SAXException e) {
            logger.error("",e);
            return false;
        } catch (IOException e) {
            logger.error("",e);
            return false;
        }
        return ret;

    }
    /**
     * Returns the text of the first child only when that child is character data (text or CDATA).
     * For example, <Event>DeviceChanged</Event> gives "DeviceChanged", while an empty element or
     * one whose first child is an element gives "".
     */
    private static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }


    private void checkSocketConnection(Socket socket) throws IOException {
        writer.write("\n");
    }


    public static void main(String[] args) {
        audioSocketConnection testSocket  = new audioSocketConnection();
        testSocket.startAndConnect();
    }

}
