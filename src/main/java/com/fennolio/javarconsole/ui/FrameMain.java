/*
 * Main window of a remote console client. It keeps one tab per redirection session, and each tab
 * shows a remote host's video and forwards the local keyboard, mouse, CD-ROM and floppy to it.
 * Three parallel lists (sessionList, prefList, redirPanelList) are kept in tab order, indexMap
 * maps each session to that shared position, and sessionIndex follows the selected tab. Menu
 * handlers mostly queue events on a DispatchMaster, and the public callbacks
 * (setStartRedirSuccess, stopRedirUI, setKeyboardRedirSuccess and others) update menus and icons
 * afterwards. main picks the start mode from its arguments: an empty window, one host,
 * host/user/password triples, or a localhost command server that runs CD-ROM and floppy requests
 * through runServer and processOperation. Each start path builds the frame and calls
 * initDispatcher before it adds any session.
 */
package com.fennolio.javarconsole.ui;

import com.fennolio.redirection.ASTDecoder;
import com.fennolio.redirection.BladeInfo;
import com.fennolio.redirection.CDROMRedir;
import com.fennolio.redirection.DebugOut;
import com.fennolio.redirection.FloppyRedir;
import com.fennolio.redirection.LoginFailureException;
import com.fennolio.redirection.RedirSession;
import com.fennolio.redirection.UnsupportedFeatureException;
import com.sun.build.BuildInfo;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileFilter;

/**
 * The static mainFrame field, not this, is passed as dialog owner and to every SessionPrefs, so
 * only the instance that main creates and stores there behaves fully.
 */
public class FrameMain extends javax.swing.JFrame implements Accessible {
    /**
     * Passed to the constructor of every JRedirPanel in addSessionTab; the panel's preferred size
     * is set separately to the standard 1024x768.
     */
    public static final int DEFAULT_VIEW_WIDTH = 1600;
    public static final int DEFAULT_VIEW_HEIGHT = 1200;
    /**
     * Used only as the initial capacity of currentRedir and CLIDataBase; both collections grow
     * past it like any ArrayList or HashMap.
     */
    public static final int MAX_REDIR_CLI = 20;

    // These variables will deal with the JFrame size.
    public static int frameWidth = 0;
    /**
     * Shared, static target size for the video area. The resize listener, the tab change handler
     * and the Allow Scaling handler rewrite it, and getframeHeight exposes the height.
     */
    public static int frameHeight = 0;

    /**
     * Source video resolution copied from the selected session just before an aspect ratio
     * calculation; the values are kept only between that copy and the ratio.
     */
    private static int srcWidth = 0;
    private static int srcHeight = 0;

    public Preferences framePrefs;
    /**
     * Set once in main before initDispatcher; addSession passes it to SessionPrefs, so it must be
     * non-null before the first session is added.
     */
    private static FrameMain mainFrame;
    /**
     * Cleared in CLI server mode. generalErrorMessage shows a dialog only while it is true, and
     * main passes it to setVisible at the end of startup.
     */
    public static boolean graphic = true;
    /**
     * Error text that processOperation waits for after a failed connect and checks after every CLI
     * request; this class only reads it and clears it in resetCLIError.
     */
    public static String CLIErrorMessage = null;
    /**
     * Server socket bound to the loopback interface by runServer and closed only when a verified
     * STOP_SERVER request arrives.
     */
    private ServerSocket cmdServer;

    /**
     * Name of the account running this process; verifyClientUser compares the name sent by each
     * CLI client against it, ignoring case.
     */
    private String serverUser = System.getProperty("user.name");
    // Current CLI redirections, each entry as "<host>:<active effect>"
    private ArrayList<String> currentRedir = new ArrayList<String>(MAX_REDIR_CLI);
    // This HashMap will be used for the CLI commands to keep records of the hosts. It stores the following:
    // ( <hostname> <ArrayList> ), where the desired ArrayList contains:
    // index 0 = username, index 1 = password
    private HashMap CLIDataBase = new HashMap(MAX_REDIR_CLI);
    // This is an invisible cursor to mask the existing one.
    private Cursor invisibleCursor;


    /**
     * sessionList, prefList and redirPanelList hold the same session at the same index as its tab.
     * addSession appends to all of them and deleteSession removes the same index from each, so any
     * new code must do the same to keep them aligned.
     */
    private ArrayList<RedirSession> sessionList;
    private ArrayList<SessionPrefs> prefList;
    // Hosts of the sessions that were stopped with "Stop Redirection"
    private ArrayList<String> stoppedSession = new ArrayList<String>(INITIAL_SESSION_CAPACITY);
    // Maps each session to its tab index
    private HashMap<RedirSession, Integer> indexMap;
    private ArrayList<JRedirPanel> redirPanelList;
    /**
     * Bits per pixel from the command line (16 when none is given); retrieveSessionPref does
     * nothing while it is 0.
     */
    private int colorDepth;
    private boolean loginGood = false;
    /**
     * One listener shared by all panels. A double click starts input redirection, and stopMouseUI
     * attaches it again through startMouseSyncHandler.
     */
    private MouseListener doubleClickListener;
    /**
     * Index of the selected tab, -1 until the first tab exists. Most menu handlers call
     * sessionList.get(sessionIndex) without a check and rely on their items being disabled when no
     * session is selected.
     */
    public int sessionIndex = -1;
    private static final int MINIMUM_WIDTH = 10;
    private static final int MINIMUM_HEIGHT = 10;
    private static final int STD_VIDEO_WIDTH = 1024;
    private static final int STD_VIDEO_HEIGHT = 768;
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int MAX_VIDEO_HEIGHT = 1024;
    /**
     * Used when the stored Bandwidth preference is missing or falls outside 0..7.
     */
    private static final int DEFAULT_BANDWIDTH_OPTION = 5;
    private static final int INITIAL_SESSION_CAPACITY = 30;
    /**
     * Probed after VIDEO_PORT fails in addNewSession; promptLogin probes both ports to decide
     * which color depth choices to offer.
     */
    private static final int SERIAL_PORT = 7579;
    private static final int VIDEO_PORT = 7578;
    private static String version = "Oracle(R) Integrated Lights Out Manager Remote Console v3.1.2";
    /**
     * Bandwidth choice from the preferences, passed on to JPasswordDialog as its initial
     * selection.
     */
    private int bandwidthIndex;
    private boolean statefulLocking = false;
    private DispatchMaster dispatcher;
    private ImageIcon caps_gray;
    private ImageIcon caps;
    private JLabel capsLabel;
    private ImageIcon num_gray;
    private ImageIcon num;
    private JLabel numLabel;
    private ImageIcon scroll_gray;
    private ImageIcon scroll;
    private JLabel scrollLabel;
    private ImageIcon redirActiveIcon;
    private ImageIcon redirInactiveIcon;
    private ImageIcon redirErrorIcon;
    private ImageIcon serialRedirIcon;
    private ImageIcon keyboardIcon;
    private ImageIcon keyboardGrayIcon;
    private JLabel keyboardLabel;
    private ImageIcon mouseIcon;
    private ImageIcon mouseGrayIcon;
    private JLabel mouseLabel;
    private ImageIcon cdromIcon;
    private ImageIcon cdromGrayIcon;
    private JLabel cdromLabel;
    private ImageIcon floppyIcon;
    private ImageIcon floppyGrayIcon;
    private JLabel floppyLabel;
    private Boolean mouseRedirSetting;
    private String cdromPath;
    private String floppyPath;
    /**
     * Last count given to setActiveClients and returned by getActiveClients; updateActiveClients
     * changes only the label, not this field.
     */
    private int activeClients = 0;
    /**
     * Set by deleteSession once the remaining sessions' indexes are shifted after the first tab is
     * removed; read through isUpdateIndexMapFinished.
     */
    private boolean finishUpdateIndexMap = false;
    /**
     * True while the first tab is being deleted. During that time the tab change handler resumes
     * video even for hosts in stoppedSession, and resetDeleteFirstSessionVar clears it together
     * with finishUpdateIndexMap.
     */
    private boolean delFirstSession = false;
    /**
     * Preference keys for the window size: the constructor reads them and setPrefMainWindowSize
     * writes them on quit or close.
     */
    private static final String PREF_MAIN_WINDOW_HEIGHT = "mainWindowHeight";
    private static final String PREF_MAIN_WINDOW_WIDTH = "mainWindowWidth";

    /**
     * Result of testConnection. CONNECTION_REFUSED comes only from a ConnectException; a timeout,
     * an unresolved host or any other exception gives CONNECTION_FAILED.
     */
    private static enum ConnState {

        CONNECTION_SUCCESS,
        CONNECTION_REFUSED,
        CONNECTION_FAILED;
    }

    /**
     * Last display quality mode chosen from the menu. It is sent with the two RC4 flags, and a
     * click on an RC4 item resends it unchanged.
     */
    byte m_compressionMode = 0;

