/*
 * Builds a dark status bar with a thin top strip, a left area holding a config button and a
 * message label, a right area showing host name, a clock and a license-info link, and a center
 * area for one notification. The config button opens a popup assembled in init from submenus whose
 * handlers write the user's choices to IWSProperties. currentNote holds the single displayed
 * notification: setNotification replaces it, while removeNotificationByType and the X label clear
 * it. Two Swing timers run here: one refreshes the clock once a minute, aligned to minute
 * boundaries, and one toggles the notification colours when the notification asks to flash.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.dalnovan.ims.app.errorReporting.ErrorReportDialog;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.notification.MLNotification;
import net.dalnovan.ims.client.common.notification.NotificationType;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.videoresources.QueryVideoDevices;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysResourceManager;

import org.jdesktop.swingx.JXHyperlink;

public class StatusBar extends JPanel {
    JPanel topline = new JPanel();
    JPanel line = new JPanel();
    JPanel segmentPane = new JPanel();
    JPanel leftSegmentPane = new JPanel();
    private JPanel centerPane;
    private JLabel centerMsg;
    private JLabel xButton;
    JPanel rightSegmentPane = new JPanel();
    JLabel message = new JLabel();
    JPanel dateSeparator = new JPanel();
    JLabel date = new JLabel();
    JPanel userSeparator = new JPanel();
    JXHyperlink infoLink = new JXHyperlink();
    JPanel hostSeparator = new JPanel();
    JLabel host = new JLabel();

    private ImageButton configButton;
    /**
     * Created anew for each flashing notification; stopNotification stops whichever timer was
     * created last.
     */
    private Timer flashTimer;
    /**
     * The notification currently shown in centerPane, or null when none is shown.
     */
    private MLNotification currentNote;
    private String flashText;
    /**
     * Milliseconds between colour toggles, so a full on/off blink cycle takes two seconds.
     */
    final private int FLASH_DELAY = 1000;

    private JPopupMenu popupMenu;
    /**
     * incidentckBox is not loaded when built; showConfigMenu re-reads its stored value before
     * every display.
     */
    private JMenuItem incidentckBox, offlineCkBox;

    /**
     * Any exception thrown by init is printed and swallowed, so construction always returns,
     * possibly with a partly built bar.
     */
    public StatusBar() {
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
         // Shared height for every separator and right-side label; segmentPane is made two pixels
         // taller (24) to fit them.
         int labelHeight = 22;
         Color separatorColor = Color.black;
         this.setBackground(new Color(99, 99, 99));
        topline.setPreferredSize(new Dimension(-1, 1));
        line.setPreferredSize(new Dimension(-1, 3));

        segmentPane.setOpaque(false);
        segmentPane.setBorder(null);
        // Only a preferred size; because segmentPane sits in this panel's CENTER region,
        // BorderLayout stretches its width to fit.
        segmentPane.setPreferredSize(new Dimension(200, labelHeight + 2));
        leftSegmentPane.setOpaque(false);
        leftSegmentPane.setBorder(null);
        rightSegmentPane.setOpaque(false);
        rightSegmentPane.setBorder(null);

        message.setText("");
        message.setBorder(null);
        leftSegmentPane.setToolTipText(I18NUtils.getString("ui.statusBar.message.tips"));

        dateSeparator.setOpaque(false);
        dateSeparator.setPreferredSize(new Dimension(1, labelHeight));
        // A one-pixel black matte on the left edge only turns this 1x22 panel into a vertical
        // divider line.
        dateSeparator.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,
                separatorColor));

        date.setPreferredSize(new Dimension(150, labelHeight));
        date.setBorder(null);
        date.setForeground(Color.white);
        userSeparator.setOpaque(false);
        userSeparator.setPreferredSize(new Dimension(1, labelHeight));
        userSeparator.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,
                separatorColor));

        infoLink.setPreferredSize(new Dimension(110, labelHeight));
        infoLink.setBorder(null);
        infoLink.setText(I18NUtils.getString("ui.statusBar.licenseInfo"));
        infoLink.setUnclickedColor(Color.white);
        infoLink.setClickedColor(Color.white);
        infoLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the license information over the main frame singleton.
                GuiUtils.pupupLicenseInfo(IncidentsFrame.getInstance());
            }
        });
        infoLink.setToolTipText(I18NUtils.getString("ui.statusBar.licenseInfo.tips"));

        hostSeparator.setPreferredSize(new Dimension(1, labelHeight));
        hostSeparator.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,
                separatorColor));
        host.setPreferredSize(new Dimension(200, labelHeight));
        host.setBorder(null);
        host.setForeground(Color.white);

        setLayout(new BorderLayout());
        line.setLayout(new BorderLayout());
        line.add(topline, BorderLayout.NORTH);
        add(line, BorderLayout.NORTH);
        add(segmentPane, BorderLayout.CENTER);

        segmentPane.setLayout(new BorderLayout());
        segmentPane.add(leftSegmentPane, BorderLayout.WEST);
        segmentPane.add(rightSegmentPane, BorderLayout.EAST);

        // FlowLayout gaps: 3 px horizontally, 0 px vertically here; the right pane below uses a 1
        // px vertical gap.
        leftSegmentPane.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        // Created through the lazy getter, so the menu handlers added later reach this same button
        // instance.
        leftSegmentPane.add(getConfigButton()); // segment 1
        leftSegmentPane.add(message); // segment 2
        rightSegmentPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 1));
        rightSegmentPane.add(hostSeparator);
        rightSegmentPane.add(host); // segment 3
        rightSegmentPane.add(dateSeparator);
        rightSegmentPane.add(date); // segment 4
        rightSegmentPane.add(userSeparator);
        rightSegmentPane.add(infoLink); // segment 5

        centerPane = new JPanel();
        centerPane.setOpaque(false);
        centerPane.setBorder(null);
        // Fills the space between the left and right panes; showNotification rebuilds its contents
        // each time a note is shown.
        segmentPane.add(centerPane, BorderLayout.CENTER); // center pane to
                                                          // display
                                                          // notification

        String OS = System.getProperty("os.name").toLowerCase();
        // Windows gets 12-point fonts and other systems 10-point; showNotification applies the
        // same split to the notification label.
        if (OS.indexOf("windows") > -1) {
            host.setFont(new Font("Dialog", Font.PLAIN, 12));
            date.setFont(new Font("Dialog", Font.PLAIN, 12));
            message.setFont(new Font("Dialog", Font.PLAIN, 12));
            infoLink.setFont(new Font("Dialog", Font.PLAIN, 12));
        } else {
            host.setFont(new Font("Dialog", Font.PLAIN, 10));
            date.setFont(new Font("Dialog", Font.PLAIN, 10));
            message.setFont(new Font("Dialog", Font.PLAIN, 10));
            infoLink.setFont(new Font("Dialog", Font.PLAIN, 10));
        }
        // Paints the current time at once, then schedules minute-aligned updates.
        startClock();
        IWSProperties iwsProperties = IWSProperties.getInstance();
        // Resets the stored offline-endpoint flag to false each time a status bar is built.
        iwsProperties.setAppProperty("showOfflineEps", "false");
        
        // Submenus appear in the popup in the order added: language first, then the Windows-only
        // ones, then notifications, then any that callers add through addConfigMenu.
        addConfigMenu(getLanguageMenu());

        // Tests the raw os.name for "Windows" case-sensitively, whereas the font choice above
        // tests a lower-cased copy.
        if (System.getProperty("os.name").contains("Windows")) {
            addConfigMenu(getDeviceMenu());
            addConfigMenu(submitErrorReport());
            addConfigMenu(autoLaunchVideoOpt());
        } 


        // add incidents notifcation menu item
        JMenu notification = new JMenu(I18NUtils.getString("ui.statusBar.menu.notify"));
        incidentckBox = new JCheckBoxMenuItem(I18NUtils.getString("ui.statusBar.menu.notify.disalbe"));
        incidentckBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		IWSProperties iwsProperties = IWSProperties.getInstance(); 
        		JCheckBoxMenuItem chkbox = (JCheckBoxMenuItem)e.getSource();
        		// Stores the checkbox state as the string "true" or "false" under the key
        		// disableMissedInviation.
        		if(chkbox.isSelected()) 
        			iwsProperties.setAppProperty("disableMissedInviation", "true");
        		else
        			iwsProperties.setAppProperty("disableMissedInviation", "false");
        		// Clears the config button's selected state after a menu choice.
        		if(getConfigButton().isSelected()) {
        			getConfigButton().setSelected(false);
        		}
        	}
        });
        notification.add(incidentckBox);
        addConfigMenu(notification);
    }
    
    //  Method to get offline endpoint menu
    private JMenu getEndpointMenu() {  	
    	JMenu endpointMenu = new JMenu(I18NUtils.getString("ui.statusBar.menu.endpoints"));
        offlineCkBox = new JCheckBoxMenuItem(I18NUtils.getString("ui.statusBar.menu.endpoints.showoffline"));
        offlineCkBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		IWSProperties iwsProperties = IWSProperties.getInstance(); 
        		JCheckBoxMenuItem chkbox = (JCheckBoxMenuItem)e.getSource();
        		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
        		if(chkbox.isSelected()) {
        			iwsProperties.setAppProperty("showOfflineEps", "true");
        			listMgr.showAllOfflineNode();
        		} else {
        			iwsProperties.setAppProperty("showOfflineEps", "false");
        			listMgr.hideAllOfflineNode();
        		}
        		if(getConfigButton().isSelected()) {
        			getConfigButton().setSelected(false);
        		}
        	}
        });
        endpointMenu.add(offlineCkBox);
        
        IWSProperties iwsProperties = IWSProperties.getInstance();
        String value = iwsProperties.getAppPPropertyWithDefault("showOfflineEps", "false");
        offlineCkBox.setSelected(Boolean.parseBoolean(value));
        
        return endpointMenu;
    }

    // Method that creates the Language menu in the Config dropdown menu
    private JMenu getLanguageMenu() {
        JMenu menu = new JMenu(I18NUtils.getString("ui.statusBar.menu.language"));
        Locale selected = I18NUtils.getSelectedLocale();
        // Matches keys for the active locale; for a tag "en-US" the pattern is display\.en-US\..*,
        // which must match the whole key, such as "display.en-US.x".
        String regEx = "display\\." + selected.toLanguageTag() + "\\..*";

        ButtonGroup group = new ButtonGroup();
        List<String> list = I18NUtils.getSupportedLocaleKeys();
        // Sorts the returned list in place, so items are ordered by key, ignoring case, rather
        // than by their displayed labels.
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        for (String key : list) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(I18NUtils.getMetaString(key));
            menu.add(item);
            group.add(item);

            // The ButtonGroup allows only one selected item, so if several keys match, the last
            // matching key stays selected.
            if (key.matches(regEx)) {
                item.setSelected(true);
            }

            item.setActionCommand(key);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String command = e.getActionCommand();
                    JRadioButtonMenuItem item = (JRadioButtonMenuItem) e.getSource();
                    // For "display.en-US.x" the tokens are display, en-US and x, so "en-US" is
                    // saved; the handler only stores the tag and shows a warning dialog naming the
                    // chosen item, without changing the locale of the running UI.
                    String[] tokens = command.split("\\.");
                    IWSProperties iwsProperties = IWSProperties.getInstance();
                    	iwsProperties.setAppProperty("userLocale", tokens[1]);
                    	IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(),
                    			I18NUtils.getString("ui.statusBar.dialog.language.title"),
                    			I18NUtils.getString("ui.statusBar.dialog.language.body", item.getText()),
                    			AbstractMLDialog.ButtonType.OK_TYPE, 
                    			AbstractMLDialog.MessageType.WARNING_TYPE);
                    	dialog.showDialog();
                }
            });
        }
        return menu;
    }

    /**
     * Method to build out the radio button menu items for getting the list of
     * video capture devices available
     */
    private JMenu getDeviceMenu() {
        JMenu menu = new JMenu(I18NUtils.getString("ui.statusBar.menu.VideoCapture"));
        // If no device has been saved this is null, equals never matches, and no item starts
        // selected.
        String selectedVid = IWSProperties.getInstance().getAppProperty("videoDevice");

        ButtonGroup group = new ButtonGroup();

        QueryVideoDevices vidDevices = new QueryVideoDevices();
        // Devices are queried once, when the menu is built during init; the list is not refreshed
        // afterwards.
        List<String> list = vidDevices.querydevies();
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        for (String key : list) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(key);
            menu.add(item);
            group.add(item);

            if (key.equals(selectedVid)) {
                item.setSelected(true);
            }

            item.setActionCommand(key);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String command = e.getActionCommand();
                    // Save this video device to properties file
                    IWSProperties iwsProperties = IWSProperties.getInstance();
                    // Saves the device name exactly as it is shown in the menu.
                    iwsProperties.setAppProperty("videoDevice", command);
                }
            });
        }
        return menu;
    }

    private JMenu submitErrorReport() {
        JMenu menu = new JMenu(I18NUtils.getString("ui.statusBar.menu.Error"));
        JMenuItem errorReportItem = new JMenuItem(I18NUtils.getString("ui.statusBar.menuButton.Error"));
        errorReportItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The handler only constructs an ErrorReportDialog and keeps no reference to it.
                new ErrorReportDialog();
            }
        });
        menu.add(errorReportItem);
        return menu;
    }

    private JMenu autoLaunchVideoOpt() {
        JMenu menu = new JMenu(I18NUtils.getString("ui.statusBar.menu.AutoPlayVideo"));
        final JMenuItem autoPlayChkBox = new JCheckBoxMenuItem(I18NUtils.getString("ui.statusBar.menuButton.AutoPlayVideo"));

        String enabled = IWSProperties.getInstance().getAppProperty("AutoPlayEnabled");
        // A missing property counts as enabled; any stored value other than "true", ignoring case,
        // leaves the box unticked.
        if (enabled == null || enabled.equalsIgnoreCase("true"))
            autoPlayChkBox.setSelected(true);
        else
            autoPlayChkBox.setSelected(false);

        autoPlayChkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IWSProperties iwsProperties = IWSProperties.getInstance();
                JCheckBoxMenuItem chkbox = (JCheckBoxMenuItem) e.getSource();
                if (chkbox.isSelected())
                    iwsProperties.setAppProperty("AutoPlayEnabled", "true");
                else
                    iwsProperties.setAppProperty("AutoPlayEnabled", "false");
                if (getConfigButton().isSelected())
                    getConfigButton().setSelected(false);
            }
        });
        menu.add(autoPlayChkBox);
        return menu;
    }

    /**
     * Replaces the left-side message text and resets its tooltip to the generic message tip.
     */
    public void setMessage(String msg) {
        /* We don't need icon */
        message.setIcon(null);
        message.setText(msg);
        message.setToolTipText(I18NUtils.getString("ui.statusBar.message.tips"));
        message.repaint();
    }

    /**
     * Replaces any current notification; showNotification stops the old timer and empties the
     * center before drawing the new one.
     */
    public void setNotification(MLNotification notification) {
        currentNote = notification;
        showNotification();
    }

    /**
     * Does nothing unless a notification is shown and its type matches exactly, so other
     * notifications stay on screen.
     */
    public void removeNotificationByType(NotificationType type) {
        if (currentNote != null && currentNote.getType() == type) {
            currentNote = null;
            stopNotification();
        }
    }

    /**
     * Stops blinking and empties the center pane but leaves currentNote unchanged; the callers
     * that mean to dismiss a note null it themselves.
     */
    public void stopNotification() {
        if (flashTimer != null) {
            flashTimer.stop();
        }
        centerPane.removeAll();
        centerPane.repaint();
    }

    private void showNotification() {
        stopNotification();
        if (currentNote == null) {
            return;
        }
        // Layout order: glue on the left only, which pushes the content to the right end of the
        // center pane, then the text, a 3 px gap, the optional X label and a 10 px trailing gap.
        centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.X_AXIS));
        flashText = currentNote.getText();
        centerMsg = new JLabel(flashText);
        SysResourceManager sysMgr = SysResourceManager.getInstance();
        if (sysMgr.isWindowsOS()) {
            centerMsg.setFont(new Font("Dialog", Font.PLAIN, 12));
        } else {
            centerMsg.setFont(new Font("Dialog", Font.PLAIN, 10));
        }
        centerPane.add(Box.createHorizontalGlue());
        centerMsg.setForeground(Color.yellow);
        centerPane.add(centerMsg);
        centerPane.add(Box.createHorizontalStrut(3));
        if (currentNote.getShowXButton())
            centerPane.add(getXButton());
        centerPane.add(Box.createHorizontalStrut(10));
        centerPane.revalidate();
        centerPane.repaint();

        // don't blink the message
        Boolean isBlinking = currentNote.getIsFlashing();
        // Non-flashing notifications stay in static yellow text and get no timer.
        if (!isBlinking) {
            return;
        }
        // blink in the middle of status bar
        flashTimer = new Timer(FLASH_DELAY, new ActionListener() {
            // Each new timer has its own isOn flag, so every flashing notification starts from the
            // normal colours.
            private boolean isOn = false;

            public void actionPerformed(ActionEvent e) {
                if (isOn) {
                    centerMsg.setOpaque(true);
                    centerMsg.setForeground(Color.yellow);
                    centerMsg.setBackground(new Color(99, 99, 99));
                    isOn = false;
                } else {
                    centerMsg.setOpaque(true);
                    centerMsg.setForeground(Color.black);
                    centerMsg.setBackground(Color.yellow);
                    isOn = true;
                }
            }
        });
        flashTimer.start();
    }

    /**
     * Created once and reused; removeAll in stopNotification detaches it, and showNotification
     * adds it again when a note asks for it.
     */
    private JLabel getXButton() {
        if (xButton == null) {
            xButton = new JLabel();
            xButton.setIcon(IwsImages.X);
            xButton.setFocusable(false);
            xButton.addMouseListener(new MouseAdapter() {
                // Reacts on mouse press rather than click, and clears currentNote first so the
                // notification is gone for good and not only hidden.
                public void mousePressed(MouseEvent e) {
                    currentNote = null;
                    stopNotification();
                }
            });
        }
        return xButton;
    }

    /**
     * Lazily creates the single config button; init and every menu handler obtain it through this
     * getter.
     */
    private ImageButton getConfigButton() {
        if (configButton == null) {
            configButton = new ImageButton(IwsImages.CONFIG_BUT_ACTIVE, IwsImages.CONFIG_BUT_OVER,
                    IwsImages.CONFIG_BUT_PRESS);
            configButton.setFocusable(false);
            configButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showConfigMenu();
                }
            });
        }
        return configButton;
    }

    public void addConfigMenu(JMenu menu) {
        getPopupMenu().add(menu);
    }

    private JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
        }
        return popupMenu;
    }

    private void showConfigMenu() {
        // The point is mapped into the main frame's coordinates and raised by the popup's
        // preferred height, so the popup opens above the bar; for example, a point at y=700 with a
        // 120 px popup shows it at y=580.
        Point p = getConfigButton().getLocation();
        p = SwingUtilities.convertPoint(this, p, IncidentsFrame.getInstance());
        int height = (int) getPopupMenu().getPreferredSize().getHeight();
        p.setLocation(p.x, p.y - height);
        
        IWSProperties iwsProperties = IWSProperties.getInstance();
        // Reloads the stored flag so the checkbox shows the saved value each time the menu opens.
        String value = iwsProperties.getAppPPropertyWithDefault("disableMissedInviation", "false");
        incidentckBox.setSelected(Boolean.parseBoolean(value));

        getPopupMenu().show(IncidentsFrame.getInstance(), p.x, p.y);
    }

    /**
     * Queues the reset on the event thread and sets a single space rather than empty text.
     */
    public void clearMessage() {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(250);
                    message.setIcon(null);
                    message.setText(" ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty name shows the fixed English text "Unknown Server" and leaves the previous tooltip
     * in place.
     */
    public void setHostName(String hostname) {
        host.setIcon(null);
        if (hostname.length() != 0) {
            host.setText(I18NUtils.getString("ui.statusBar.host", hostname));
            host.setToolTipText(I18NUtils.getString("ui.statusBar.host.tips", hostname));
        } else {
            host.setText("Unknown Server");
        }
    }

    /**
     * Reads the current time on every tick, so a late tick still shows the correct time.
     */
    private Action updateClock = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {
            Calendar guiTime = Calendar.getInstance();
            setDate(guiTime);
        }
    };
    private Timer clock = null;

    /*
     * Calculate left over time in next minute in order to start update clock
     */
    private int calLeftOverInMinute() {
        // Milliseconds until the next full minute: if current % 60000 is 45300, the delay is
        // 14700; exactly on a minute boundary it is a full 60000, never 0.
        long current = System.currentTimeMillis();
        int minuteInMilliSeconds = 60 * 1000;
        int delay = minuteInMilliSeconds - (int) (current % minuteInMilliSeconds);
        return delay;
    }

    private void setDate(Calendar tempDate) {
        date.setIcon(null);
        String dateStr = I18NUtils.fromatedDateTime(tempDate.getTime());
        date.setText(dateStr);
        date.setToolTipText(I18NUtils.getString("ui.statusBar.clock.tips", dateStr));
    }

    // set initial delay time to update clock
    private void startClock() {
        Calendar current = Calendar.getInstance();
        setDate(current);
        // The delay of 0 passed here is replaced right away: ticks repeat every 60 s after a first
        // tick aligned to the next minute boundary.
        clock = new Timer(0, updateClock);
        clock.setDelay(60 * 1000);
        int delay = calLeftOverInMinute();
        clock.setInitialDelay(delay); // first update at the start of the next minute
        clock.start();
    }

}