    /** Creates new form FrameMain */
    public FrameMain(int colorDepth) {

        // Build information
        new BuildInfo();

        // Appends the build identification to the text shown by the About dialog; the static field
        // grows by one more line each time a FrameMain is constructed.
        version += "\n" + "build r" + "73867" + ", " + "Sat May 19 03:42:33 EDT 2012";

        // Writes the build details to the general log once at startup, before any window or
        // session exists.
        DebugOut.logInfo("general", "build revision: " + "73867");
        DebugOut.logInfo("general", "last changed revision: " + "71956");
        DebugOut.logInfo("general", "svn date: " + "2012-02-20 11:08:30 -0500 (Mon, 20 Feb 2012)");
        DebugOut.logInfo("general", "build date: " + "Sat May 19 03:42:33 EDT 2012");
        DebugOut.logInfo("general", "build host: " + "build-host.example");
        DebugOut.logInfo("general", "svn src: " + "http://svn.example/svnht/platform/hotamale/branches/3.1.2.16");

        // One Preferences node per package, shared by every run of the client; it holds the
        // bandwidth choice and the window size.
        framePrefs = Preferences.userNodeForPackage(FrameMain.class);
        bandwidthIndex = framePrefs.getInt("Bandwidth", DEFAULT_BANDWIDTH_OPTION);
        // Out-of-range stored values fall back to the default, e.g. a stored 9 becomes 5, so the
        // value is always a valid choice for the password dialog.
        if (bandwidthIndex < 0 || bandwidthIndex > 7) {
            bandwidthIndex = DEFAULT_BANDWIDTH_OPTION;
        }

        // The collections are created before initComponents and before the listeners below,
        // because the resize and tab change listeners read sessionList as soon as they fire.
        this.colorDepth = colorDepth;
        sessionList = new ArrayList<RedirSession>(INITIAL_SESSION_CAPACITY);
        prefList = new ArrayList<SessionPrefs>(INITIAL_SESSION_CAPACITY);
        redirPanelList = new ArrayList<JRedirPanel>(INITIAL_SESSION_CAPACITY);
        indexMap = new HashMap<RedirSession, Integer>(INITIAL_SESSION_CAPACITY);
        // Builds the menus and status panels; ledStatusPanel and devicesPanel must exist before
        // the status icons below are added to them.
        initComponents();
        // Turns off input method support for the frame, so local input methods do not take part in
        // the key events the panels forward.
        enableInputMethods(false);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        double screen_height = dim.getHeight(); // get the screen's height in pixel
        double screen_width = dim.getWidth(); // get the screen's width in pixel
        // Default height and width to 90% of the resolution
        int default_frame_height = (int) (screen_height * 0.90);
        // Example on a 1920x1080 screen: 90% gives 1728x972; the height is above 768, so it stays
        // min(1024, 972) = 972, and the width is above 1024, so it becomes min(1280, 1728) = 1280.
        int default_frame_width = (int) (screen_width * 0.90);

        // Screens of 1024x768 or smaller use their full size instead of 90%.
        if (screen_height <= STD_VIDEO_HEIGHT) {
            default_frame_height = (int) screen_height;
        } else {
            default_frame_height = Math.min(MAX_VIDEO_HEIGHT, default_frame_height);
        }

        if (screen_width <= STD_VIDEO_WIDTH) {
            default_frame_width = (int) screen_width;
        } else {
            default_frame_width = Math.min(MAX_VIDEO_WIDTH, default_frame_width);
        }

        // Set the width and height of the frame
        frameWidth = framePrefs.getInt(PREF_MAIN_WINDOW_WIDTH, default_frame_width);
        // A size stored by an earlier run takes priority; the computed defaults apply only when
        // the key is absent.
        frameHeight = framePrefs.getInt(PREF_MAIN_WINDOW_HEIGHT, default_frame_height);

        // Replaces the size that pack() set at the end of initComponents.
        setSize(frameWidth, frameHeight);

        // Icons are loaded through the class loader, so the image files must be packaged under the
        // same resource path as this class.
        ClassLoader cldr = this.getClass().getClassLoader();
        // Image icons
        // Num Lock
        URL imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/num_lock_16x16_gray.png");
        num_gray = new ImageIcon(imageURL, "Number lock is off");
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/num_lock_16x16.png");
        num = new ImageIcon(imageURL, "Number lock is on");
        // Each lock key label starts with its gray icon; setNumLockDisplay, setCapsLockDisplay and
        // setScrollLockDisplay swap the icon and tooltip later.
        numLabel = new JLabel(num_gray);
        numLabel.getAccessibleContext().setAccessibleName("Host number lock key status");
        ledStatusPanel.add(numLabel);

        // Caps Lock
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/caps_lock_16x16_gray.png");
        caps_gray = new ImageIcon(imageURL, "Caps lock is off");
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/caps_lock_16x16.png");
        caps = new ImageIcon(imageURL, "Caps lock is on");
        capsLabel = new JLabel(caps_gray);
        capsLabel.getAccessibleContext().setAccessibleName("Host caps lock key status");
        ledStatusPanel.add(capsLabel);

        // Scroll Lock
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/scroll_lock_16x16_gray.png");
        scroll_gray = new ImageIcon(imageURL, "Scroll lock is off");
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/scroll_lock_16x16.png");
        scroll = new ImageIcon(imageURL, "Scroll lock is on");
        scrollLabel = new JLabel(scroll_gray);
        scrollLabel.getAccessibleContext().setAccessibleName("Host scroll lock key status");
        ledStatusPanel.add(scrollLabel);

        // Serial redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/ComputerSerial.png");
        serialRedirIcon = new ImageIcon(imageURL, "Serial Redirection");

        // Redirection active icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/ComputerOut.png");
        redirActiveIcon = new ImageIcon(imageURL, "Redirection Active");

        // Redirection not active icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/Computer.png");
        redirInactiveIcon = new ImageIcon(imageURL, "Redirection Not Active");

        // Redirection error icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/Error.png");
        redirErrorIcon = new ImageIcon(imageURL, "Redirection Error");

        // Keyboard redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/kbdactive.png");
        keyboardIcon = new ImageIcon(imageURL, "Keyboard redirection is active");

        // Gray keyboard redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/kbdinactive.png");
        keyboardGrayIcon = new ImageIcon(imageURL, "Keyboard redirection is not active");
        keyboardLabel = new JLabel(keyboardGrayIcon);
        keyboardLabel.getAccessibleContext().setAccessibleName("Keyboard redirection status");
        // A click on the status icon calls doClick on the menu item, which flips its check and
        // runs the same handler as choosing it from the Devices menu.
        keyboardLabel.addMouseListener(new MouseInputAdapter() {

            public void mouseClicked(MouseEvent e) {
                keyboardMenuCheck.doClick();
            }
        });
        devicesPanel.add(keyboardLabel);

        // Mouse redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/Mouse2Btn.png");
        mouseIcon = new ImageIcon(imageURL, "Mouse redirection is active");

        // Gray mouse redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/Mouse2Btn-gray.png");
        mouseGrayIcon = new ImageIcon(imageURL, "Mouse redirection is not active");
        mouseLabel = new JLabel(mouseGrayIcon);
        mouseLabel.getAccessibleContext().setAccessibleName("Mouse redirection status");
        // The mouse icon behaves the same way, through mouseMenuCheckActionPerformed.
        mouseLabel.addMouseListener(new MouseInputAdapter() {

            public void mouseClicked(MouseEvent e) {
                mouseMenuCheck.doClick();
            }
        }); // end listener
        devicesPanel.add(mouseLabel);

        // CDROM redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/CD.png");
        cdromIcon = new ImageIcon(imageURL, "CD-ROM redirection is active");

        // Gray CDROM redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/CD-gray.png");
        cdromGrayIcon = new ImageIcon(imageURL, "CD-ROM redirection is not active");
        cdromLabel = new JLabel(cdromGrayIcon);
        cdromLabel.getAccessibleContext().setAccessibleName("CD-ROM redirection status");

        // Clicking the icon toggles the image redirection if it is active, otherwise the drive redirection.
        cdromLabel.addMouseListener(new MouseInputAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (cdromImageMenuCheck.getState()) {
                    cdromImageMenuCheck.doClick();
                } else {
                    cdromMenuCheck.doClick();
                }
            }
        }); // end listener
        devicesPanel.add(cdromLabel);

        // Floppy redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/Save.png");
        floppyIcon = new ImageIcon(imageURL, "Floppy redirection is active");

        // Gray floppy redirection icon
        imageURL = cldr.getResource("com/fennolio/javarconsole/ui/images/Save-gray.png");
        floppyGrayIcon = new ImageIcon(imageURL, "Floppy redirection is not active");
        floppyLabel = new JLabel(floppyGrayIcon);
        floppyLabel.getAccessibleContext().setAccessibleName("Floppy redirection status");

        // Clicking the icon toggles the image redirection if it is active, otherwise the drive redirection.
        floppyLabel.addMouseListener(new MouseInputAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (floppyImageMenuCheck.getState()) {
                    floppyImageMenuCheck.doClick();
                } else {
                    floppyMenuCheck.doClick();
                }
            } // end mouseClicked

        }); // end listener

        devicesPanel.add(floppyLabel);

        // Create a new invisible cursor.
        BufferedImage invisCursor = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB_PRE);

        invisibleCursor = Toolkit.getDefaultToolkit().createCustomCursor(invisCursor, new Point(0, 0), "Invisible Cursor");

        // Set a minimum size on the window
        setMinimumSize(new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT));


        // This listener will manage our window size.
        this.addComponentListener(new ComponentAdapter() {

            // Computes a video target size from the selected tab's panel and stores it in the
            // static frameWidth and frameHeight; only the window's clamp to the minimum changes
            // the window itself.
            public void componentResized(ComponentEvent event) {
                JFrame mainWindow = (JFrame) event.getSource();

                // With no sessions sessionIndex is -1, so returning here avoids the get below.
                if (sessionList.size() == 0) {
                    return;
                }
                
                // The resized size always comes from the selected tab's panel, whichever session
                // is receiving video.
                RedirSession session = sessionList.get(sessionIndex);
                JRedirPanel redirPanel = FrameMain.mainFrame.getRedirPanel(session);

                // Set the main frame's height and width
                frameWidth = redirPanel.getWidth();
                frameHeight = redirPanel.getHeight();

                if (session.isAspectRatio()) {
                    srcWidth = session.getSrcwidth();
                    srcHeight = session.getSrcheight();

                    // The products are computed in int and then divided as float. Example: source
                    // 1024x768 and panel 1000x700 give 716800 / 768000 = 0.933, which is not above
                    // 1, so the width becomes round(1000 * 0.933) = 933 and the height stays 700.
                    float ratio = (srcWidth * frameHeight) / (float) (srcHeight * frameWidth);

                    // A ratio above 1 means the source is wider than the panel's shape, so the
                    // height shrinks; otherwise the width shrinks. Either way the result fits
                    // inside the panel.
                    if (ratio > 1) {
                        frameHeight = Math.round(frameHeight / ratio);
                    } else {
                        frameWidth = Math.round(frameWidth * ratio);
                    }
                }

                //This is the dead spot of the panel. It hides the resize overlay functionality.
                frameWidth -= 5;
                // Continuing the example: 933x700 becomes 928x695 after the 5-pixel margin; 928 is
                // already a multiple of 16, and 695 drops by 695 % 16 = 7 to 688.
                frameHeight -= 5;
                // This is to round the size of the window down to the nearest 16.
                if (frameWidth % 16 != 0) {
                    frameWidth -= frameWidth % 16;
                }
                if ((frameHeight % 16) != 0) {
                    frameHeight -= frameHeight % 16;
                }
                //Trigger video scaling event if video is AST2K/AST2100
                if ((session.videoSession.isAST2K() || session.videoSession.isAST2100()) && session.isAst2000AllowScalingFlag() && session.videoSession.isFirstClient() && ((frameWidth > 96) || (frameHeight > 96))) {
                    dispatcher.addEvent(VideoRedirEvent.createVideoScalingEvent(session));
                }

                // Keeps the window itself at least MINIMUM_WIDTH x MINIMUM_HEIGHT; calling setSize
                // here changes the size only when the window has gone below that minimum.
                mainWindow.setSize(Math.max(MINIMUM_WIDTH, mainWindow.getWidth()), Math.max(MINIMUM_HEIGHT, mainWindow.getHeight()));
            } // end component resized
        }); // end this resize (anonymous) listener


        // This is the double-click handler listener. It lets you start input redirection by clicking on the screen.
        doubleClickListener = new MouseAdapter() {

            
            public void mouseClicked(MouseEvent e) {
                // A single click does nothing; a click count of exactly 2 starts keyboard
                // redirection, and mouse redirection unless the session is serial.
                if (e.getClickCount() == 2) {
                    startInputUI();
                    // Removes itself from the selected tab's panel, so more double clicks do not
                    // queue more start events; stopMouseUI attaches it again through
                    // startMouseSyncHandler.
                    redirPanelList.get(sessionIndex).removeMouseListener(this);
                }
            }
        };

        // This hides the sessionPane until the first session is added.
        sessionTabsPane.setVisible(false);
        // The session list save/restore items are hidden
        saveSessionList.setVisible(false);
        restoreSessionList.setVisible(false);

    } // end constructor

    /**
     * Builds one tab: a scroll pane holding a new JRedirPanel for the session. The panel is
     * appended to redirPanelList and the tab to the end of the pane, so both land at the index
     * addSession recorded, as long as callers pass the current tab count.
     */
    private void addSessionTab(String host, RedirSession session) {
        // This scroll panel holds the redirPanel which handles all redirection!
        JScrollPane displayScrollPanel = new JScrollPane();
        displayScrollPanel.setMinimumSize(new Dimension(400, 300));
        displayScrollPanel.setPreferredSize(new Dimension(800, 600));
        displayScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        displayScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The view size goes to the panel's constructor, while the preferred size below sets how
        // large the scroll pane first shows it.
        JRedirPanel redirPanel = new JRedirPanel(session, DEFAULT_VIEW_WIDTH, DEFAULT_VIEW_HEIGHT);
        redirPanelList.add(redirPanel);
        redirPanel.setMinimumSize(new Dimension(400, 300));
        redirPanel.setPreferredSize(new Dimension(STD_VIDEO_WIDTH, STD_VIDEO_HEIGHT));
        redirPanel.getAccessibleContext().setAccessibleName("Redirection Panel");
        redirPanel.getAccessibleContext().setAccessibleDescription("Redirected screen display and event capture for host " + host);
        displayScrollPanel.setViewportView(redirPanel);
        // Every tab starts with the inactive icon; setStartRedirSuccess switches it to the active
        // or serial icon, and stopRedirUI switches it back.
        sessionTabsPane.addTab(host, redirInactiveIcon, displayScrollPanel);
        displayScrollPanel.getAccessibleContext().setAccessibleName("Main display scroll panel");
        displayScrollPanel.getAccessibleContext().setAccessibleDescription("Scrolling panel that contains the redirection panel");

    }
    
    /**
     * Resolves a host name to its IP address text so that two names for the same host compare
     * equal; a name that cannot be resolved is returned unchanged and compared as plain text.
     */
    private String getHostIP(String hostname) {
        try {
            InetAddress ipaddr = InetAddress.getByName(hostname);
            return ipaddr.getHostAddress();
        } catch (UnknownHostException e) {
            return hostname;
        }
    }
    
    /**
     * Probes a TCP port by opening and closing a direct connection. Proxy.NO_PROXY keeps any
     * configured proxy out of the probe, and each probe can block the caller for up to 30 seconds.
     */
    private ConnState testConnection(String hostname, int port) {
        int timeout = 30 * 1000; // 30 seconds timeout
        Socket socket = null;

        DebugOut.logDebug("ui", "testConnection, connecting to Port " + port);
        try {
            socket = new Socket(Proxy.NO_PROXY);
            socket.connect(new InetSocketAddress(hostname, port), timeout);
            socket.close();
        } catch (ConnectException e) {
            DebugOut.logDebug("ui", "Connection Exception: Port " + port);
            return ConnState.CONNECTION_REFUSED;
        } catch (Exception e) {
            DebugOut.logDebug("ui", "Port " + port + " failed");
            return ConnState.CONNECTION_FAILED;
        }
        return ConnState.CONNECTION_SUCCESS;

    }

    /**
     * Adds a tab for a host typed in by the user. The port probes and the duplicate check must
     * pass first, and on success the new tab is selected and the pane shown. The bpp argument is
     * not used here.
     */
    public void addNewSession(String hostname, int bpp) {
        // Try the video port first, then the serial port
        if (testConnection(hostname, VIDEO_PORT) != ConnState.CONNECTION_SUCCESS) {
            ConnState status = testConnection(hostname, SERIAL_PORT);
            if (status != ConnState.CONNECTION_SUCCESS) {
                // The two failures get different messages: FAILED is shown for a timeout or an
                // unreachable host, REFUSED when the host answered on neither port.
                if (status == ConnState.CONNECTION_FAILED) {
                    JOptionPane.showMessageDialog(
                            mainFrame, 
                            "Failed to connect to target SP " + hostname + ".", 
                            "Connection failed", 
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(
                            mainFrame, 
                            hostname + " KVMS may be disabled or running an unsupported version.", 
                            "Connection failed", 
                            JOptionPane.ERROR_MESSAGE);
                }
                // addSessionMenuItemActionPerformed pauses the selected session before asking for
                // a new one, so a failed add resumes that session's video here.
                sendResumeVideoRedir();
                return;
            }
        }
        // Duplicates are found by resolved address, not by name. A match is refused only when the
        // existing session's video is AST2K or AST2100; for other types a second tab for the same
        // host is added.
        String hostIP = getHostIP(hostname);
        for (RedirSession temp : sessionList) {
            if (hostIP.equals(getHostIP(temp.getHost()))) {
                if (temp.videoSession.isAST2K() || temp.videoSession.isAST2100()) {
                    JOptionPane.showMessageDialog(
                            mainFrame, 
                            "A session to the same host already exists", 
                            "Session already exists",
                            JOptionPane.ERROR_MESSAGE);
                    // Resumes the video of the existing session for that host, which may not be
                    // the selected tab.
                    dispatcher.addEvent(VideoRedirEvent.createResumeVideoRedirEvent(temp));
                    return;
                }
            }
        }

        // Setting sessionIndex to the tab count before addSession makes indexMap record the new
        // session at the position its tab is about to take.
        sessionIndex = sessionTabsPane.getTabCount();

        addSession(hostname, sessionIndex);
        sessionTabsPane.setSelectedIndex(sessionIndex);
        sessionTabsPane.setVisible(true);

    }

    /**
     * Resumes video on the selected session; does nothing while no tab exists (sessionIndex -1).
     */
    public void sendResumeVideoRedir() {
        DebugOut.logInfo("video", "enter sendResumeVideoRedir");
        if (sessionIndex >= 0) {
            RedirSession session = sessionList.get(sessionIndex);
            dispatcher.addEvent(VideoRedirEvent.createResumeVideoRedirEvent(session));
        }
    }

    /**
     * Unlike the hostname overload, this one skips the port probes and the duplicate check, and it
     * leaves the pane's visibility as it is.
     */
    public void addNewSession(BladeInfo blade) {

        sessionIndex = sessionTabsPane.getTabCount();
        addSession(blade, sessionIndex);
        sessionTabsPane.setSelectedIndex(sessionIndex);

    }

    /**
     * Must run after the constructor and before any session is added, because every handler and
     * addSession queue events on this dispatcher; each path in main calls it right after
     * construction.
     */
    private void initDispatcher() {
        dispatcher = new DispatchMaster(this);

    }

    /**
     * Registers a new session everywhere it is tracked: it is appended to sessionList and
     * prefList, mapped in indexMap, given a per-session event dispatcher and video callbacks, and
     * finally given a tab. The caller must pass the current tab count as the index.
     */
    private RedirSession addSession(String host, int index) {
        RedirSession session = new RedirSession(host);
        sessionList.add(session);

        SessionPrefs prefs = new SessionPrefs(mainFrame, session);
        prefList.add(prefs);

        indexMap.put(session, index);

        //Map the event type ids to event handlers
        HashMap handlerMap = new HashMap(5);
        handlerMap.put(RedirEvent.ID_VIDEO_REDIR_EVENT, new VideoEventHandler(this));
        handlerMap.put(RedirEvent.ID_HID_REDIR_EVENT, new HIDEventHandler(this));
        handlerMap.put(RedirEvent.ID_CDROM_REDIR_EVENT, new CDROMEventHandler(this));
        handlerMap.put(RedirEvent.ID_FLOPPY_REDIR_EVENT, new FloppyEventHandler(this));
        handlerMap.put(RedirEvent.ID_GENERAL_REDIR_EVENT, new GeneralEventHandler(this));

        // The master dispatcher routes each session's events to its own dispatcher; deleteSession
        // unregisters it before any other cleanup.
        SessionEventDispatcher sessionDispatcher = new SessionEventDispatcher(this, session, handlerMap, host);
        dispatcher.addSessionEventDispatcher(session, sessionDispatcher);

        // Callbacks allow other classes to communicate with main thread and its devices
        session.videoSession.addVideoCallbacks(new VideoHandler(dispatcher, session));

        // The tab is added last. Adding the first tab to an empty pane selects it and fires
        // sessionTabsPaneStateChanged, which reads sessionList, indexMap and prefList for this
        // session, so those must already hold it.
        addSessionTab(host, session);

        // A session added for a previously stopped host is no longer considered stopped.
        DebugOut.logDebug("ui", "GO FIND IT IS DELETED/STOPPED SESSION");
        if (isStoppedSession(host)) {
            DebugOut.logDebug("ui", "it is deleted/stopped session");
            stoppedSession.remove(host);
        }
        // Only this hostname overload enables Start Redirection; the BladeInfo overload leaves the
        // item as it is.
        startRedirItem.setEnabled(true);

        return session;

    }

    /**
     * Same registration as the hostname overload, but the session is built with the blade's user
     * name and password; it does not clear a stopped mark and does not enable Start Redirection.
     */
    private RedirSession addSession(BladeInfo blade, int index) {
        RedirSession session = new RedirSession(blade.getHostname(), blade.getUsername(), blade.getPassword(), true);
        sessionList.add(session);

        SessionPrefs prefs = new SessionPrefs(mainFrame, session);
        prefList.add(prefs);

        indexMap.put(session, index);

        //Map the event type ids to event handlers
        HashMap handlerMap = new HashMap(5);
        handlerMap.put(RedirEvent.ID_VIDEO_REDIR_EVENT, new VideoEventHandler(this));
        handlerMap.put(RedirEvent.ID_HID_REDIR_EVENT, new HIDEventHandler(this));
        handlerMap.put(RedirEvent.ID_CDROM_REDIR_EVENT, new CDROMEventHandler(this));
        handlerMap.put(RedirEvent.ID_FLOPPY_REDIR_EVENT, new FloppyEventHandler(this));
        handlerMap.put(RedirEvent.ID_GENERAL_REDIR_EVENT, new GeneralEventHandler(this));

        SessionEventDispatcher sessionDispatcher = new SessionEventDispatcher(this, session, handlerMap, blade.getHostname());
        dispatcher.addSessionEventDispatcher(session, sessionDispatcher);

        // Callbacks allow other classes to communicate with main thread
        session.videoSession.addVideoCallbacks(new VideoHandler(dispatcher, session));

        addSessionTab(blade.getHostname(), session);

        return session;

    }

    /**
     * Adds one tab per non-null entry. A user name equal to the literal ":::" makes the entry use
     * the hostname-only overload, so no credentials are passed for it.
     */
    public void addBladeSessions(ArrayList<BladeInfo> bladeList) {
        RedirSession session;

        for (int i = 0; i < bladeList.size(); i++) {
            if (bladeList.get(i) != null) {
                if (bladeList.get(i).getUsername().equals(":::")) {
                    // The tab count is read again for each entry, so each new session's index
                    // matches the tab it is about to get.
                    session = addSession(bladeList.get(i).getHostname(), sessionTabsPane.getTabCount());
                } else {
                    session = addSession(bladeList.get(i), sessionTabsPane.getTabCount());
                }

                // Only the list position decides: entry 0 is added but not started here, and every
                // later entry is started and paused at once. If entry 0 is null, entry 1 is still
                // started and paused.
                if (i != 0) {
                    startRedirection(session);
                    //Pause any host that is not focused on by default
                    dispatcher.addEvent(VideoRedirEvent.createPauseVideoRedirEvent(session));
                }

            }

        }

        // The pane is shown only after all tabs exist.
        sessionTabsPane.setVisible(true);

    }

    /**
     * Removes a session, its panel, its preferences and its tab, and shifts the indexes of the
     * sessions after it. The per-session dispatcher is unregistered first, so events still queued
     * for this session are not routed after removal begins.
     */
    public void deleteSession(RedirSession session) {
        dispatcher.removeSessionEventDispatcher(session);

        // Short pause before the tabs are updated
        try {
            Thread.sleep(200);
        } catch (Exception ignore) {
        }

        // Get the deleted index
        int index = indexMap.get(session);
        int tabIndex = index;

        RedirSession newSession = null;
        // The selection changes while the tab still exists. Deleting tab 0 selects tab 0 itself
        // and sets delFirstSession; deleting any later tab selects the one before it, which fires
        // sessionTabsPaneStateChanged first.
        if ((index == 0) && (sessionTabsPane.getTabCount() > 0)) {
            DebugOut.logDebug("ui", "delete first session");
            delFirstSession = true;
            sessionTabsPane.setSelectedIndex(index);
        } else if (index > 0) {
            DebugOut.logWarn("ui", "entre index > 0");
            sessionTabsPane.setSelectedIndex(index - 1);
        }


        // When this is the only session, the keyboard, mouse and storage UI are reset before the
        // lists become empty, while sessionIndex can still reach this session's panel.
        if (sessionList.size() == 1) {
            // No session is left once this one is removed, so reset the device UI
            DebugOut.logInfo("ui", "Last session deleted");
            stopKeyboardUI();
            stopMouseUI();
            setCDROMDisplay(false);
            setFloppyDisplay(false);
        }

        // Example: sessions A, B, C at 0, 1, 2; deleting B removes index 1, leaving [A, C], and
        // the loop maps C to 1.
        sessionList.remove(tabIndex);
        // Shift the indexes of the following sessions down by one
        int listSize = sessionList.size();
        while (index < listSize) {
            DebugOut.logDebug("ui", "enter index < listSize");
            newSession = sessionList.get(index);

            // If the first pane is being deleted
            if (delFirstSession) {
                // The relative mode local mouse needs to be deactivated
                if (newSession.hidSession != null && newSession.hidSession.isMouseRedirActive() && newSession.hidSession.isAbsoluteMode() == false) {
                    dispatcher.addEvent(HIDRedirEvent.createStopMouseRedirEvent(newSession));
                }
                // Load in current status (active or inactive) of devices
                setUIState(newSession);
                
                connectHIDCallbacks(newSession);

                dispatcher.addEvent(VideoRedirEvent.createResumeVideoRedirEvent(newSession));
            }
            indexMap.put(newSession, index);
            index++;
        }

        // Start and stop menu items are disabled when the first session was deleted
        if (delFirstSession == true) {
            startRedirItem.setEnabled(false);
            restartRedirItem.setEnabled(false);
            stopRedirItem.setEnabled(false);
            // Work is complete
            finishUpdateIndexMap = true;
        }
        // Finally remove the elements at the deleted index
        redirPanelList.remove(tabIndex);
        prefList.remove(tabIndex);
        sessionTabsPane.remove(tabIndex);

    }

    /**
     * True from the moment deleteSession begins removing tab 0 until resetDeleteFirstSessionVar is
     * called.
     */
    public boolean isDeleteFirstSession() {
        return delFirstSession;
    }

    /**
     * Lets other code wait until deleteSession has finished shifting the indexes after tab 0 was
     * removed.
     */
    public boolean isUpdateIndexMapFinished() {
        return finishUpdateIndexMap;
    }

    /**
     * Clears both flags together, so a later deletion of tab 0 starts from a clean state.
     */
    public void resetDeleteFirstSessionVar() {
        delFirstSession = false;
        finishUpdateIndexMap = false;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        mouseModeGroup = new javax.swing.ButtonGroup();
        sessionTabsPane = new javax.swing.JTabbedPane();
        statusPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        extraStatusPanel = new javax.swing.JPanel();
        ledStatusPanel = new javax.swing.JPanel();
        devicesSeparator = new javax.swing.JSeparator();
        devicesPanel = new javax.swing.JPanel();
        activeClientsSeparator = new javax.swing.JSeparator();
        activeClientsLabel = new javax.swing.JLabel();
        fpsSeparator = new javax.swing.JSeparator();
        fpsLabel = new javax.swing.JLabel();
        frameMenuBar = new javax.swing.JMenuBar();
        redirMenu = new javax.swing.JMenu();
        startRedirItem = new javax.swing.JMenuItem();
        restartRedirItem = new javax.swing.JMenuItem();
        stopRedirItem = new javax.swing.JMenuItem();
        redirSeparator = new javax.swing.JSeparator();
        addSessionMenuItem = new javax.swing.JMenuItem();
        delSessionMenuItem = new javax.swing.JMenuItem();
        saveSessionList = new javax.swing.JMenuItem();
        restoreSessionList = new javax.swing.JMenuItem();
        quitSeparator = new javax.swing.JSeparator();
        quitRedirItem = new javax.swing.JMenuItem();
        devicesMenu = new javax.swing.JMenu();
        keyboardMenuCheck = new javax.swing.JCheckBoxMenuItem();
        mouseMenuCheck = new javax.swing.JCheckBoxMenuItem();
        cdromMenuCheck = new javax.swing.JCheckBoxMenuItem();
        floppyMenuCheck = new javax.swing.JCheckBoxMenuItem();
        deviceMenuSeparator1 = new javax.swing.JSeparator();
        cdromImageMenuCheck = new javax.swing.JCheckBoxMenuItem();
        floppyImageMenuCheck = new javax.swing.JCheckBoxMenuItem();
        ast2000CdromNfsMenuCheck = new javax.swing.JCheckBoxMenuItem();
        ast2000FloppyNfsMenuCheck = new javax.swing.JCheckBoxMenuItem();
        deviceMenuSeparator2 = new javax.swing.JSeparator();
        savePrefsMenu = new javax.swing.JMenuItem();
        keysMenu = new javax.swing.JMenu();
        autoKeybreakModeCheck = new javax.swing.JCheckBoxMenuItem();
        statefulLockingModeCheck = new javax.swing.JCheckBoxMenuItem();
        keysMenuSeparator = new javax.swing.JSeparator();
        leftAltMenuCheck = new javax.swing.JCheckBoxMenuItem();
        rightAltMenuCheck = new javax.swing.JCheckBoxMenuItem();
        f10Item = new javax.swing.JMenuItem();
        ctrlAltDelItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        ctrlSpaceItem = new javax.swing.JMenuItem();
        capsLockItem = new javax.swing.JMenuItem();
        allowScalingMenuCheck = new javax.swing.JCheckBoxMenuItem();
        videoMenu = new javax.swing.JMenu();
        videocfgMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();
        compressionModeMenu = new JMenu();
        compressionModeMenuRadio_YUV420 = new JRadioButtonMenuItem();
        compressionModeMenuRadio_YUV444 = new JRadioButtonMenuItem();
        compressionModeMenuRadio_VQ2COLOR = new JRadioButtonMenuItem();
        compressionModeMenuRadio_VQ4COLOR = new JRadioButtonMenuItem();
        RC4Menu = new javax.swing.JMenu();
        RC4EnableMenuItem = new javax.swing.JCheckBoxMenuItem();
        RC4ResetMenuItem = new javax.swing.JCheckBoxMenuItem();

        // The window listener runs mainWindowClosing, which stops every session and calls
        // System.exit itself, before the default EXIT_ON_CLOSE action would apply.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Oracle(R) Integrated Lights Out Manager Remote Console");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                mainWindowClosing(evt);
            }
        });

        getAccessibleContext().setAccessibleDescription("Main window for java based video, keyboard, mouse, cdrom, and floppy redirection client");
        // The tab strip cannot take keyboard focus, so key presses are not taken by the tab strip.
        sessionTabsPane.setFocusable(false);
        sessionTabsPane.setMinimumSize(new java.awt.Dimension(400, 300));
        sessionTabsPane.setOpaque(true);
        sessionTabsPane.setPreferredSize(new java.awt.Dimension(1032, 804));
        sessionTabsPane.setRequestFocusEnabled(false);
        // Every selection change, whether from the user, addTab, setSelectedIndex or a removed
        // tab, goes through sessionTabsPaneStateChanged.
        sessionTabsPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sessionTabsPaneStateChanged(evt);
            }
        });

        getContentPane().add(sessionTabsPane, java.awt.BorderLayout.CENTER);

        sessionTabsPane.getAccessibleContext().setAccessibleName("Session Tabs Pane");
        sessionTabsPane.getAccessibleContext().setAccessibleDescription("The tabs containing the active redirection sessions are in this pane");
        statusPanel.setLayout(new java.awt.BorderLayout());

        statusPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        statusPanel.setFocusable(false);
        statusPanel.setRequestFocusEnabled(false);
        statusPanel.setVerifyInputWhenFocusTarget(false);
        statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        statusLabel.setLabelFor(statusPanel);
        statusLabel.setText("Disconnected");
        statusLabel.setToolTipText("Status of current redirection session");
        statusLabel.setFocusable(false);
        statusLabel.setRequestFocusEnabled(false);
        statusLabel.setVerifyInputWhenFocusTarget(false);
        statusPanel.add(statusLabel, java.awt.BorderLayout.WEST);

        extraStatusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

        extraStatusPanel.setFocusable(false);
        extraStatusPanel.setRequestFocusEnabled(false);
        extraStatusPanel.setVerifyInputWhenFocusTarget(false);
        ledStatusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        ledStatusPanel.setFocusable(false);
        ledStatusPanel.setRequestFocusEnabled(false);
        extraStatusPanel.add(ledStatusPanel);

        devicesSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        devicesSeparator.setMinimumSize(new java.awt.Dimension(2, 28));
        devicesSeparator.setPreferredSize(new java.awt.Dimension(2, 28));
        extraStatusPanel.add(devicesSeparator);

        devicesPanel.setFocusable(false);
        devicesPanel.setRequestFocusEnabled(false);
        extraStatusPanel.add(devicesPanel);

        activeClientsSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        activeClientsSeparator.setMinimumSize(new java.awt.Dimension(2, 28));
        activeClientsSeparator.setPreferredSize(new java.awt.Dimension(2, 28));
        extraStatusPanel.add(activeClientsSeparator);

        activeClientsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        activeClientsLabel.setLabelFor(extraStatusPanel);
        activeClientsLabel.setText("Active Clients: 0");
        extraStatusPanel.add(activeClientsLabel);

        activeClientsLabel.getAccessibleContext().setAccessibleName("Active Clients");
        activeClientsLabel.getAccessibleContext().setAccessibleDescription("The number of clients (counting this one) that are connected");
        fpsSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        fpsSeparator.setMinimumSize(new java.awt.Dimension(2, 28));
        fpsSeparator.setPreferredSize(new java.awt.Dimension(2, 28));
        extraStatusPanel.add(fpsSeparator);

        fpsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        fpsLabel.setLabelFor(extraStatusPanel);
        fpsLabel.setText("FPS: 0.0");
        fpsLabel.setMinimumSize(new java.awt.Dimension(55, 15));
        fpsLabel.setPreferredSize(new java.awt.Dimension(55, 15));
        extraStatusPanel.add(fpsLabel);

        fpsLabel.getAccessibleContext().setAccessibleName("Frame rate");
        fpsLabel.getAccessibleContext().setAccessibleDescription("Frame rate of the redirection display");
        statusPanel.add(extraStatusPanel, java.awt.BorderLayout.EAST);

        extraStatusPanel.getAccessibleContext().setAccessibleName("Extra status panel");
        extraStatusPanel.getAccessibleContext().setAccessibleDescription("Extra status information, including frame rate and the number of active clients connected");
        getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);

        // Menu accelerators use Alt plus a letter, so those combinations open menu actions
        // locally.
        redirMenu.setMnemonic('R');
        redirMenu.setText("Redirection");
        redirMenu.setToolTipText("Start or stop all redirection");
        startRedirItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.ALT_MASK));
        startRedirItem.setMnemonic('s');
        startRedirItem.setText("Start Redirection");
        startRedirItem.setToolTipText("Start the redirection session");
        startRedirItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startRedirItemActionPerformed(evt);
            }
        });

        redirMenu.add(startRedirItem);

        restartRedirItem.setMnemonic('r');
        restartRedirItem.setText("Restart Redirection");
        restartRedirItem.setToolTipText("Stop the redirection client and start it again");
        restartRedirItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restartRedirItemActionPerformed(evt);
            }
        });

        redirMenu.add(restartRedirItem);

        stopRedirItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, java.awt.event.InputEvent.ALT_MASK));
        stopRedirItem.setMnemonic('t');
        stopRedirItem.setText("Stop Redirection");
        stopRedirItem.setToolTipText("Stop redirection, but do not close the redirection client");
        stopRedirItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopRedirItemActionPerformed(evt);
            }
        });

        redirMenu.add(stopRedirItem);

        redirMenu.add(redirSeparator);

        addSessionMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.ALT_MASK));
        addSessionMenuItem.setMnemonic('n');
        addSessionMenuItem.setText("New Session...");
        addSessionMenuItem.setToolTipText("Add a new redirection session to the set of redirection tabs");
        addSessionMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addSessionMenuItemActionPerformed(evt);
            }
        });

        redirMenu.add(addSessionMenuItem);

        delSessionMenuItem.setMnemonic('d');
        delSessionMenuItem.setText("Delete Session");
        delSessionMenuItem.setToolTipText("Delete the current redirection session from the tab set");
        delSessionMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delSessionMenuItemActionPerformed(evt);
            }
        });

        redirMenu.add(delSessionMenuItem);

        saveSessionList.setMnemonic('l');
        saveSessionList.setText("Save session list");
        saveSessionList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveSessionListActionPerformed(evt);
            }
        });

        redirMenu.add(saveSessionList);

        restoreSessionList.setText("Restore Sessions");
        restoreSessionList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreSessionListActionPerformed(evt);
            }
        });

        redirMenu.add(restoreSessionList);

        redirMenu.add(quitSeparator);

        quitRedirItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.ALT_MASK));
        quitRedirItem.setMnemonic('q');
        quitRedirItem.setText("Quit");
        quitRedirItem.setToolTipText("Close the redirection client");
        quitRedirItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitRedirItemActionPerformed(evt);
            }
        });

        redirMenu.add(quitRedirItem);

        frameMenuBar.add(redirMenu);

        devicesMenu.setMnemonic('e');
        devicesMenu.setText("Devices");
        devicesMenu.setToolTipText("Redirect devices like the keyboard, mouse, and CD-ROM drive");
        devicesMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                devicesMenuActionPerformed(evt);
            }
        });

        keyboardMenuCheck.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_K, java.awt.event.InputEvent.ALT_MASK));
        keyboardMenuCheck.setMnemonic('k');
        keyboardMenuCheck.setText("Keyboard");
        keyboardMenuCheck.setToolTipText("Redirect the local keyboard");
        // All device items start disabled; setStartRedirSuccess and setUIState enable them once a
        // session's redirection is active.
        keyboardMenuCheck.setEnabled(false);
        keyboardMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyboardMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(keyboardMenuCheck);

        mouseMenuCheck.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_M, java.awt.event.InputEvent.ALT_MASK));
        mouseMenuCheck.setMnemonic('m');
        mouseMenuCheck.setText("Mouse");
        mouseMenuCheck.setToolTipText("Redirect the local mouse");
        mouseMenuCheck.setEnabled(false);
        mouseMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mouseMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(mouseMenuCheck);

        cdromMenuCheck.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.ALT_MASK));
        cdromMenuCheck.setMnemonic('c');
        cdromMenuCheck.setText("CD-ROM...");
        cdromMenuCheck.setToolTipText("Redirect the local CD-ROM drive");
        cdromMenuCheck.setEnabled(false);
        cdromMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cdromMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(cdromMenuCheck);

        floppyMenuCheck.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.ALT_MASK));
        floppyMenuCheck.setMnemonic('f');
        floppyMenuCheck.setText("Floppy...");
        floppyMenuCheck.setToolTipText("Redirect the local floppy drive");
        floppyMenuCheck.setEnabled(false);
        floppyMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                floppyMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(floppyMenuCheck);

        devicesMenu.add(deviceMenuSeparator1);

        cdromImageMenuCheck.setMnemonic('i');
        cdromImageMenuCheck.setText("CD-ROM Image...");
        cdromImageMenuCheck.setToolTipText("Redirect the CDROM image");
        cdromImageMenuCheck.setEnabled(false);
        cdromImageMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cdromImageMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(cdromImageMenuCheck);

        floppyImageMenuCheck.setMnemonic('l');
        floppyImageMenuCheck.setText("Floppy Image...");
        floppyImageMenuCheck.setToolTipText("Redirect the Floppy image");
        floppyImageMenuCheck.setEnabled(false);
        floppyImageMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                floppyImageMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(floppyImageMenuCheck);

        ast2000CdromNfsMenuCheck.setMnemonic('n');
        ast2000CdromNfsMenuCheck.setText("CD-ROM NFS");
        ast2000CdromNfsMenuCheck.setEnabled(false);
        ast2000CdromNfsMenuCheck.setToolTipText("NFS support");
        ast2000CdromNfsMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ast2000CdromNfsMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(ast2000CdromNfsMenuCheck);

        ast2000FloppyNfsMenuCheck.setMnemonic('y');
        ast2000FloppyNfsMenuCheck.setText("Floppy NFS");
        ast2000FloppyNfsMenuCheck.setEnabled(false);
        ast2000FloppyNfsMenuCheck.setToolTipText("NFS Support");
        ast2000FloppyNfsMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ast2000FloppyNfsMenuCheckActionPerformed(evt);
            }
        });

        devicesMenu.add(ast2000FloppyNfsMenuCheck);

        devicesMenu.add(deviceMenuSeparator2);

        savePrefsMenu.setText("Save as host defaults");
        savePrefsMenu.setToolTipText("Save as host defaults");
        savePrefsMenu.setEnabled(false);
        savePrefsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savePrefsMenuActionPerformed(evt);
            }
        });

        devicesMenu.add(savePrefsMenu);

        frameMenuBar.add(devicesMenu);

        keysMenu.setMnemonic('B');
        keysMenu.setText("Keyboard");
        keysMenu.setToolTipText("Keyboard modes and individual key send options");
        autoKeybreakModeCheck.setMnemonic('a');
        autoKeybreakModeCheck.setText("Auto-Keybreak Mode");
        autoKeybreakModeCheck.setToolTipText("Automatically send a keybreak after every keypress.  This can fix some keyboard problems on slow connections");
        autoKeybreakModeCheck.setEnabled(false);
        autoKeybreakModeCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoKeybreakModeCheckActionPerformed(evt);
            }
        });

        keysMenu.add(autoKeybreakModeCheck);

        statefulLockingModeCheck.setMnemonic('s');
        statefulLockingModeCheck.setText("Stateful Key Locking");
        statefulLockingModeCheck.setToolTipText("Turn this on if your client uses stateful key locking (Solaris with XSun, OSX)");
        statefulLockingModeCheck.setEnabled(false);
        statefulLockingModeCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statefulLockingModeCheckActionPerformed(evt);
            }
        });

        keysMenu.add(statefulLockingModeCheck);

        keysMenu.add(keysMenuSeparator);

        leftAltMenuCheck.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.InputEvent.ALT_MASK));
        leftAltMenuCheck.setMnemonic('l');
        leftAltMenuCheck.setText("Left Alt Key");
        leftAltMenuCheck.setToolTipText("Toggle the left Alt key on or off");
        leftAltMenuCheck.setEnabled(false);
        leftAltMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                leftAltMenuCheckActionPerformed(evt);
            }
        });

        keysMenu.add(leftAltMenuCheck);

        rightAltMenuCheck.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.ALT_MASK));
        rightAltMenuCheck.setMnemonic('r');
        rightAltMenuCheck.setText("Right Alt / Alt Graph Key");
        rightAltMenuCheck.setToolTipText("Toggle the right Alt / Alt Graph key on or off");
        rightAltMenuCheck.setEnabled(false);
        rightAltMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rightAltMenuCheckActionPerformed(evt);
            }
        });

        keysMenu.add(rightAltMenuCheck);

        f10Item.setMnemonic('f');
        f10Item.setText("F10");
        f10Item.setToolTipText("Send the F10 key");
        f10Item.setEnabled(false);
        f10Item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                f10ItemActionPerformed(evt);
            }
        });

        keysMenu.add(f10Item);

        ctrlAltDelItem.setMnemonic('c');
        ctrlAltDelItem.setText("Control Alt Delete");
        ctrlAltDelItem.setToolTipText("Send the Control-Alt-Delete sequence");
        ctrlAltDelItem.setEnabled(false);
        ctrlAltDelItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ctrlAltDelItemActionPerformed(evt);
            }
        });

        keysMenu.add(ctrlAltDelItem);

        keysMenu.add(jSeparator1);

        ctrlSpaceItem.setText("Control Space");
        ctrlSpaceItem.setToolTipText("Send the Control-Space sequence to enable input method on remote host");
        ctrlSpaceItem.setEnabled(false);
        ctrlSpaceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ctrlSpaceItemActionPerformed(evt);
            }
        });

        keysMenu.add(ctrlSpaceItem);

        capsLockItem.setText("Caps Lock");
        capsLockItem.setToolTipText("Send the CapsLock key to enable input method with Russian and Greek keyboards");
        capsLockItem.setEnabled(false);
        capsLockItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                capsLockItemActionPerformed(evt);
            }
        });

        keysMenu.add(capsLockItem);

        frameMenuBar.add(keysMenu);

        videoMenu.setMnemonic('V');
        videoMenu.setText("Video");
        videoMenu.setToolTipText("Video Configuration Options");
        videocfgMenuItem.setMnemonic('a');
        videocfgMenuItem.setText("Configure");
        videocfgMenuItem.setEnabled(false);
        videocfgMenuItem.setToolTipText("Video Configuration Options");
        videocfgMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                videocfgMenuItemActionPerformed(evt);
            }
        });

        allowScalingMenuCheck.setMnemonic('s');
        allowScalingMenuCheck.setText("Allow Scaling");
        allowScalingMenuCheck.setToolTipText("Enable or Disable down scaling when resizing");
        allowScalingMenuCheck.setEnabled(false);
        allowScalingMenuCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allowScalingMenuCheckActionPerformed(evt);
            }
        });

        compressionModeMenu = new JMenu();
        compressionModeMenuRadio_YUV420 = new JRadioButtonMenuItem();
        compressionModeMenuRadio_YUV444 = new JRadioButtonMenuItem();
        compressionModeMenuRadio_VQ2COLOR = new JRadioButtonMenuItem();
        compressionModeMenuRadio_VQ4COLOR = new JRadioButtonMenuItem();
        // Shared by the compression mode radio items and the RC4 items
        ActionListener compressionModelistener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    compressionModeActionPerformed(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };


        compressionModeMenu.setMnemonic('i');
        compressionModeMenu.setText("Display Quality");
        compressionModeMenu.setToolTipText("Display Quality");
        compressionModeMenu.setEnabled(false);

        compressionModeMenuRadio_YUV420.setMnemonic('Y');
        compressionModeMenuRadio_YUV420.setText("YUV420 (Million color, high compression)");
        compressionModeMenuRadio_YUV420.setToolTipText("Transmits a higher compressed color image data scheme resulting in an optimized data transfer rate. ");
        compressionModeMenuRadio_YUV420.setActionCommand("YUV420");
        // YUV420 starts selected; setCurrentCompressionMode moves the selection when the mode is
        // set elsewhere.
        compressionModeMenuRadio_YUV420.setSelected(true);
        compressionModeMenuRadio_YUV420.addActionListener(compressionModelistener);

        compressionModeMenuRadio_YUV444.setMnemonic('U');
        compressionModeMenuRadio_YUV444.setText("YUV444 (Million color, low compression)");
        compressionModeMenuRadio_YUV444.setToolTipText("Transmits a low compressed color image data scheme resulting in a greater image resolution.");
        compressionModeMenuRadio_YUV444.setActionCommand("YUV444");
        compressionModeMenuRadio_YUV444.addActionListener(compressionModelistener);

        compressionModeMenuRadio_VQ2COLOR.setMnemonic('2');
        compressionModeMenuRadio_VQ2COLOR.setText("VQ2 (2 color terminal window)");
        compressionModeMenuRadio_VQ2COLOR.setToolTipText("Transmits a low compressed video data scheme that works best for two-color terminal display outputs.");
        compressionModeMenuRadio_VQ2COLOR.setActionCommand("VQ2COLOR");
        compressionModeMenuRadio_VQ2COLOR.addActionListener(compressionModelistener);

        compressionModeMenuRadio_VQ4COLOR.setMnemonic('4');
        compressionModeMenuRadio_VQ4COLOR.setText("VQ4 (4 color terminal window)");
        compressionModeMenuRadio_VQ4COLOR.setToolTipText("Transmits a low compressed video data scheme that works best for four-color terminal display outputs. ");
        compressionModeMenuRadio_VQ4COLOR.setActionCommand("VQ4COLOR");
        compressionModeMenuRadio_VQ4COLOR.addActionListener(compressionModelistener);


        // The group keeps exactly one of the four quality options selected.
        ButtonGroup group = new ButtonGroup();
        group.add(compressionModeMenuRadio_YUV420);
        group.add(compressionModeMenuRadio_YUV444);
        group.add(compressionModeMenuRadio_VQ2COLOR);
        group.add(compressionModeMenuRadio_VQ4COLOR);

        compressionModeMenu.add(compressionModeMenuRadio_YUV420);
        compressionModeMenu.add(compressionModeMenuRadio_YUV444);
        compressionModeMenu.add(compressionModeMenuRadio_VQ2COLOR);
        compressionModeMenu.add(compressionModeMenuRadio_VQ4COLOR);

        RC4Menu.setText("RC4");
        RC4Menu.setToolTipText("RC4 encryption");

        // RC4Enable starts checked and RC4Reset unchecked; compressionModeActionPerformed reads
        // their states as the 1/0 flags it sends.
        RC4EnableMenuItem.setSelected(true);
        RC4EnableMenuItem.setText("RC4Enable");
        RC4EnableMenuItem.setToolTipText("Enable or Disable RC4 Encryption");
        // A JMenuItem with no action command reports its text, so clicks here reach
        // compressionModeActionPerformed with "RC4Enable" or "RC4Reset", which match no quality
        // mode.
        RC4EnableMenuItem.addActionListener(compressionModelistener);

        RC4ResetMenuItem.setSelected(false);
        RC4ResetMenuItem.setText("RC4Reset");
        RC4ResetMenuItem.setToolTipText("Enable or Disable RC4 key expansion");
        RC4ResetMenuItem.addActionListener(compressionModelistener);

        RC4Menu.add(RC4EnableMenuItem);
        RC4Menu.add(RC4ResetMenuItem);

        // Configure is not added to the Video menu. The tab change handler and
        // setStartRedirSuccess later add or remove the quality and RC4 submenus depending on the
        // host's video type.
        videoMenu.add(allowScalingMenuCheck);
        videoMenu.add(compressionModeMenu);
        videoMenu.add(RC4Menu);

        frameMenuBar.add(videoMenu);
        // The glue pushes the Help menu to the right end of the menu bar.
        frameMenuBar.add(Box.createHorizontalGlue());

        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        helpMenu.setToolTipText("Help and version information");
        aboutMenuItem.setMnemonic('a');
        aboutMenuItem.setText("About");
        aboutMenuItem.setToolTipText("About this application");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });

        helpMenu.add(aboutMenuItem);

        frameMenuBar.add(helpMenu);

        setJMenuBar(frameMenuBar);

        // pack() sizes the frame to its contents; the constructor then replaces this size with the
        // stored or screen-based one.
        pack();
    }

    /**
     * Queues a video parameters event for the selected session; the menu item is created disabled
     * and is not added to any menu in this class.
     */
    private void videocfgMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        dispatcher.addEvent(VideoRedirEvent.createVideoParamsEvent(session));
    }

    private void ctrlSpaceItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // Press Control, press Space, release Space, release Control, in the order of a real key
        // chord, so the host sees Control held while Space is pressed.
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, true, session));
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_SPACE, KeyEvent.KEY_LOCATION_STANDARD, true, session));
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_SPACE, KeyEvent.KEY_LOCATION_STANDARD, false, session));
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT, false, session));
    }

    private void capsLockItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // A press then a release sends one complete Caps Lock keystroke.
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_CAPS_LOCK, KeyEvent.KEY_LOCATION_STANDARD, true, session));
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_CAPS_LOCK, KeyEvent.KEY_LOCATION_STANDARD, false, session));
    }

    /**
     * Starts or stops floppy image redirection over NFS for the selected session, depending on the
     * check state after the click.
     */
    private void ast2000FloppyNfsMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        //Check to see if item was selected
        if (((AbstractButton) evt.getSource()).isSelected()) {
            // Refuses to start while drive or plain image redirection of the floppy is checked,
            // and clears the check that was just set.
            if (floppyMenuCheck.isSelected() || floppyImageMenuCheck.isSelected()) {
                ((AbstractButton) evt.getSource()).setSelected(false);
                generalErrorMessage("Cannot redirect Floppy image", "Floppy image redirection cannot be started until normal floppy redirection is stopped");
                return;
            }
            // The dialog's path is read right after it is constructed and goes into the start
            // event.
            AST2000FloppyNFSDialog floppynfs = new AST2000FloppyNFSDialog();

            // Replaces any previous floppySession of this session. The error callback is attached
            // before the start event is queued, so failures during the start reach the callback.
            // Image paths pass false here, while drive redirection passes true.
            session.floppySession = new FloppyRedir(false);
            session.floppySession.addErrorCallback(new FloppyErrorCallback(dispatcher, session));
            // Redirect the image over NFS
            session.floppySession.setNfs(true);
            dispatcher.addEvent(FloppyRedirEvent.createStartImageRedirEvent(session, floppynfs.getPath()));
        } else {
            dispatcher.addEvent(FloppyRedirEvent.createStopFloppyRedirEvent(session));
        }

    }

    /**
     * CD-ROM counterpart of the floppy NFS handler: it refuses while drive or image redirection is
     * checked, then builds a fresh CDROMRedir marked for NFS and queues an ISO start with the
     * dialog's path.
     */
    private void ast2000CdromNfsMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // Check to see if stopped/started
        if (((AbstractButton) evt.getSource()).isSelected()) {
            // Conflicts check
            if (cdromMenuCheck.isSelected() || cdromImageMenuCheck.isSelected()) {
                ((AbstractButton) evt.getSource()).setSelected(false);
                generalErrorMessage("Cannot redirect CD-ROM image", "CD-ROM redirection cannot be started until it is stopped");

                return;
            }
            AST2000CDROMNFSDialog cdromnfs = new AST2000CDROMNFSDialog();

            session.cdromSession = new CDROMRedir(false);
            session.cdromSession.addErrorCallback(new CDROMErrorCallback(dispatcher, session));
            // Redirect the image over NFS
            session.cdromSession.setNfs(true);
            dispatcher.addEvent(CDROMRedirEvent.createStartISORedirEvent(session, cdromnfs.getPath()));
        } else {
            dispatcher.addEvent(CDROMRedirEvent.createStopCDROMRedirEvent(session));
        }

    }

    /**
     * Writes the selected session's current preferences as the defaults for its host; setUIState
     * enables the item only while those preferences report a change.
     */
    private void savePrefsMenuActionPerformed(java.awt.event.ActionEvent evt) {
        SessionPrefs prefs = getSessionPrefs(sessionList.get(sessionIndex));
        prefs.store();
    }

    private void devicesMenuActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * The same check state is read in setKeyboardRedirSuccess, so the locking style applies both
     * when keyboard redirection starts and when this item is toggled during a session.
     */
    private void statefulLockingModeCheckActionPerformed(java.awt.event.ActionEvent evt) {
        if (statefulLockingModeCheck.getState()) {
            DebugOut.logInfo("UI", "Turning stateful locking on");
        } else {
            DebugOut.logInfo("UI", "Turning stateful locking off");
        }

        // Keyboard handler style: 1 = stateful locking, 0 = not
        int style;
        if (statefulLockingModeCheck.getState()) {
            style = JRedirPanel.LOCK_STYLE_STATEFUL;
        } else {
            style = JRedirPanel.LOCK_STYLE_LITERAL;
        }
        // Replaces the keyboard handler of the selected tab's panel with one using the chosen
        // locking style.
        redirPanelList.get(sessionIndex).setKeyboardHandler(dispatcher, style);
    }

    /**
     * Restore and Save queue general events; both items are hidden in the constructor.
     */
    private void restoreSessionListActionPerformed(java.awt.event.ActionEvent evt) {
        DebugOut.log("UI", "Restoring sessions...");
        dispatcher.addEvent(GeneralRedirEvent.createRestoreSessionsRedirEvent());
    }

    private void saveSessionListActionPerformed(java.awt.event.ActionEvent evt) {
        DebugOut.log("UI", "Queing save session event");
        dispatcher.addEvent(GeneralRedirEvent.createSaveSessionsRedirEvent());
    }

    /**
     * Queues the stop before the delete for the selected session; does nothing while no tab
     * exists.
     */
    private void delSessionMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (sessionIndex < 0) {
            return;
        }
        RedirSession session = sessionList.get(sessionIndex);
        dispatcher.addEvent(VideoRedirEvent.createStopVideoRedirEvent(session));
        dispatcher.addEvent(GeneralRedirEvent.createDeleteSessionRedirEvent(session));
    }

    /**
     * Same sequence as Delete Session but for the given session, using the stop event built with
     * false; the guard checks sessionIndex, not the session passed in.
     */
    public void handleMaxSession(RedirSession session) {
        if (sessionIndex < 0) {
            return;
        }
        dispatcher.addEvent(VideoRedirEvent.createStopVideoRedirEvent(false, session));
        dispatcher.addEvent(GeneralRedirEvent.createDeleteSessionRedirEvent(session));
    }

    /**
     * Pauses the selected session's video before the new session event, so only one host streams
     * while the new host is entered; addNewSession resumes it if the add fails.
     */
    private void addSessionMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        if (!sessionList.isEmpty()) {
            RedirSession session = sessionList.get(sessionIndex);
            dispatcher.addEvent(VideoRedirEvent.createPauseVideoRedirEvent(session));
        }
        dispatcher.addEvent(GeneralRedirEvent.createNewSessionRedirEvent());
    }

    /**
     * The preference follows the check at once, before the start or stop is processed;
     * setMouseRedirFailure sets it back to false if the start fails.
     */
    private void mouseMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        SessionPrefs prefs = getSessionPrefs(session);

        if (mouseMenuCheck.isSelected()) {
            dispatcher.addEvent(HIDRedirEvent.createStartMouseRedirEvent(session));
        } else {
            dispatcher.addEvent(HIDRedirEvent.createStopMouseRedirEvent(session));
        }
        prefs.setMouseRedir(mouseMenuCheck.isSelected());
    }

    /**
     * Only queues the start or stop; setKeyboardRedirSuccess, setKeyboardRedirFailure and
     * stopKeyboardUI update the related menu items later.
     */
    private void keyboardMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        if (keyboardMenuCheck.isSelected()) {
            dispatcher.addEvent(HIDRedirEvent.createStartKeyboardRedirEvent(session));
        } else {
            dispatcher.addEvent(HIDRedirEvent.createStopKeyboardRedirEvent(session));
        }
    }

    /**
     * Runs on every tab selection change. It pauses the previously selected session, then loads
     * the new tab's device state, recomputes the video size, resumes video unless the host was
     * stopped, and rebuilds the Video and Devices menus for that host type.
     */
    private void sessionTabsPaneStateChanged(javax.swing.event.ChangeEvent evt)
    {

        // Pause video and deactivate the relative mode mouse of the previous session
        if (sessionIndex < sessionList.size() && sessionIndex >= 0) {
            RedirSession session = sessionList.get(sessionIndex);
            if (session.hidSession != null && session.hidSession.isMouseRedirActive() && session.hidSession.isAbsoluteMode() == false) {
                dispatcher.addEvent(HIDRedirEvent.createStopMouseRedirEvent(session));
            }
            dispatcher.addEvent(VideoRedirEvent.createPauseVideoRedirEvent(session));
        }
        // Get the index of this redirection session
        sessionIndex = sessionTabsPane.getSelectedIndex();

        if (sessionIndex >= 0) {
            // Load in current status (active or inactive) of devices
            setUIState(sessionList.get(sessionIndex));

            RedirSession session = sessionList.get(sessionIndex);
            // For non-G3 sessions the frame size is recomputed exactly as in the resize listener:
            // fit to the aspect ratio, subtract 5, round down to a multiple of 16.
            if (!session.isG3()) {
                JRedirPanel redirPanel = mainFrame.getRedirPanel(session);
                // Set the main frame's height and width to the redirPanel
                frameWidth = redirPanel.getWidth();
                frameHeight = redirPanel.getHeight();

                // If the aspect ratio is turned on, attempt to set the ratio of the frame to video resolution
                if (session.isAspectRatio()) {
                    srcWidth = session.getSrcwidth();
                    srcHeight = session.getSrcheight();

                    float ratio = (srcWidth * frameHeight) / (float) (srcHeight * frameWidth);

                    if (ratio > 1) {
                        frameHeight = Math.round(frameHeight / ratio);
                    } else {
                        frameWidth = Math.round(frameWidth * ratio);
                    }
                }

                //This is the dead spot of the panel. It hides the resize overlay functionality.
                frameWidth -= 5;
                frameHeight -= 5;
                // This is to round the size of the window down to the nearest 16.
                if (frameWidth % 16 != 0) {
                    frameWidth -= frameWidth % 16;
                }
                if ((frameHeight % 16) != 0) {
                    frameHeight -= frameHeight % 16;
                }
            }//end not g3

            DebugOut.logDebug("ui", "is session stopped == " + isStoppedSession(session.getHost()));
            // A host stopped with Stop Redirection keeps its video stopped and its menus untouched
            // when its tab is selected again, except while the first tab is being deleted.
            if (isStoppedSession(session.getHost()) && (delFirstSession == false)) {
                return;
            }
            dispatcher.addEvent(VideoRedirEvent.createResumeVideoRedirEvent(session));

            if (!session.isG3()) {  //not g3

                // Container.add removes a component from its old position first, so switching tabs
                // moves the Video menu to position 3 and the NFS items to positions 7 and 8 of the
                // Devices menu, their places from initComponents, without duplicating them.
                mainFrame.getFrameMenuBar().add(mainFrame.getVideoMenu(), 3);
                mainFrame.getDevicesMenu().insert(ast2000CdromNfsMenuCheck, 7);
                mainFrame.getDevicesMenu().insert(ast2000FloppyNfsMenuCheck, 8);
                // The quality and RC4 submenus appear only for AST2100 video; for other types they
                // are taken out of the Video menu.
                if (session.videoSession.isAST2100()) {
                    mainFrame.getVideoMenu().add(mainFrame.getCompressionModeMenu());
                    mainFrame.getVideoMenu().add(mainFrame.getRC4Menu());
                } else {
                    mainFrame.getVideoMenu().remove(mainFrame.getCompressionModeMenu());
                    mainFrame.getVideoMenu().remove(mainFrame.getRC4Menu());
                }
                // If the scaling flag is on and it is the first client connection
                if (session.isAst2000AllowScalingFlag() && session.videoSession.isFirstClient()) {
                    dispatcher.addEvent(VideoRedirEvent.createVideoScalingEvent(session));
                }
            } else {    //g3

                // G3 sessions get no NFS items and no Video menu at all.
                mainFrame.getDevicesMenu().remove(ast2000CdromNfsMenuCheck);
                mainFrame.getDevicesMenu().remove(ast2000FloppyNfsMenuCheck);
                mainFrame.getFrameMenuBar().remove(mainFrame.getVideoMenu());
            }
            // On Windows the right Alt item is taken out of the Keyboard menu; nothing in this
            // class puts it back.
            if (isWindows()) {
                mainFrame.getKeysMenu().remove(rightAltMenuCheck);
            }

            //refresh menu bar when switching between sessions
            mainFrame.getFrameMenuBar().repaint();
        } // end state change handler for changes of the sessionTabsPane
    }

    /**
     * Queues a no-prompt stop for every tab, saves the window size and exits the process.
     */
    private void mainWindowClosing(java.awt.event.WindowEvent evt)
    {
        int count = sessionTabsPane.getTabCount();
        for (int i = 0; i < count; i++) {
            // Issue a dispatched event to stop redir on all hosts on window closing
            if (sessionList.get(i) != null) {
                stopRedirectionNoPrompt(sessionList.get(i));
            }
        }

        setPrefMainWindowSize();
        System.exit(0);
    }

    private void f10ItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // Create a specific key combination: F10
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_F10, KeyEvent.KEY_LOCATION_STANDARD, true, session));
        dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_F10, KeyEvent.KEY_LOCATION_STANDARD, false, session));
    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Shows the version text, which includes the build line appended in the constructor.
        JOptionPane aboutPane = new JOptionPane(version, JOptionPane.INFORMATION_MESSAGE);
        aboutPane.getAccessibleContext().setAccessibleName("Version information");
        aboutPane.getAccessibleContext().setAccessibleDescription("Version of Oracle(R) Integrated Lights Out Manager Remote Console");
        JDialog aboutDialog = aboutPane.createDialog(mainFrame, "About Oracle(R) Integrated Lights Out Manager Console");
        aboutDialog.getAccessibleContext().setAccessibleName("About dialog");
        aboutDialog.getAccessibleContext().setAccessibleDescription("Dialog containing version information");
        aboutDialog.setVisible(true);
    }

    /**
     * Chooser filter for CD-ROM images: the name is lowercased first, so ".iso" and ".ISO" both
     * match, and directories stay visible so the user can navigate.
     */
    class IsoImageFilter extends FileFilter {

        // Accept all directories and .iso files
        public boolean accept(File f) {
            String filename = f.getName();
            return filename.toLowerCase().endsWith(".iso") || f.isDirectory();
        }

        // The description of this filter
        public String getDescription() {
            return "*.iso and *.ISO";
        }
    } // end isoImageFilter

    /**
     * Starts or stops CD-ROM image redirection for the selected session. The conflict check covers
     * only drive redirection, not the NFS item.
     */
    private void cdromImageMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);

        // Check if the CDROM is stopped/started
        if (((AbstractButton) evt.getSource()).isSelected()) {
            // Conflict check
            if (cdromMenuCheck.isSelected()) {
                ((AbstractButton) evt.getSource()).setSelected(false);
                generalErrorMessage("Cannot redirect CD-ROM image", "CD-ROM image redirection cannot be started until normal CD-ROM redirection is stopped");
                return;
            }
            // A fresh CDROMRedir built with false (the drive path uses true) replaces the
            // session's previous one. The start event carries no path, unlike the NFS, preference
            // and CLI starts, which pass one.
            session.cdromSession = new CDROMRedir(false);
            session.cdromSession.addErrorCallback(new CDROMErrorCallback(dispatcher, session));
            dispatcher.addEvent(CDROMRedirEvent.createStartISORedirEvent(session));
        } else {
            dispatcher.addEvent(CDROMRedirEvent.createStopCDROMRedirEvent(session));
        }
    }


    /**
     * Chooser filter for floppy images: ".img" in any letter case, plus directories for
     * navigation.
     */
    class FloppyImageFilter extends FileFilter {

        // Accepts all directories and .img files
        public boolean accept(File f) {
            String filename = f.getName();
            return filename.toLowerCase().endsWith(".img") || f.isDirectory();
        }

        // The description for this filter
        public String getDescription() {
            return "*.img and *.IMG";
        }
    } // end floppyImageFilter


    /**
     * Floppy counterpart of the CD-ROM image handler: it refuses while drive redirection is
     * checked, otherwise builds a fresh FloppyRedir and queues an image start with no path.
     */
    private void floppyImageMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);

        // Check the floppy option
        if (((AbstractButton) evt.getSource()).isSelected()) {
            // Conflict check
            if (floppyMenuCheck.isSelected()) {
                ((AbstractButton) evt.getSource()).setSelected(false);
                generalErrorMessage("Cannot redirect Floppy image", "Floppy image redirection cannot be started until normal floppy redirection is stopped");
                return;
            }
            session.floppySession = new FloppyRedir(false);
            session.floppySession.addErrorCallback(new FloppyErrorCallback(dispatcher, session));

            dispatcher.addEvent(FloppyRedirEvent.createStartImageRedirEvent(session));
        } else {
            dispatcher.addEvent(FloppyRedirEvent.createStopFloppyRedirEvent(session));
        }
    }

    /**
     * Changes the mode directly on the selected session's hidSession, without going through the
     * dispatcher; the item is enabled only after keyboard redirection has succeeded.
     */
    private void autoKeybreakModeCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (((AbstractButton) evt.getSource()).isSelected()) {
            sessionList.get(sessionIndex).hidSession.setAutoKeybreakMode(true);
        } else {
            sessionList.get(sessionIndex).hidSession.setAutoKeybreakMode(false);
        }
    }

    private void ctrlAltDelItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        /* Create a specific key combination: Control-Alt-Delete
         */
        dispatcher.addEvent(HIDRedirEvent.createControlAltDelEvent(session));
    }

    private void rightAltMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // The check is a latch: checking it sends only a press and unchecking sends only the
        // release, so the host sees right Alt held between the two clicks. isRightAltPressed
        // reports the same check state.
        if (((AbstractButton) evt.getSource()).isSelected()) // right Alt was turned on
        {
            dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT, true, session));
        } else // right Alt was turned off
        {
            dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT, false, session));
        }
    }

    /**
     * Turns automatic down scaling on or off for AST2K and AST2100 video. Turning it on computes a
     * target size from the window, puts the panel straight into the tab and sets the session flag.
     * Turning it off returns to source resolution inside the session's own scroll panel.
     */
    private void allowScalingMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        JRedirPanel redirPanel = getRedirPanel(session);
        if ((session.videoSession.isAST2K()) || (session.videoSession.isAST2100())) {
            // check to see if we are enabling or disabling automatic scaling
            if (((AbstractButton) evt.getSource()).isSelected()) {
                frameWidth = mainFrame.getWidth();
                frameHeight = mainFrame.getHeight();

                // Fixed margins are taken off the whole window's size before fitting. Example: a
                // 1293x890 window gives 1280x768; with a 1024x768 source the ratio is 0.8, so the
                // width becomes 1024; minus 5 gives 1019x763, rounded down to 1008x752.
                frameWidth -= 13;
                frameHeight -= 122;

                if (session.isAspectRatio()) {
                    srcWidth = session.getSrcwidth();
                    srcHeight = session.getSrcheight();
                    float ratio = (srcWidth * frameHeight) / (float) (srcHeight * frameWidth);
                    if (ratio > 1) {
                        frameHeight = Math.round(frameHeight / ratio);
                    } else {
                        frameWidth = Math.round(frameWidth * ratio);
                    }
                }

                //This is the dead spot of the panel. It hides the resize overlay functionality.
                // This is to round the size of the window down to the nearest 16.
                frameWidth -= 5;
                frameHeight -= 5;
                if (frameWidth % 16 != 0) {
                    frameWidth -= frameWidth % 16;
                }
                if ((frameHeight % 16) != 0) {
                    frameHeight -= frameHeight % 16;
                }

                session.setAst2000AllowScalingFlag(true);

                // With scaling on, the bare panel replaces the tab's content, with no scroll pane
                // around it.
                sessionTabsPane.setComponentAt(sessionIndex, redirPanel);
            } // end if allow scaling
            else {
                // With scaling off, the target is the source resolution, shown inside a scroll
                // pane so the parts that do not fit can be scrolled to.
                frameWidth = session.getSrcwidth();
                frameHeight = session.getSrcheight();

                //switch to absolute zoom
                session.setAst2000AllowScalingFlag(false);

                sessionTabsPane.setComponentAt(sessionIndex, session.getAst2000DisplayScrollPanel());
                session.getAst2000DisplayScrollPanel().setViewportView(redirPanel);
            }
        } // end if ast2k

        // Trigger the scaling event
        if ((session.videoSession.isAST2K()) || (session.videoSession.isAST2100())) {
            dispatcher.addEvent(VideoRedirEvent.createVideoScalingEvent(session));
        }
    }

    private void leftAltMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // Same latch behavior as the right Alt item, but for the left Alt key; isLeftAltPressed
        // reads this check.
        if (((AbstractButton) evt.getSource()).isSelected()) // left Alt was turned on
        {
            dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, true, session));
        } else // left Alt was turned off
        {
            dispatcher.addEvent(HIDRedirEvent.createKeyEvent(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT, false, session));
        }
    }

    /**
     * Starts or stops floppy drive redirection for the selected session. The conflict dialog here
     * goes straight to JOptionPane, so clearing the graphic flag does not hide it.
     */
    private void floppyMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);

        // Starts floppy redirection
        if (((AbstractButton) evt.getSource()).isSelected()) {
            // Conflict check
            if (floppyImageMenuCheck.isSelected()) {
                JOptionPane.showMessageDialog(
                        mainFrame, 
                        "Floppy redirection cannot be started until floppy image redirection is stopped", 
                        "Cannot redirect Floppy", 
                        JOptionPane.ERROR_MESSAGE);
                ((AbstractButton) evt.getSource()).setSelected(false);
                return;
            }
            // true selects drive redirection; the image and NFS paths pass false.
            session.floppySession = new FloppyRedir(true);
            session.floppySession.addErrorCallback(new FloppyErrorCallback(dispatcher, session));

            dispatcher.addEvent(FloppyRedirEvent.createStartFloppyRedirEvent(session));
        } else {
            dispatcher.addEvent(FloppyRedirEvent.createStopFloppyRedirEvent(session));
        }
    }

    /**
     * CD-ROM drive counterpart: refused while image redirection is checked, otherwise a fresh
     * CDROMRedir built with true and a start event.
     */
    private void cdromMenuCheckActionPerformed(java.awt.event.ActionEvent evt)
    {
        RedirSession session = sessionList.get(sessionIndex);
        // Starts CDROM redirection
        if (((AbstractButton) evt.getSource()).isSelected()) {
            // Conflict check
            if (cdromImageMenuCheck.isSelected()) {
                ((AbstractButton) evt.getSource()).setSelected(false);
                generalErrorMessage("Cannot redirect CD-ROM", "CD-ROM redirection cannot be started until CD-ROM image redirection is stopped");
                return;
            }
            session.cdromSession = new CDROMRedir(true);
            session.cdromSession.addErrorCallback(new CDROMErrorCallback(dispatcher, session));
            dispatcher.addEvent(CDROMRedirEvent.createStartCDROMRedirEvent(session));
        } else {
            dispatcher.addEvent(CDROMRedirEvent.createStopCDROMRedirEvent(session));
        }
    }

    /**
     * Does nothing while no tab exists; otherwise restartRedirection clears the stopped mark and
     * queues a restart.
     */
    private void restartRedirItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (sessionIndex < 0) {
            return;
        }
        restartRedirection();
    }

    private void startRedirItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A single session check is enough, since sessionIndex points at a valid tab whenever the
        // list is not empty.
        if (sessionList.isEmpty()) // No session set up yet
        {
            return;
        }
        RedirSession session = sessionList.get(sessionIndex);

        // Starting an active session only shows a message; nothing is queued.
        if (session.isRedirActive()) {
            JOptionPane.showMessageDialog(
                    mainFrame,
                    "Redirection is already active.", 
                    "Cannot start redirection", 
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            startRedirection(session);
        }
    }

    private void stopRedirItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (sessionIndex < 0) {
            return;
        }
        RedirSession session = sessionList.get(sessionIndex);
        // Stopping is refused only when the video is neither connected nor in the middle of
        // connecting.
        if (!(session.videoSession.isConnected() || session.videoSession.isConnecting())) {
            JOptionPane.showMessageDialog(
                    mainFrame,
                    "Redirection is already stopped.", 
                    "Cannot stop redirection", 
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            stopRedirection();
        }
    }

    /**
     * Queues a no-prompt stop for every tab, stores the window size and exits; sessionList and the
     * tab count are assumed to match.
     */
    private void quitRedirItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Go through all sessions and stop redirection for the hosts
        for (int i = 0; i < sessionTabsPane.getTabCount(); i++) {
            stopRedirectionNoPrompt(sessionList.get(i));
        }
        setPrefMainWindowSize();
        System.exit(0);
    }

    /**
     * Sends the selected quality mode and both RC4 flags to an AST2100 host; for any other video
     * type, or with no sessions, nothing is sent.
     */
    private void compressionModeActionPerformed(java.awt.event.ActionEvent evt) {
        byte rc4Enable = 0;
        byte rc4Reset = 0;
        if (sessionList.size() == 0) {
            return;
        }
        RedirSession session = sessionList.get(sessionIndex);
        if (session.videoSession.isAST2100()) {
            // Maps the action command set in initComponents to the decoder's mode constant; any
            // other command, such as an RC4 item's text, leaves m_compressionMode as it was.
            String selectedCompression = evt.getActionCommand();
            if (selectedCompression == "YUV420") {
                m_compressionMode = ASTDecoder.YUV420;
            } else if (selectedCompression == "YUV444") {
                m_compressionMode = ASTDecoder.YUV444;
            } else if (selectedCompression == "VQ2COLOR") {
                m_compressionMode = ASTDecoder.VQ2;
            } else if (selectedCompression == "VQ4COLOR") {
                m_compressionMode = ASTDecoder.VQ4;
            }
            // Check states become byte flags: checked gives 1, unchecked gives 0.
            if (getRC4EnableMenuItem().getState()) {
                rc4Enable = 1;
            } else {
                rc4Enable = 0;
            }
            if (getRC4ResetMenuItem().getState()) {
                rc4Reset = 1;
            } else {
                rc4Reset = 0;
            }
            // guiResetCompMode is set just before the mode is sent.
            session.videoSession.guiResetCompMode = true;
            session.videoSession.sendCompressionMode(m_compressionMode, rc4Enable, rc4Reset);
        }

    }

    /**
     * Is this session redirecting a serial port?
     * 
     * @return true if this is a serial redirection
     */
    public boolean isSerialRedir() {
        RedirSession session = sessionList.get(sessionIndex);

        // A serial session that is not active reports false.
        if (session.isRedirActive() && session.videoSession.isSerial()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets up the MainFrame's UI for a given session from the list of available sessions.
     * This method will enable and disable the needed menu items and display the proper icons for a session.
     *
     * @param session The session for which the display will be set up.
     */
    public void setUIState(RedirSession session) {
        // Resets every device menu item and icon to disabled or unchecked first, then turns items
        // back on only from the session's live state. Tab switches therefore never carry checks
        // over from the previous tab.
        DebugOut.logDebug("ui", "enter setUIState");
        DebugOut.logDebug("ui", "indexMap index = " + indexMap.get(session) + "size == " + indexMap.size());
        SessionPrefs prefs = getSessionPrefs(session);

        // Disable all these options, to show that they cannot be used without a session
        keyboardMenuCheck.setSelected(false);
        mouseMenuCheck.setSelected(false);
        keyboardMenuCheck.setEnabled(false);
        mouseMenuCheck.setEnabled(false);
        ctrlAltDelItem.setEnabled(false);
        cdromMenuCheck.setEnabled(false);
        cdromMenuCheck.setSelected(false);
        floppyMenuCheck.setEnabled(false);
        floppyMenuCheck.setSelected(false);
        cdromImageMenuCheck.setEnabled(false);
        cdromImageMenuCheck.setSelected(false);
        floppyImageMenuCheck.setEnabled(false);
        floppyImageMenuCheck.setSelected(false);
        ast2000CdromNfsMenuCheck.setEnabled(false);
        ast2000CdromNfsMenuCheck.setSelected(false);
        ast2000FloppyNfsMenuCheck.setEnabled(false);
        ast2000FloppyNfsMenuCheck.setSelected(false);
        allowScalingMenuCheck.setSelected(false);
        allowScalingMenuCheck.setEnabled(false);
        leftAltMenuCheck.setEnabled(false);
        rightAltMenuCheck.setEnabled(false);
        f10Item.setEnabled(false);
        ctrlSpaceItem.setEnabled(false);
        capsLockItem.setEnabled(false);
        autoKeybreakModeCheck.setEnabled(false); // Will be turned back on if redirection is active
        autoKeybreakModeCheck.setSelected(false);
        // getSessionPrefs returns null when the session's index is past prefList; the Save item
        // then keeps its current state.
        if (prefs != null) {
            savePrefsMenu.setEnabled(prefs.getChanged());
        }
        statefulLockingModeCheck.setEnabled(false);
        statefulLockingModeCheck.setSelected(false);
        setKeyboardDisplay(false);
        setMouseDisplay(false);
        setCDROMDisplay(false);
        setFloppyDisplay(false);

        if (session.isRedirActive()) {
            DebugOut.logDebug("ui", "Yes, this session is active");
            keyboardMenuCheck.setEnabled(true);
            // Serial sessions get keyboard items but no mouse or Caps Lock item.
            if (!session.videoSession.isSerial()) {
                mouseMenuCheck.setEnabled(true);
                capsLockItem.setEnabled(true);
            }
            ctrlAltDelItem.setEnabled(true);
            ctrlSpaceItem.setEnabled(true);
            cdromMenuCheck.setEnabled(true);
            floppyMenuCheck.setEnabled(true);
            cdromImageMenuCheck.setEnabled(true);
            floppyImageMenuCheck.setEnabled(true);
            ast2000CdromNfsMenuCheck.setEnabled(true);
            ast2000FloppyNfsMenuCheck.setEnabled(true);

            // Set status message
            setStatusMessage("Connected to " + session.getHost());

            // Set number of active clients
            setActiveClients(session.videoSession.getActiveClients());
            // Only the first client may change scaling; when the session's scaling flag is off,
            // the item stays disabled and unchecked from the reset above.
            if ((session.videoSession.isAST2K() || session.videoSession.isAST2100()) && session.isAst2000AllowScalingFlag()) {
                if (session.videoSession.isFirstClient()) {
                    allowScalingMenuCheck.setEnabled(true);
                    allowScalingMenuCheck.setSelected(true);
                } else {
                    allowScalingMenuCheck.setEnabled(false);
                }
            } // end if allowscaling is set

            if (session.videoSession.isAST2100()) {
                compressionModeMenu.setEnabled(true);
                RC4Menu.setEnabled(true);
            } else {
                compressionModeMenu.setEnabled(false);
                RC4Menu.setEnabled(false);
            }
            // Set current states, if applicable, for each one
            if (session.hidSession != null && session.hidSession.isRedirActive()) {
                DebugOut.logDebug("ui", "hidSession active");
                if (session.hidSession.isKeyRedirActive()) {
                    DebugOut.logDebug("ui", "Enable the keyboard options");
                    keyboardMenuCheck.setSelected(true);
                    leftAltMenuCheck.setEnabled(true);
                    rightAltMenuCheck.setEnabled(true);
                    f10Item.setEnabled(true);
                    autoKeybreakModeCheck.setEnabled(true);
                    statefulLockingModeCheck.setEnabled(true);
                    setKeyboardDisplay(true);
                }
                if (session.hidSession.isMouseRedirActive()) {
                    DebugOut.logDebug("ui", "enable mouse redirective");
                    mouseMenuCheck.setSelected(true);
                    setMouseDisplay(true);
                }
                autoKeybreakModeCheck.setSelected(session.hidSession.getAutoKeybreakMode());
            }

            if (session.cdromSession != null && session.cdromSession.isRedirActive()) {
                DebugOut.logDebug("ui", "cdromSession active");
                // A physical drive checks the drive item and anything else checks the image item;
                // setCDROMDisplay then reads that check to pick its tooltip.
                if (session.cdromSession.isPhysicalDevice()) {
                    cdromMenuCheck.setSelected(true);
                } else {
                    cdromImageMenuCheck.setSelected(true);
                }
                setCDROMDisplay(true);
            }

            if (session.floppySession != null && session.floppySession.isRedirActive()) {
                DebugOut.logDebug("ui", "floppySession active");
                if (session.floppySession.isPhysicalDevice()) {
                    floppyMenuCheck.setSelected(true);
                } else {
                    floppyImageMenuCheck.setSelected(true);
                }
                setFloppyDisplay(true);
            }
        } else {
            // An inactive session shows Disconnected and zero clients; every item stays disabled
            // from the reset above.
            setStatusMessage("Disconnected");
            setActiveClients(0);
        }
    }

    /**
     * Dispatches the events that start video and keyboard redirection for the session.
     */
    public void startRedirection(RedirSession session) {
        // Clears a stopped mark first, so later tab switches resume this host's video again, then
        // queues the video start followed by the keyboard start.
        DebugOut.logDebug("ui", "Enter startRedirection");
        String host = session.getHost();
        if (isStoppedSession(host)) {
            stoppedSession.remove(host);
        }
        dispatcher.addEvent(VideoRedirEvent.createStartVideoRedirEvent(session));
        dispatcher.addEvent(HIDRedirEvent.createStartKeyboardRedirEvent(session));
    }

    /**
     * Loads the session's stored preferences and queues a start for every device they mark as
     * redirected. Nothing happens while colorDepth is 0.
     */
    public void retrieveSessionPref(RedirSession session) {
        if (getColorDepth() != 0) {
            SessionPrefs prefs = getSessionPrefs(session);
            // Load the stored preferences
            prefs.retrieve();

            // Each flag is checked on its own, so drive and image starts for the same device can
            // both be queued if both flags are stored.
            if (prefs.getMouseRedir()) {
                DebugOut.logDebug("ui", "getMouseRedir");
                dispatcher.addEvent(HIDRedirEvent.createStartMouseRedirEvent(session));
            }

            // The stored CD-ROM and floppy paths serve both the drive and the image redirection
            if (prefs.getCDROMRedir()) {
                DebugOut.logDebug("ui", "getCDROMRedir");
                dispatcher.addEvent(CDROMRedirEvent.createStartCDROMRedirEvent(session, prefs.getCDROMPath()));
            }

            if (prefs.getCDROMImageRedir()) {
                DebugOut.logDebug("ui", "getCDROMImageRedir");
                dispatcher.addEvent(CDROMRedirEvent.createStartISORedirEvent(session, prefs.getCDROMPath()));
            }

            if (prefs.getFloppyRedir()) {
                DebugOut.logDebug("ui", "getFloppyRedir");
                dispatcher.addEvent(FloppyRedirEvent.createStartFloppyRedirEvent(session, prefs.getFloppyPath()));
            }
            if (prefs.getFloppyImageRedir()) {
                DebugOut.logDebug("ui", "getFloppyImageRedir");
                dispatcher.addEvent(FloppyRedirEvent.createStartImageRedirEvent(session, prefs.getFloppyPath()));
            }
        }
    }

    /**
     * Turns a CLI storage command into the matching start or stop event. Start commands carry the
     * request's path; for the two stop commands it is an empty string.
     */
    public void setCLIRedir(String path, StorageRedirCommand cmd, RedirSession session) {
        DebugOut.logDebug("cli", "Enter setCLIRedir");
        if (cmd == StorageRedirCommand.REDIR_CDROM_IMG) {
            dispatcher.addEvent(CDROMRedirEvent.createStartISORedirEvent(session, path));
        } else if (cmd == StorageRedirCommand.REDIR_CDROM) {
            dispatcher.addEvent(CDROMRedirEvent.createStartCDROMRedirEvent(session, path));
        } else if (cmd == StorageRedirCommand.REDIR_FLOPPY_IMG) {
            dispatcher.addEvent(FloppyRedirEvent.createStartImageRedirEvent(session, path));
        } else if (cmd == StorageRedirCommand.REDIR_FLOPPY) {
            dispatcher.addEvent(FloppyRedirEvent.createStartFloppyRedirEvent(session, path));
        } else if (cmd == StorageRedirCommand.STOP_REDIR_CDROM) {
            dispatcher.addEvent(CDROMRedirEvent.createStopCDROMRedirEvent(false, session));
            // The other device's state is read right after the stop is queued. Example: a CD-ROM
            // stop while the floppy is still redirected keeps the session; with no active floppy,
            // the session is stopped and deleted.
            if (session.floppySession == null || (!session.floppySession.isRedirActive())) {
                mainFrame.deleteCLISession(session);
            }
        } else if (cmd == StorageRedirCommand.STOP_REDIR_FLOPPY) {
            dispatcher.addEvent(FloppyRedirEvent.createStopFloppyRedirEvent(false, session));
            if (session.cdromSession == null || (!session.cdromSession.isRedirActive())) {
                mainFrame.deleteCLISession(session);
            }
        }
    }
    
    /**
     * The menu's stop path; it uses the stop event built without the false argument that the
     * NoPrompt variants pass.
     */
    private void stopRedirection() {
        RedirSession session = sessionList.get(sessionIndex);

        // Issue a dispatched event for redirection
        dispatcher.addEvent(VideoRedirEvent.createStopVideoRedirEvent(session));
    }

    /**
     * Stops the selected session with the event built with false; the overload below does the same
     * for any given session.
     */
    public void stopRedirectionNoPrompt() {
        RedirSession session = sessionList.get(sessionIndex);
        // Issue a dispatched event for redirection
        dispatcher.addEvent(VideoRedirEvent.createStopVideoRedirEvent(false, session));
    }

    public void stopRedirectionNoPrompt(RedirSession session) {
        // Issue a dispatched event for redirection
        dispatcher.addEvent(VideoRedirEvent.createStopVideoRedirEvent(false, session));
    }

    /**
     * Clears a stopped mark like startRedirection, but queues a video restart instead of a start,
     * followed by the keyboard start.
     */
    private void restartRedirection() {
        RedirSession session = sessionList.get(sessionIndex);
        String host = session.getHost();
        if (isStoppedSession(host)) {
            stoppedSession.remove(host);
        }
        // Issue a dispatched event for the video
        dispatcher.addEvent(VideoRedirEvent.createRestartVideoEvent(session));

        dispatcher.addEvent(HIDRedirEvent.createStartKeyboardRedirEvent(session));
    }

    /**
     * Reports the menu check state, not the session's own HID state; the two can differ between a
     * click and its callback.
     */
    public boolean isMouseUIActive() {
        return mouseMenuCheck.getState();
    }

    public boolean isKeyboardUIActive() {
        return keyboardMenuCheck.getState();
    }

    public boolean isLeftAltPressed() {
        return leftAltMenuCheck.isSelected();
    }

    public boolean isRightAltPressed() {
        return rightAltMenuCheck.isSelected();
    }

    // Accesor methods
    public int getSessionIndex(RedirSession session) {
        // Position of the session in the tab and list order, as kept by addSession and
        // deleteSession.
        return indexMap.get(session);
    }

    /**
     * Returns null when the session's mapped index is past the end of redirPanelList.
     */
    public JRedirPanel getRedirPanel(RedirSession session) {
        int index = indexMap.get(session);
        if (index < redirPanelList.size()) { 
            return redirPanelList.get(index);
        }
        return null;
    }
    
    public RedirSession getRedirSession(int index) {
        return sessionList.get(index);
    }
    
    /**
     * Finds the first session whose host text matches exactly, without name resolution (unlike
     * getHostIP); returns null when none matches. processOperation relies on the CLI using the
     * same host text for every request.
     */
    public RedirSession getRedirSession(String hostIP) {
        RedirSession hostSession = null;
        for  (RedirSession session : sessionList ) {
            if (session.getHost().equals(hostIP)) {
                hostSession = session;
                break;
            }            
        }
        return hostSession;
    }

    public int getSessionCount() {
        return sessionList.size();
    }

    public void setActiveTab(int index) {
        sessionTabsPane.setSelectedIndex(index);
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public void setColorDepth(int bpp) {
        colorDepth = bpp;
    }

    public void setStatusMessage(final String message) {
        // Sets the status bar on the bottom of the redirection window
        statusLabel.setText(message);
    }

    /**
     * Only the selected session's reports reach the label; FPS from background tabs is dropped.
     * The format rounds to one decimal, e.g. 29.97 shows as 30.0 and 0.04 as 0.0.
     */
    public void setFPSDisplay(RedirSession session, double fps) {
        // Sets the fps display on the bottom of the screen
        if (indexMap.get(session) == sessionIndex) {
            DecimalFormat df = new DecimalFormat("#0.0");
            fpsLabel.setText("FPS: " + df.format(fps));
        }
    }

    /**
     * Updates only the label from the selected session; the activeClients field keeps its old
     * value.
     */
    public void updateActiveClients() {
        activeClientsLabel.setText("Active Clients: " + sessionList.get(sessionIndex).videoSession.getActiveClients());
    }

    public void setActiveClients(int activeClients) {
        // Sets the active clients display on the bottom of the screen
        activeClientsLabel.setText("Active Clients: " + activeClients);
        this.activeClients = activeClients;
    }

    public void deleteAllSessions() {
        RedirSession session;
        int sessionCount = sessionList.size();
        // Sessions are queued back to front, so each delete event, when handled in order, removes
        // the current last tab, and the remaining sessions need no index shifts.
        for (int i = sessionCount - 1; i >= 0; i--) {
            session = sessionList.get(i);
            dispatcher.addEvent(VideoRedirEvent.createStopVideoRedirEvent(false,session));
            dispatcher.addEvent(GeneralRedirEvent.createDeleteSessionRedirEvent(session));
        }
    }

    // Console Functions
    public HashMap promptLogin(String hostname, boolean newSession) {
        // Builds the list of color depth choices and shows the login dialog. For a new session
        // both ports are probed; for an existing one the choice is fixed to the selected session's
        // current depth.
        boolean hostSupportsSerial = false;
        boolean hostSupports8bit = false;
        boolean hostSupports16bit = false;
        boolean chooseok;
        String[] choices;

        if (newSession) {
            // Each probe can take up to 30 seconds, so with both ports silent this method can
            // block for about a minute before the dialog or the error appears.
            if (testConnection(hostname, VIDEO_PORT) == ConnState.CONNECTION_SUCCESS) {
                hostSupports8bit = false;
                hostSupports16bit = true;
            }
            if (testConnection(hostname, SERIAL_PORT) == ConnState.CONNECTION_SUCCESS) {
                hostSupportsSerial = true;
            }
            
            // With the probes above, the lists in use come out as: both ports open gives 16-bit
            // and serial; only the video port gives 16-bit; only the serial port gives serial;
            // neither gives the error and a null result.
            if (hostSupportsSerial && hostSupports8bit && hostSupports16bit) {
                choices = new String[]{
                            JPasswordDialog.BITRATE_8BIT_S, 
                            JPasswordDialog.BITRATE_16BIT_S,
                            JPasswordDialog.BITRATE_SERIAL_S
                        };
            } else if (hostSupportsSerial && !hostSupports8bit && hostSupports16bit) {
                choices = new String[]{
                            JPasswordDialog.BITRATE_16BIT_S,
                            JPasswordDialog.BITRATE_SERIAL_S
                        };
            } else if (hostSupportsSerial && hostSupports8bit && !hostSupports16bit) {
                choices = new String[]{
                            JPasswordDialog.BITRATE_8BIT_S,
                            JPasswordDialog.BITRATE_SERIAL_S
                        };
            } else if (hostSupportsSerial && !hostSupports8bit && !hostSupports16bit) {
                choices = new String[]{
                            JPasswordDialog.BITRATE_SERIAL_S
                        };
            } else if (!hostSupportsSerial && hostSupports8bit && hostSupports16bit) {
                choices = new String[]{
                            JPasswordDialog.BITRATE_8BIT_S,
                            JPasswordDialog.BITRATE_16BIT_S,
                        };
            } else if (!hostSupportsSerial && !hostSupports8bit && hostSupports16bit) {
                choices = new String[]{JPasswordDialog.BITRATE_16BIT_S};
            } else if (!hostSupportsSerial && hostSupports8bit && !hostSupports16bit) {
                choices = new String[]{JPasswordDialog.BITRATE_8BIT_S};
            } else {
                JOptionPane.showMessageDialog(
                        mainFrame, 
                        "Check " + hostname + " and confirm that the KVMS service is enabled.",
                        "Connection failed", 
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } else {    // Existing session, use the same color depth
            // An existing session keeps its depth: bpp 0 maps to serial, 8 to 8-bit, and any other
            // value to 16-bit.
            switch (sessionList.get(sessionIndex).videoSession.getBpp()) {
                case 0:
                    choices = new String[]{JPasswordDialog.BITRATE_SERIAL_S};
                    break;
                case 8:
                    choices = new String[]{JPasswordDialog.BITRATE_8BIT_S};
                    break;
                default:
                    choices = new String[]{JPasswordDialog.BITRATE_16BIT_S};
                    break;
            }
        }
        // Let the user choose only for a new session with more than one choice
        if (newSession && choices.length > 1) {
            chooseok = true;
        } else {
            chooseok = false;
        }

        // Returns the dialog's result map, or null from the error branch above.
        return JPasswordDialog.showDialog(mainFrame, mainFrame, hostname, bandwidthIndex, choices, chooseok);

    }

    /**
     * Asks for the CD-ROM drive to redirect, preselecting the first listed drive when a list is
     * given. A chosen path is stored in the session's preferences with the drive flag set; a
     * cancel returns null and leaves the preferences untouched.
     */
    public String promptCDROM(final String[] cdromList, RedirSession session) {
        // Get session preferences for the current session
        SessionPrefs prefs = getSessionPrefs(session);
        String initialSelection = null;

        if (cdromList != null) {
            initialSelection = cdromList[0];
        } // end if cdromPaths is not null
        String cdromPath = JListDialog.showDialog(mainFrame, mainFrame, "Choose a CD-ROM drive to redirect", "CD-ROM Selection", "Or enter a CD-ROM drive manually", cdromList, initialSelection);
        // If a drive was chosen
        if (cdromPath != null) {
            prefs.setCDROMPath(cdromPath);
            prefs.setCDROMRedir(true);
        }
        return cdromPath;
    }

    /**
     * Floppy counterpart of promptCDROM: it stores the chosen drive path and sets the floppy drive
     * flag, or returns null without touching the preferences.
     */
    public String promptFloppy(String[] floppyList, RedirSession session) {
        // Get session preferences
        SessionPrefs prefs = getSessionPrefs(session);
        String initialSelection = null;

        if (floppyList != null) {
            initialSelection = floppyList[0];
        }

        String floppyPath = JListDialog.showDialog(mainFrame, mainFrame, "Choose a floppy drive to redirect", "Floppy Selection", "Or enter a floppy drive manually", floppyList, initialSelection);
        // If a drive was chosen
        if (floppyPath != null) {
            prefs.setFloppyPath(floppyPath);
            prefs.setFloppyRedir(true);
        }
        return floppyPath;
    }

    public String promptHostname() {
        // Returns the entered text, or null when the dialog is cancelled.
        return JOptionPane.showInputDialog(
                mainFrame, 
                "Enter the hostname for the new session",
                "New Session Creation",
                JOptionPane.PLAIN_MESSAGE);
    }

    public int confirmationDialog(String title, String message) {
        // Returns the JOptionPane result: YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog
        // is closed.
        return JOptionPane.showConfirmDialog(
                mainFrame, 
                message,
                title, 
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Lets the user pick an ISO file. On approval its absolute path is stored in the session's
     * preferences with the image flag set and then returned; a cancel returns null.
     */
    public String isoImageSelector(RedirSession session) {
        // Get session preferences
        SessionPrefs prefs = getSessionPrefs(session);
        String cdromPath;

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new IsoImageFilter());

        // Create the dialog
        int response = chooser.showOpenDialog(mainFrame);

        // See if they selected a file
        if (response == JFileChooser.APPROVE_OPTION) {
            cdromPath = chooser.getSelectedFile().getAbsolutePath();

            if (cdromPath == "") {
                return null;
            }

            prefs.setCDROMPath(cdromPath);
            prefs.setCDROMImageRedir(true);
            return cdromPath;
        } else {
            return null;
        }
    }

    /**
     * Floppy image counterpart of isoImageSelector, storing the path and the floppy image flag.
     */
    public String floppyImageSelector(RedirSession session) {
        // Get session preferences
        SessionPrefs prefs = getSessionPrefs(session);
        String floppyPath;

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FloppyImageFilter());

        // Create the dialog
        int response = chooser.showOpenDialog(mainFrame);

        // See if they selected a file
        if (response == JFileChooser.APPROVE_OPTION) {
            floppyPath = chooser.getSelectedFile().getAbsolutePath();

            if (floppyPath == "") {
                return null;
            }

            prefs.setFloppyPath(floppyPath);
            prefs.setFloppyImageRedir(true);
            return floppyPath;
        } else {
            return null;
        }
    }

    /**
     * In CLI server mode graphic is false and nothing is shown, so failures there must travel back
     * through CLIErrorMessage or an exception.
     */
    public void generalErrorMessage(String title, String message) {
        if (graphic) {
            JOptionPane.showMessageDialog(
                    mainFrame,
                    message, 
                    title,
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * The status text names the selected session's host, which may not be the host whose login
     * failed.
     */
    public void loginFailureMessage(LoginFailureException e) {
        // Error message
        setStatusMessage("Login on " + sessionList.get(sessionIndex).getHost() + " failed!");
        generalErrorMessage("Login failure for user " + e.getUsername(), e.getMessage());
    }

    /**
     * The depth in the message is read from the selected session.
     */
    public void colorDepthChangeMessage() {
        JOptionPane.showMessageDialog(
                mainFrame,
                "The color depth of this session has been changed to " + sessionList.get(sessionIndex).videoSession.getBpp()
                + " to match an existing redirection session.", 
                "Colordepth Changed", 
                JOptionPane.INFORMATION_MESSAGE);
    }

    // CALLBACKS
    /** Called when keyboard redirection has been successfully set up.
     */
    public void setKeyboardRedirSuccess(RedirSession session) {
        // Installs the keyboard handler on the panel of the session that succeeded, found through
        // indexMap, while the menu items are changed whatever tab is selected.
        DebugOut.logDebug("ui", "setKeyboardRedirSuccess");
        // Enable menu
        keyboardMenuCheck.setSelected(true);
        // Keyboard handler style: 1 = stateful locking, 0 = not
        int style;
        if (statefulLockingModeCheck.getState()) {
            style = JRedirPanel.LOCK_STYLE_STATEFUL;
        } else {
            style = JRedirPanel.LOCK_STYLE_LITERAL;
        }
        redirPanelList.get(getIndexForSession(session)).setKeyboardHandler(dispatcher, style);
        leftAltMenuCheck.setEnabled(true);
        rightAltMenuCheck.setEnabled(true);
        f10Item.setEnabled(true);
        autoKeybreakModeCheck.setEnabled(true);
        statefulLockingModeCheck.setEnabled(true);
        ctrlAltDelItem.setEnabled(true);
        ctrlSpaceItem.setEnabled(true);
        capsLockItem.setEnabled(true);
        setKeyboardDisplay(true);
        autoKeybreakModeCheck.setSelected(session.hidSession.getAutoKeybreakMode());
    }

    /**
     * Leaves Control-Alt-Delete, Control-Space and Caps Lock as they were; stopKeyboardUI is the
     * method that disables those too.
     */
    public void setKeyboardRedirFailure(RedirSession session) {
        // Disable options because they will not function
        keyboardMenuCheck.setSelected(false);
        leftAltMenuCheck.setEnabled(false);
        rightAltMenuCheck.setEnabled(false);
        f10Item.setEnabled(false);
        autoKeybreakModeCheck.setEnabled(false);
        statefulLockingModeCheck.setEnabled(false);
        setKeyboardDisplay(false);
    }

    /**
     * Attaches the mouse handler to the session's own panel, shows the active icon and records the
     * preference. If the handler cannot be attached, it is cleared and an error shown, and the
     * method returns with the check still selected and the preference unchanged.
     */
    public void setMouseRedirSuccess(RedirSession session) {
        int ourIndex = getIndexForSession(session);
        mouseMenuCheck.setSelected(true);
        // Attach the mouse handler to the session's panel
        try {
            redirPanelList.get(ourIndex).setMouseHandler(sessionList.get(ourIndex).hidSession, dispatcher);
        } catch (UnsupportedFeatureException e) {
            redirPanelList.get(ourIndex).clearMouseHandler();
            generalErrorMessage("Local mouse error", e.getMessage());
            return;
        }
        setMouseDisplay(true);
        if (sessionList.get(ourIndex).hidSession.isAbsoluteMode() == false)   // Hide the local cursor in relative mode
        {
            redirPanelList.get(ourIndex).setCursor(invisibleCursor);
        }
       
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setMouseRedir(true);
    }

    /**
     * Records mouse redirection as off so a later retrieveSessionPref does not start it again, and
     * unchecks the menu item.
     */
    public void setMouseRedirFailure(RedirSession session) {
        // Make sure preference sets mouse redirection off
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setMouseRedir(false);
        mouseMenuCheck.setSelected(false);
    }

    /**
     * This and the five setters below keep one device's stored preference and its menu check equal
     * for the given session.
     */
    public void setCDROMRedir(boolean active, RedirSession session) {
        // Store the CD-ROM setting preference
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setCDROMRedir(active);
        cdromMenuCheck.setSelected(active);
    }

    public void setCDROMImageRedir(boolean active, RedirSession session) {
        // Store the CD-ROM image setting preference
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setCDROMImageRedir(active);
        cdromImageMenuCheck.setSelected(active);
    }

    public void setCDROMNfsImageRedir(boolean active, RedirSession session) {
        // Store CDROM NFS setting preference
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setCDROMNfsImageRedir(active);
        ast2000CdromNfsMenuCheck.setSelected(active);
    }

    public void setFloppyRedir(boolean active, RedirSession session) {
        // Store the floppy setting preference
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setFloppyRedir(active);
        floppyMenuCheck.setSelected(active);
    }

    public void setFloppyImageRedir(boolean active, RedirSession session) {
        // Store the floppy image setting preference
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setFloppyImageRedir(active);
        floppyImageMenuCheck.setSelected(active);
    }

    public void setFloppyNfsImageRedir(boolean active, RedirSession session) {
        // Store Floppy NFS setting preference
        SessionPrefs prefs = getSessionPrefs(session);
        prefs.setFloppyNfsImageRedir(active);
        ast2000FloppyNfsMenuCheck.setSelected(active);
    }

    /**
     * Reads the tab pane directly, so during a selection change it can already differ from
     * sessionIndex, which sessionTabsPaneStateChanged updates partway through.
     */
    public int getSessionIndex() {
        return sessionTabsPane.getSelectedIndex();
    }

    /**
     * Throws if the session was never added, because the missing map value is unboxed to int.
     */
    public int getIndexForSession(RedirSession session) {
        return indexMap.get(session);
    }

    // Adds the keyboard callbacks if the session has none yet
    public void connectHIDCallbacks(RedirSession session) {
        // Adds callbacks only when none exist, so calling it again, as deleteSession does, never
        // registers a second handler.
        if (session != null && session.hidSession != null && session.hidSession.getKeyboardCallbacks() == null) {
            session.hidSession.addKeyboardCallbacks(new KeyCallbackHandler(dispatcher, session));
        }
    }

    /** Sets the display for the Caps Lock key
     */
    public void setCapsLockDisplay(boolean down) {
        // Sets the CapsLock icons and tool tip text
        if (down) {
            capsLabel.setIcon(caps);
            capsLabel.setToolTipText("Caps Lock is on");
        } else {
            capsLabel.setIcon(caps_gray);
            capsLabel.setToolTipText("Caps Lock is off");
        }
    }

    /** Sets the display for the Num Lock key
     */
    public void setNumLockDisplay(boolean down) {
        // Sets the NumLock icons and tool tip text
        if (down) {
            numLabel.setIcon(num);
            numLabel.setToolTipText("Num Lock is on");
        } else {
            numLabel.setIcon(num_gray);
            numLabel.setToolTipText("Num Lock is off");
        }
    }

    /** Sets the display for the Scroll Lock key
     */
    public void setScrollLockDisplay(boolean down) {
        // Sets the ScrollLock icons and tool tip text
        if (down) {
            scrollLabel.setIcon(scroll);
            scrollLabel.setToolTipText("Scroll Lock is on");
        } else {
            scrollLabel.setIcon(scroll_gray);
            scrollLabel.setToolTipText("Scroll Lock is off");
        }
    }

    /**
     * Changes only the icon and tooltip; unlike setMouseDisplay it leaves the menu check alone.
     */
    public void setKeyboardDisplay(boolean on) {
        if (on) {
            keyboardLabel.setIcon(keyboardIcon);
            keyboardLabel.setToolTipText("Keyboard redirection is active");
        } else {
            keyboardLabel.setIcon(keyboardGrayIcon);
            keyboardLabel.setToolTipText("Keyboard redirection is not active");
        }
    }

    /**
     * Also sets the mouse menu check, so the check always matches the icon after this call.
     */
    public void setMouseDisplay(boolean on) {
        mouseMenuCheck.setSelected(on);
        if (on) {
            mouseLabel.setIcon(mouseIcon);
            mouseLabel.setToolTipText("Mouse redirection is active");
        } else {
            mouseLabel.setIcon(mouseGrayIcon);
            mouseLabel.setToolTipText("Mouse redirection is not active");
        }
    }

    /**
     * The tooltip depends on the drive check, so callers set the checks first; setUIState does
     * this before calling it with true.
     */
    public void setCDROMDisplay(boolean on) {
        if (on) {
            cdromLabel.setIcon(cdromIcon);
            if (cdromMenuCheck.getState()) {
                cdromLabel.setToolTipText("CD-ROM redirection is active");
            } else {
                cdromLabel.setToolTipText("CD-ROM image redirection is active");
            }
        } else {
            cdromLabel.setIcon(cdromGrayIcon);
            cdromLabel.setToolTipText("CD-ROM redirection is not active");
        }
    }

    /**
     * Same rule as setCDROMDisplay: the floppy drive check must be set before this runs.
     */
    public void setFloppyDisplay(boolean on) {
        // Updates the icon depending on the floppy menu state.
        if (on) {
            floppyLabel.setIcon(floppyIcon);
            if (floppyMenuCheck.getState()) {
                floppyLabel.setToolTipText("Floppy redirection is active");
            } else {
                floppyLabel.setToolTipText("Floppy image redirection is active");
            }
        } else {
            floppyLabel.setIcon(floppyGrayIcon);
            floppyLabel.setToolTipText("Floppy redirection is not active");
        }
    }

    /**
     * Compares the session's mapped index with the selected tab index.
     */
    public boolean isSessionSelected(RedirSession session) {
        return indexMap.get(session) == sessionIndex;
    }

    /** Resets the keyboard UI after keyboard redirection has stopped.
     */
    public void stopKeyboardUI() {
        DebugOut.logDebug("ui", "enter stopKeyboardUI");
        // Return the keyboard check box to false
        keyboardMenuCheck.setSelected(false);
        // Clear the keyboard handler of the current panel
        if (sessionIndex >= 0) {
            JRedirPanel panel = redirPanelList.get(sessionIndex);
            if (panel != null) {
                panel.clearKeyboardHandler();
            }
        }
        leftAltMenuCheck.setEnabled(false);
        rightAltMenuCheck.setEnabled(false);
        f10Item.setEnabled(false);
        autoKeybreakModeCheck.setEnabled(false);
        statefulLockingModeCheck.setEnabled(false);
        leftAltMenuCheck.setSelected(false);
        rightAltMenuCheck.setSelected(false);
        ctrlAltDelItem.setEnabled(false);
        ctrlSpaceItem.setEnabled(false);
        capsLockItem.setEnabled(false);
        setNumLockDisplay(false);
        setCapsLockDisplay(false);
        setScrollLockDisplay(false);
        setKeyboardDisplay(false);

    }

    /**
     * Clears the mouse handler of the selected tab's panel and restores its normal cursor in
     * relative mode. It then attaches the double-click listener again, so a double click on the
     * panel starts input redirection.
     */
    public void stopMouseUI() {
        // Return the mouse check box to false
        mouseMenuCheck.setSelected(false);
        if (sessionIndex >= 0) {
            JRedirPanel panel = redirPanelList.get(sessionIndex);
            if (panel != null) {
                panel.clearMouseHandler();
            }
            // Show the local cursor again in relative mode
            if (sessionList.get(sessionIndex).hidSession != null && (sessionList.get(sessionIndex).hidSession.isAbsoluteMode() == false)) {
                // A null cursor makes the panel use its parent's cursor again, undoing the
                // invisible cursor set in setMouseRedirSuccess.
                redirPanelList.get(sessionIndex).setCursor(null);
            }
            // Let a double click on the panel restart input redirection
            startMouseSyncHandler(sessionList.get(sessionIndex));
        }
        setMouseDisplay(false);
    }

    /*
     * Starts keyboard redirection, and mouse redirection unless this is a serial redirection
     */
    private void startInputUI() {
        // Keyboard first, then mouse; isSerialRedir reads the same selected session, so a serial
        // session gets keyboard only.
        RedirSession session = sessionList.get(sessionIndex);

        dispatcher.addEvent(HIDRedirEvent.createStartKeyboardRedirEvent(session));

        if (!isSerialRedir()) {
            dispatcher.addEvent(HIDRedirEvent.createStartMouseRedirEvent(session));
        }
    }

    /**Stops the UI of input devices
     */
    private void stopInputUI() {
        // Queues both stops for the selected session without checking whether either device was
        // active.
        RedirSession session = sessionList.get(sessionIndex);

        dispatcher.addEvent(HIDRedirEvent.createStopKeyboardRedirEvent(session));
        dispatcher.addEvent(HIDRedirEvent.createStopMouseRedirEvent(session));
    }

    public void startMouseSyncHandler(RedirSession session) {
        // Get the index from the map.
        // Remove and then add, so the listener is attached only once.
        int ourIndex = getIndexForSession(session);
        DebugOut.logDebug("ui", "enter startMouseSyncHandler");
        DebugOut.logDebug("ui", "ourIndex == " + ourIndex + "size of redirPanelList == " + redirPanelList.size());
        // Only if the panel for this index exists
        if (ourIndex < redirPanelList.size()) {
            redirPanelList.get(ourIndex).removeMouseListener(doubleClickListener);
            redirPanelList.get(ourIndex).addMouseListener(doubleClickListener);
        }
    }

    /**
     * Called when a session's redirection starts. Menus change only if that session is the
     * selected tab; its tab icon is updated in every case.
     */
    public void setStartRedirSuccess(RedirSession session) {
        // Enabling ALL local device redirection UI elements
        // This means keyboard and mouse, CDROM, and floppy
        DebugOut.logDebug("ui", "entering setStartRedirSuccess");
        int ourIndex = getIndexForSession(session);
        // A session that starts in a background tab leaves the menus alone; setUIState enables
        // them when that tab is selected.
        if (ourIndex == sessionIndex) {
            // Enable menu items
            startRedirItem.setEnabled(true);
            restartRedirItem.setEnabled(true);
            stopRedirItem.setEnabled(true);
            // Enable keyboard always
            keyboardMenuCheck.setEnabled(true);
            mouseMenuCheck.setEnabled(true);
            cdromMenuCheck.setEnabled(true);
            floppyMenuCheck.setEnabled(true);
            cdromImageMenuCheck.setEnabled(true);
            floppyImageMenuCheck.setEnabled(true);

            // Only the first client may toggle scaling.
            if (session.videoSession.isAST2K() || session.videoSession.isAST2100() ) {
                if (session.videoSession.isFirstClient()) {
                    allowScalingMenuCheck.setEnabled(true);
                } else {
                    allowScalingMenuCheck.setEnabled(false);
                }
            } // end if ast2k
            // For AST2100 the RC4 and quality submenus, then Allow Scaling, are appended to the
            // Video menu; for other types only Allow Scaling is appended and the two submenus are
            // removed. Appending moves an item that is already present.
            if (session.videoSession.isAST2100()) {
                compressionModeMenu.setEnabled(true);
                RC4Menu.setEnabled(true);
                videoMenu.add(RC4Menu);
                videoMenu.add(compressionModeMenu);
                videoMenu.add(allowScalingMenuCheck);
            } else {
                compressionModeMenu.setEnabled(false);
                videoMenu.add(allowScalingMenuCheck);
                videoMenu.remove(compressionModeMenu);
                videoMenu.remove(RC4Menu);
            }

            ast2000CdromNfsMenuCheck.setEnabled(true);
            ast2000FloppyNfsMenuCheck.setEnabled(true);

            // Set status message
            setStatusMessage("Connected to " + sessionList.get(sessionIndex).getHost());
        }

        // Serial sessions get the serial icon, all others the active icon.
        if (session.videoSession.isSerial()) {
            sessionTabsPane.setIconAt(ourIndex, serialRedirIcon);
        } else {
            sessionTabsPane.setIconAt(ourIndex, redirActiveIcon);
        }
    }

    /**
     * Called when a session's redirection stops. If that session is selected, every device item is
     * cleared and disabled and keyboard and mouse stops are queued; the tab icon returns to
     * inactive whenever the index is in range.
     */
    public void stopRedirUI(RedirSession session) {
        int ourIndex = getIndexForSession(session);
        int count = sessionTabsPane.getTabCount();
        if (ourIndex == sessionIndex) {
            // Disabling ALL local device redirection UI elements
            // This means keyboard and mouse, CDROM, and floppy
            keyboardMenuCheck.setSelected(false);
            keyboardMenuCheck.setEnabled(false);
            mouseMenuCheck.setSelected(false);
            mouseMenuCheck.setEnabled(false);
            ctrlAltDelItem.setEnabled(false);
            ctrlSpaceItem.setEnabled(false);
            capsLockItem.setEnabled(false);
            stopInputUI();
            cdromMenuCheck.setSelected(false);
            cdromMenuCheck.setEnabled(false);
            cdromImageMenuCheck.setSelected(false);
            cdromImageMenuCheck.setEnabled(false);
            ast2000CdromNfsMenuCheck.setEnabled(false);
            ast2000CdromNfsMenuCheck.setSelected(false);
            floppyMenuCheck.setSelected(false);
            floppyMenuCheck.setEnabled(false);
            floppyImageMenuCheck.setSelected(false);
            floppyImageMenuCheck.setEnabled(false);
            allowScalingMenuCheck.setEnabled(false);
            ast2000FloppyNfsMenuCheck.setEnabled(false);
            ast2000FloppyNfsMenuCheck.setSelected(false);
            // Set status message
            setStatusMessage("Disconnected");
            // Reset the number of active clients
            setActiveClients(0);

        }
        if ((ourIndex >= 0) && (ourIndex < count)) {
            sessionTabsPane.setIconAt(ourIndex, redirInactiveIcon);
        }
    }

    // Stops the CD-ROM and floppy redirection of the session and disables their menu items.
    public void stopDevices(RedirSession session) {
        cdromMenuCheck.setSelected(false);
        cdromMenuCheck.setEnabled(false);
        cdromImageMenuCheck.setSelected(false);
        cdromImageMenuCheck.setEnabled(false);
        ast2000CdromNfsMenuCheck.setEnabled(false);
        dispatcher.addEvent(CDROMRedirEvent.createStopCDROMRedirEvent(false, session));
        floppyMenuCheck.setSelected(false);
        floppyMenuCheck.setEnabled(false);
        floppyImageMenuCheck.setSelected(false);
        floppyImageMenuCheck.setEnabled(false);
        ast2000FloppyNfsMenuCheck.setEnabled(false);
        dispatcher.addEvent(FloppyRedirEvent.createStopFloppyRedirEvent(false, session));
    }

    /**
     * Marks the host as stopped, only for AST2K or AST2100 video and without duplicates; the tab
     * change handler then skips resuming its video.
     */
    public void updateStoppedSession(RedirSession session) {
        DebugOut.logDebug("ui", "updateStoppedSession");
        if ((session.videoSession.isAST2K()) || (session.videoSession.isAST2100())) {
            String hostname = session.getHost();
            if (!stoppedSession.contains(hostname)) {
                stoppedSession.add(hostname);
            }
        } //end if ast2k
    }

    /**
     * True only when the host name is in the list; an empty list gives false.
     */
    private boolean isStoppedSession(String hostName) {
        // the stoppedSession is empty do nothing
        if (stoppedSession != null && stoppedSession.size() > 0) {
            if (stoppedSession.contains(hostName)) {
                return true;
            }// end if contains()
            return false;
        }// end if stoppedSession
        return false;
    }

    /**
     * Writes the current window size under the same keys the constructor reads, so the next start
     * opens at this size.
     */
    private void setPrefMainWindowSize() {
        Dimension dim = mainFrame.getSize();
        framePrefs.putInt(PREF_MAIN_WINDOW_HEIGHT, (int) dim.getHeight());
        framePrefs.putInt(PREF_MAIN_WINDOW_WIDTH, (int) dim.getWidth());
    }

    public void savePrefsMenuSetEnabled(boolean value) {
        savePrefsMenu.setEnabled(value);
    }

    /**
     * Returns null when the session's index is past the end of prefList, for example during a
     * deletion; callers other than setUIState do not check for null.
     */
    private SessionPrefs getSessionPrefs(RedirSession session) {
        try {
            return prefList.get(indexMap.get(session));
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * This will assign sessions variables in the main JFrame based on command line arguments.
     *@param args the command line arguments
     */
    public static void main(String args[]) {
        // This will just be the default color depth until changed
        int colorDepth = 16;
        DebugOut.logInfo("general", "Performing startup...");

        // Logs every argument at debug level before any parsing.
        for (int i = 0; i < args.length; i++) {
            DebugOut.logDebug("ui", "it is index " + i + " value ==  " + args[i]);
        }
        // Each initial session takes three arguments after the color depth
        int initialSessions = (args.length - 1) / 3;

        // There are no parameters
        if (args.length == 0) {
            // Initializing a JFrame for redirection
            mainFrame = new FrameMain(colorDepth);
            // Make a redirection dispatcher
            mainFrame.initDispatcher();
        } else if (args.length == 1) {
            // Integer.decode also accepts hex and octal forms, e.g. "0x10" and "020" both give 16.
            colorDepth = Integer.decode(args[0]);

            // Initializing the JFrame for redirection
            mainFrame = new FrameMain(colorDepth);
            // Make a redirection dispatcher
            mainFrame.initDispatcher();
        } else if (initialSessions == 0) {
            // This code is for the SP CLI server
            if (args.length == 2 && args[0].equalsIgnoreCase("cli")) {
                // Code for starting up a server
                mainFrame = new FrameMain(colorDepth);
                mainFrame.initDispatcher();

                // In this mode the second argument is the local port for the command server.
                String port = args[1].trim();

                try {
                    // runServer loops until a STOP_SERVER request or a fatal error exits the
                    // process, so on success the lines after this call are never reached and the
                    // frame is never shown.
                    mainFrame.runServer(port);
                } catch (Exception e) {
                    DebugOut.logDebug("cli", "failed to start server");
                    JOptionPane.showMessageDialog(mainFrame, 
                            "Unable to bind to port " + port + ". A redirection service may already be running. " +
                            "Please see the ILOM User Guide for more information.",
                            "Failed to start Storage Redirection service", 
                            JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }

                // This is so the Mainframe is not displayed
                FrameMain.graphic = false;

            // This is the normal case for GUI redirection
            } else {
                // The colorDepth will be defined off the command line
                colorDepth = Integer.decode(args[0]);

                // Initializing the JFrame for redirection
                mainFrame = new FrameMain(colorDepth);
                // Make a redirection dispatcher
                mainFrame.initDispatcher();

                // Add a session for this hostname
                mainFrame.addNewSession(args[1], colorDepth);
            }
        } else {
            // This will get three seperate args: hostname, username, and password
            int i = 1;
            // Example: 7 arguments give (7 - 1) / 3 = 2 sessions. With 6 arguments only one triple
            // is read and the last two are ignored; with 3 arguments the third is ignored and the
            // single-host branch runs.
            ArrayList<BladeInfo> bladeList = new ArrayList<BladeInfo>(initialSessions < 1 ? 10 : initialSessions);

            // The colorDepth will be defined off the command line
            colorDepth = Integer.decode(args[0]);

            for (; initialSessions > 0; initialSessions--) {
                // Each triple is host, user and password, taken from args[i], args[i + 1] and
                // args[i + 2], with the shared color depth from args[0].
                bladeList.add(new BladeInfo(colorDepth, args[i], args[i + 1], args[i + 2]));
                i += 3;
            }
            // Initializing the JFrame for redirection
            mainFrame = new FrameMain(colorDepth);
            // Make a redirection dispatcher
            mainFrame.initDispatcher();

            // The first triple becomes the selected tab; every later one is started and paused by
            // addBladeSessions.
            mainFrame.addBladeSessions(bladeList);
        }
        // Shows the window in every GUI mode; graphic is still true there because only runServer
        // clears it.
        mainFrame.setVisible(FrameMain.graphic);

    }

    // Run the server here
    private void runServer(String portString) throws Exception {
        int port;
        int ret_val = 0;

        if (mainFrame == null) {
            DebugOut.logDebug("cli", "in runserver, mainFrame == null");
        }
        // A port text that is not a number throws here, and main reports it as the same bind
        // failure.
        port = new Integer(portString).intValue();
        // Bound to the loopback address only, so connections can come only from this machine; a
        // backlog of 0 leaves the queue length to the system.
        cmdServer = new ServerSocket(port, 0, InetAddress.getByName("localhost"));
        DebugOut.logDebug("cli", "Server listening on port: " + cmdServer.getInetAddress() + ":" + cmdServer.getLocalPort() + " " + cmdServer.getLocalSocketAddress());

        // Handles one client per pass: one request is read and one response written, then the
        // connection is closed.
        while (true) {
            Socket client = null;
            try {
                DebugOut.logDebug("cli", "waiting for connection");
                ret_val = 0;

                // Cleared on every pass, so error dialogs stay hidden while the server is running.
                graphic = false;

                if (mainFrame == null) {
                    DebugOut.logDebug("cli", "in while loop framemain is null");
                }
                DebugOut.logDebug("cli", "session count == " + mainFrame.getSessionCount());

                client = cmdServer.accept();

                // The object input stream is created before the output stream. Its constructor
                // reads the client's stream header, so the client must send its header before it
                // waits for the server's.
                ObjectInputStream ois = new ObjectInputStream(client.getInputStream());
                // Only a request and what it holds are read from the client
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        StorageRedirRequest.class.getName() + ";" + StorageRedirCommand.class.getName() + ";java.lang.Enum;!*"));
                ObjectOutputStream oos = new ObjectOutputStream(client.getOutputStream());

                StorageRedirRequest clientReq = (StorageRedirRequest) ois.readObject();

                StorageRedirResponse output = new StorageRedirResponse();
                StorageRedirCommand command = clientReq.getCommand();

                try {
                    // A rejected user still gets a response carrying the exception, but the
                    // request is not processed.
                    verifyClientUser(clientReq.getClientUser(), client);
                } catch (JRCCLIException e) {
                    ret_val = 1;
                    output.setException(e);
                }

                if (ret_val == 0) {
                    // STOP_SERVER and TEST_SERVER do no work before the response; TEST_SERVER only
                    // confirms the server answers.
                    if (command == StorageRedirCommand.STOP_SERVER || command == StorageRedirCommand.TEST_SERVER) {
                        // nothing to process for these commands
                    } else {
                        try {
                            processOperation(clientReq, output);
                        } catch (JRCCLIException e) {
                            output.setException(e);
                            ret_val = 1;
                            // Clears the CLI error after a failed request, so the next request
                            // does not report the same error again.
                            mainFrame.resetCLIError();
                        }
                    }
                }
                // The response is always written before the connection is closed, including for
                // failed requests.
                oos.writeObject(output);
                oos.flush();
                ois.close();
                oos.close();
                client.close();

                // do stop server here
                if (ret_val == 0 && command == StorageRedirCommand.STOP_SERVER) {
                    int count = sessionList.size();

                    for (int i = 0; i < count; i++) {
                        mainFrame.stopRedirectionNoPrompt(sessionList.get(i));
                    }
                    cmdServer.close();
                    System.exit(0);
                }
            } catch (Exception e) {
                DebugOut.logDebug("cli", "enter exception");
                e.printStackTrace();
                // Once a client was accepted, any failure only closes that connection and the loop
                // goes on. Without a client, which means accept itself failed, the error is shown
                // and the process exits with status 1.
                if (client != null) {
                    // A failed request ends its own connection, not the server and its redirections
                    client.close();
                    continue;
                }
                JOptionPane.showMessageDialog(
                        mainFrame, 
                        e.getMessage(), 
                        "Operation Failed", 
                        JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        } // end while(true) loop
    } // end runServer method

    /**
     * Runs one verified CLI request. A host seen for the first time is resolved, checked for
     * reachability, connected and recorded with its credentials; a known host must present the
     * same credentials. The device command is then checked against what is already redirected,
     * queued, and recorded in currentRedir.
     */
    private void processOperation(StorageRedirRequest req, StorageRedirResponse output) throws Exception {
        DebugOut.logDebug("cli", "Enter processOperation");
        RedirSession session = null;
        int colorDepth = 16;

        String hostIP = req.getRemoteHost();
        String username = req.getRemoteUser();
        String passwd = req.getRemotePasswd();
        StorageRedirCommand cmd = req.getCommand();

        boolean startRedir = true;
        boolean connected = true;

        // Listing never creates a session. With no recorded redirections nothing is set on the
        // response; with a host given, only entries whose text before the first colon matches it,
        // ignoring case, are returned.
        if (cmd == StorageRedirCommand.LIST_REDIR) {
            // We should not create the SP session at this point
            // just get the sessionlist for user to see
            if (currentRedir.size() > 0) {
                // No host is specified, send back the whole list
                if (hostIP == null) {
                    String[] list = new String[currentRedir.size()];
                    list = currentRedir.toArray(list);
                    output.setRedirList(list);
                } else {
                    String[] tempList;
                    ArrayList<String> list = new ArrayList<String>();

                    for (int i = 0; i < currentRedir.size(); i++) {
                        String hostInfo = currentRedir.get(i);
                        String temp[] = hostInfo.split(":");

                        if (temp[0].trim().equalsIgnoreCase(hostIP)) {
                            list.add(hostInfo);
                        }
                    }
                    tempList = new String[list.size()];
                    tempList = list.toArray(tempList);
                    output.setRedirList(tempList);
                }
            }

            return;
        }

        // CLIDataBase holds an entry only for hosts with at least one storage redirection
        // established through the CLI; a host absent from it goes through the full connect path.
        if (!CLIDataBase.containsKey(hostIP)) {
            DebugOut.logDebug("cli", "First time, need to create session");
            // Make sure the hostname resolves and the SP is reachable

            InetSocketAddress socketAddress = new InetSocketAddress(hostIP, 443);

            if (socketAddress.isUnresolved()) {
                throw new JRCCLIException(1, "Failed to resolve SP hostname " + hostIP);
            } else {
                try {
                    // Allows three seconds for the host to answer the reachability test.
                    if (!socketAddress.getAddress().isReachable(3000)) {
                        throw new JRCCLIException(1, "Unreachable SP " + hostIP);
                    }
                } catch (IOException ex) {
                    throw new JRCCLIException(1, "Unreachable SP " + hostIP);
                }
            }

            BladeInfo bladeInfo = new BladeInfo(colorDepth, hostIP, username, passwd);

            // if the sessionList is NOT empty, then mean other host is currently running
            // we have to pause it
            if (!sessionList.isEmpty()) {
                DebugOut.logDebug("cli", "session list IS NOT empty");
                RedirSession oldsession = sessionList.get(sessionIndex);
                dispatcher.addEvent(VideoRedirEvent.createPauseVideoRedirEvent(oldsession));
                session = mainFrame.addSession(bladeInfo, mainFrame.getSessionCount());
                mainFrame.startRedirection(session);
            } else {
                DebugOut.logDebug("cli", "Session list is empty, true first time login");
                session = mainFrame.addSession(bladeInfo, mainFrame.getSessionCount());
            }

            // Polls every 400 ms until the video session is active or reports failure; there is no
            // time limit on this wait.
            while (true) {
                Thread.currentThread().sleep(400);

                if (session.videoSession.isRedirActive()) {
                    break;
                } else {
                    if (session.videoSession.getRedirFailed()) {
                        connected = false;
                        break;
                    }
                }
            }

            // On failure the session is stopped and deleted, and the request waits until
            // CLIErrorMessage is set, so the error sent back carries the reason.
            if (connected == false) {
                DebugOut.logDebug("cli", "failed to connect SP");
                mainFrame.deleteCLISession(session);
                while (CLIErrorMessage == null) {
                    Thread.currentThread().sleep(400);
                }
                throw new JRCCLIException(1, "Failed to connect target SP " + hostIP + ": " + CLIErrorMessage);
            }

            DebugOut.logDebug("cli", "It is good one, add session to database");
            // Credentials are kept in memory by position: index 0 is the user name and index 1 the
            // password.
            ArrayList db = new ArrayList();
            db.add(0, username);
            db.add(1, passwd);

            CLIDataBase.put(hostIP, db);
        } else {
            DebugOut.logDebug("cli", "session exists, retrieve it");
            ArrayList data = (ArrayList) (CLIDataBase.get(hostIP));

            String name = (String) data.get(0);
            String pass = (String) data.get(1);

            // Example: the right user with a different password gives "wrong password"; a
            // different user with the stored password gives "wrong username"; both different gives
            // the combined message.
            if (username.equals(name) && !passwd.equals(pass)) {
                throw new JRCCLIException(1, "Authorization failed, wrong password");
            }

            if (!username.equals(name) && passwd.equals(pass)) {
                throw new JRCCLIException(1, "Authorization failed, wrong username");
            }

            if (!username.equals(name) && !passwd.equals(pass)) {
                throw new JRCCLIException(1, "Authorization failed, check username and password");
            }

            // retrieve a session from sessionlist
            session = mainFrame.getRedirSession(hostIP);

            if (session == null) {
                DebugOut.logDebug("cli", "session == null");
            }
        } // end else

        // Below are if/else-if statements to make sure user will not redirect if a device is in use
        if (cmd == StorageRedirCommand.REDIR_CDROM || cmd == StorageRedirCommand.REDIR_CDROM_IMG) {
            if (session.cdromSession != null && session.cdromSession.isRedirActive()) {
                throw new JRCCLIException(1, "cdrom redirection has been established");
            }
        } else if (cmd == StorageRedirCommand.REDIR_FLOPPY || cmd == StorageRedirCommand.REDIR_FLOPPY_IMG) {
            if (session.floppySession != null && session.floppySession.isRedirActive()) {
                throw new JRCCLIException(1, "floppy redirection has been established");
            }
        } else if (cmd == StorageRedirCommand.STOP_REDIR_CDROM) {
            DebugOut.logInfo("cli", "enter stop cdrom");
            startRedir = false;

            if (session.cdromSession == null) {
                throw new JRCCLIException(1, "cdrom redirection has not been established");
            }

            if (!session.cdromSession.isRedirActive()) {
                throw new JRCCLIException(1, "cdrom redirection has not been established");
            }

            // if there is only one type of redirection (cdrom or floppy) exists, then we remove the hostname from the redir database
            if (session.floppySession == null || (!session.floppySession.isRedirActive())) {
                CLIDataBase.remove(hostIP);
            }
        } else if (cmd == StorageRedirCommand.STOP_REDIR_FLOPPY) {
            DebugOut.logInfo("cli", "enter stop floppy");
            startRedir = false;

            if (session.floppySession == null) {
                throw new JRCCLIException(1, "floppy redirection has not been established");
            }

            if (!session.floppySession.isRedirActive()) {
                throw new JRCCLIException(1, "floppy redirection has not been established");
            }

            // if there is only one type of redirection (cdrom or floppy) exists, then we remove the hostname from the redir database
            if (session.cdromSession == null || (!session.cdromSession.isRedirActive())) {
                CLIDataBase.remove(hostIP);
            }
        } // end cmd check

        String path = req.getRedirPath();

        // Set to empty string for the stop redirection case
        if (path == null) {
            // Stop commands carry no path, so the empty string is passed on.
            path = new String("");
        }

        // Set redirection with proper information
        mainFrame.setCLIRedir(path, cmd, session);

        // Waits a fixed four seconds for the queued events to report any error. If CLIErrorMessage
        // is set by then, the request fails and currentRedir is left as it was.
        Thread.currentThread().sleep(4000);	// need to wait for the redir events to be fired off.
        if (CLIErrorMessage != null) {
            throw new JRCCLIException(1, CLIErrorMessage);
        }
        updateRedirDatabase(hostIP, cmd, startRedir);
    } // end processOperation() method

    // Stops redirection on a CLI session and deletes it.
    private void deleteCLISession(RedirSession session) {
        // Stops the session without prompting and then queues its deletion, in that order.
        mainFrame.stopRedirectionNoPrompt(session);
        dispatcher.addEvent(GeneralRedirEvent.createDeleteSessionRedirEvent(session));
    }

    /**
     * Keeps currentRedir in step with the CLI commands. A start appends "host:effect", and a stop
     * removes every entry for that host whose effect text contains the device word.
     */
    private void updateRedirDatabase(String hostIP, StorageRedirCommand cmd, boolean startRedir) {
        String s;

        if (startRedir) {
            currentRedir.add(hostIP + ":" + cmd.getActiveEffect());

        } else {	// stop redirection
            String temp[];

            // loop backwards through the currentRedir list and delete the matching entries
            if (cmd == StorageRedirCommand.STOP_REDIR_CDROM) {
                // Walking backwards keeps the indexes of entries not yet visited valid as earlier
                // matches are removed.
                for (int i = currentRedir.size() - 1; i >= 0; i--) {
                    s = currentRedir.get(i);
                    temp = s.split(":");
                    if (temp[0].trim().equalsIgnoreCase(hostIP)) {
                        if (temp[1].contains("CDROM")) {
                            currentRedir.remove(s);
                        }
                    }
                }
            } else if (cmd == StorageRedirCommand.STOP_REDIR_FLOPPY) {
                for (int i = currentRedir.size() - 1; i >= 0; i--) {
                    s = currentRedir.get(i);
                    temp = s.split(":");
                    if (temp[0].trim().equalsIgnoreCase(hostIP)) {
                        if (temp[1].contains("Floppy")) {
                            currentRedir.remove(s);
                        }
                    }
                }
            }
        }
    }

    // Only the user running the server may use it: the client names it, and where
    // the system tells who owns the client's end of the connection, that is checked too
    private void verifyClientUser(String user, Socket client) throws JRCCLIException {
        // Both checks must pass: the name the client sends must match this process's user,
        // ignoring case, and isOwnConnection must confirm the connection comes from a process of
        // this user.
        if (user.compareToIgnoreCase(serverUser) != 0 || !isOwnConnection(client)) {
            throw new JRCCLIException(1, "Access denied to server for user: " + user);
        }
    }

    // Reads the owner of the client's socket from the system's TCP tables (Linux)
    private boolean isOwnConnection(Socket client) {
        // Reads the Linux TCP tables. When /proc/net/tcp does not exist, the method returns true,
        // so only the name check in verifyClientUser applies.
        File[] tables = {new File("/proc/net/tcp"), new File("/proc/net/tcp6")};
        if (!tables[0].exists()) {
            return true;
        }
        try {
            // The owning uid of /proc/self is this process's uid, read as text to compare with the
            // table's uid column.
            String ownUid = String.valueOf(Files.getAttribute(new File("/proc/self").toPath(), "unix:uid"));
            // the client's end has the client's port as its local port and ours as its remote port
            String localPort = String.format(":%04X", client.getPort());
            String remotePort = String.format(":%04X", client.getLocalPort());
            for (File table : tables) {
                for (String line : table.exists() ? Files.readAllLines(table.toPath()) : new ArrayList<String>()) {
                    String[] fields = line.trim().split("\\s+");
                    // Fields 1 and 2 are the local and remote address:port pairs and field 7 is
                    // the uid. The first matching row decides the result.
                    if (fields.length > 7 && fields[1].endsWith(localPort) && fields[2].endsWith(remotePort)) {
                        return fields[7].equals(ownUid);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the tables is logged and treated as not owned, as is a
            // connection found in neither table.
            DebugOut.logWarn("cli", "Cannot tell the owner of the connection: " + e.getMessage());
        }
        return false;
    }

    /**
     * Clears the error text so the next CLI request waits for and reports only its own error.
     */
    private void resetCLIError() {
        DebugOut.logDebug("cli", "Enter resetCLIError");
        CLIErrorMessage = null;
    }

    /**
     * Only the first word of os.name is compared, e.g. "Windows 10" gives true and "Mac OS X"
     * gives false.
     */
    private boolean isWindows() {
        //Default option to turn off
        boolean isWindows = false;
        String OS = System.getProperties().getProperty("os.name");
        StringTokenizer st = new StringTokenizer(OS);
        String osString = st.nextToken();
        if (osString.equals("Windows")) {
            isWindows = true;
        }
        return isWindows;
    }

    public JCheckBoxMenuItem getRC4EnableMenuItem() {
        return RC4EnableMenuItem;
    }

    public JCheckBoxMenuItem getRC4ResetMenuItem() {
        return RC4ResetMenuItem;
    }

    public JMenuBar getFrameMenuBar() {
        return frameMenuBar;
    }

    /**
     * Replaces only the field; the frame keeps the menu bar set in initComponents, while
     * getFrameMenuBar and the tab change handler then work on the new object.
     */
    public void setFrameMenuBar(JMenuBar frameMenuBar) {
        this.frameMenuBar = frameMenuBar;
    }

    public JMenu getVideoMenu() {
        return videoMenu;
    }

    public JMenu getCompressionModeMenu() {
        return compressionModeMenu;
    }

    public JMenu getRC4Menu() {
        return RC4Menu;
    }

    public void setVideoMenu(JMenu videoMenu) {
        this.videoMenu = videoMenu;
    }

    public JMenu getDevicesMenu() {
        return devicesMenu;
    }

    public void setDevicesMenu(JMenu devicesMenu) {
        this.devicesMenu = devicesMenu;
    }

    public JCheckBoxMenuItem getast2000CdromNfsMenuCheck() {
        return ast2000CdromNfsMenuCheck;
    }

    public void setast2000CdromNfsMenuCheck(JCheckBoxMenuItem ast2000CdromNfsMenuCheck) {
        this.ast2000CdromNfsMenuCheck = ast2000CdromNfsMenuCheck;
    }

    public JCheckBoxMenuItem getast2000FloppyNfsMenuCheck() {
        return ast2000FloppyNfsMenuCheck;
    }

    public void setast2000FloppyNfsMenuCheck(JCheckBoxMenuItem ast2000FloppyNfsMenuCheck) {
        this.ast2000FloppyNfsMenuCheck = ast2000FloppyNfsMenuCheck;
    }

    public JSeparator getDeviceMenuSeparator2() {
        return deviceMenuSeparator2;
    }

    public void setDeviceMenuSeparator2(JSeparator deviceMenuSeparator2) {
        this.deviceMenuSeparator2 = deviceMenuSeparator2;
    }

    public static int getframeHeight() {
        return frameHeight;
    }

    public JMenu getKeysMenu() {
        return keysMenu;
    }

    public void setKeysMenu(JMenu keysMenu) {
        this.keysMenu = keysMenu;
    }

    public JCheckBoxMenuItem getAllowScalingMenuCheck() {
        return allowScalingMenuCheck;
    }

    public void setAllowScalingMenuCheck(JCheckBoxMenuItem allowScalingMenuCheck) {
        this.allowScalingMenuCheck = allowScalingMenuCheck;
    }

    /**
     * setSelected changes only the radio group and fires no action event, so reflecting a mode
     * here does not send it back to the host. An unknown mode leaves the selection as it is.
     */
    public void setCurrentCompressionMode(byte mode) {
        switch (mode) {
            case ASTDecoder.YUV420:
                compressionModeMenuRadio_YUV420.setSelected(true);
                break;
            case ASTDecoder.YUV444:
                compressionModeMenuRadio_YUV444.setSelected(true);
                break;
            case ASTDecoder.VQ2:
                compressionModeMenuRadio_VQ2COLOR.setSelected(true);
                break;
            case ASTDecoder.VQ4:
                compressionModeMenuRadio_VQ4COLOR.setSelected(true);
                break;
        }
    }

    public JTabbedPane getSessionTabsPane() {
        return sessionTabsPane;
    }

    public void setSessionTabsPane(JTabbedPane sessionTabsPane) {
        this.sessionTabsPane = sessionTabsPane;
    }

    public int getActiveClients() {
        return activeClients;
    }

    /**
     * Swing components created in initComponents; several of them have setters that replace only
     * the field, not the component already placed in the window.
     */
    private javax.swing.JLabel activeClientsLabel;
    private javax.swing.JSeparator activeClientsSeparator;
    private javax.swing.JMenuItem addSessionMenuItem;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JCheckBoxMenuItem allowScalingMenuCheck;
    private javax.swing.JCheckBoxMenuItem ast2000CdromNfsMenuCheck;
    private javax.swing.JCheckBoxMenuItem ast2000FloppyNfsMenuCheck;
    private javax.swing.JCheckBoxMenuItem autoKeybreakModeCheck;
    private javax.swing.JMenuItem capsLockItem;
    private javax.swing.JCheckBoxMenuItem cdromImageMenuCheck;
    private javax.swing.JCheckBoxMenuItem cdromMenuCheck;
    private javax.swing.JMenuItem ctrlAltDelItem;
    private javax.swing.JMenuItem ctrlSpaceItem;
    private javax.swing.JMenuItem delSessionMenuItem;
    private javax.swing.JSeparator deviceMenuSeparator1;
    private javax.swing.JSeparator deviceMenuSeparator2;
    private javax.swing.JMenu devicesMenu;
    private javax.swing.JPanel devicesPanel;
    private javax.swing.JSeparator devicesSeparator;
    private javax.swing.JPanel extraStatusPanel;
    private javax.swing.JMenuItem f10Item;
    private javax.swing.JCheckBoxMenuItem floppyImageMenuCheck;
    private javax.swing.JCheckBoxMenuItem floppyMenuCheck;
    private javax.swing.JLabel fpsLabel;
    private javax.swing.JSeparator fpsSeparator;
    private javax.swing.JMenuBar frameMenuBar;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JCheckBoxMenuItem keyboardMenuCheck;
    private javax.swing.JMenu keysMenu;
    private javax.swing.JSeparator keysMenuSeparator;
    private javax.swing.JPanel ledStatusPanel;
    private javax.swing.JCheckBoxMenuItem leftAltMenuCheck;
    private javax.swing.JCheckBoxMenuItem mouseMenuCheck;
    private javax.swing.ButtonGroup mouseModeGroup;
    private javax.swing.JMenuItem quitRedirItem;
    private javax.swing.JSeparator quitSeparator;
    private javax.swing.JMenu redirMenu;
    private javax.swing.JSeparator redirSeparator;
    private javax.swing.JMenuItem restartRedirItem;
    private javax.swing.JMenuItem restoreSessionList;
    private javax.swing.JCheckBoxMenuItem rightAltMenuCheck;
    private javax.swing.JMenuItem savePrefsMenu;
    private javax.swing.JMenuItem saveSessionList;
    private javax.swing.JTabbedPane sessionTabsPane;
    private javax.swing.JMenuItem startRedirItem;
    private javax.swing.JCheckBoxMenuItem statefulLockingModeCheck;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JMenuItem stopRedirItem;
    private javax.swing.JMenu videoMenu;
    private javax.swing.JMenuItem videocfgMenuItem;
    private javax.swing.JMenu compressionModeMenu;
    private javax.swing.JRadioButtonMenuItem compressionModeMenuRadio_YUV420;
    private javax.swing.JRadioButtonMenuItem compressionModeMenuRadio_YUV444;
    private javax.swing.JRadioButtonMenuItem compressionModeMenuRadio_VQ2COLOR;
    private javax.swing.JRadioButtonMenuItem compressionModeMenuRadio_VQ4COLOR;
    private javax.swing.JMenu RC4Menu;
    private javax.swing.JCheckBoxMenuItem RC4EnableMenuItem;
    private javax.swing.JCheckBoxMenuItem RC4ResetMenuItem;
} // end of class
