package com.jhlabs.app;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrintDocumentHandler;
import com.apple.mrj.MRJQuitHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DebugGraphics;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Encapsulate common parts of an MDI application. This class includes:
 * <UL>
 * <LI>common actions
 * <LI>support for preferences
 * <LI>setting l/f and other startup properties from a properties file
 * <LI>splash screen processing
 * <LI>common dialog support
 * </UL>
 * To customize the behavior of this class (such as the properties file used),
 * subclass this class and override methods.
 * 
 * @see DocumentWindow
 * @see Document
 */
public abstract class Application extends ActionHandler implements StatusDisplay,
	MRJAboutHandler, MRJOpenDocumentHandler, MRJPrintDocumentHandler, MRJQuitHandler {

    /**
     * UI element numbers used with setUIElementVisible and isUIElementVisible.
     * Each one is a bit position in visibleUIElements.
     */
    public static final int MENUBAR = 0;
    public static final int TOOLBAR = 1;
    public static final int STATUSBAR = 2;

    /**
     * A handle to the singleton instance.
     */
    public static Application theApplication;

    /**
     * Debug level. Set debugging information to appear.
     * <p>
     * 0 = no messages
     * <p>
     * 1 = messages about major API calls
     */
    public static int debugLevel = 0;

    /**
     * The application's main frame.
     */
    private JFrame frame;

    /**
     * The main frame's menubar. This is provided so that internal frames can
     * insert their own menubars when they are active, but restore the standard
     * menubar when they are inactive.
     * <p>
     * See also DocFrameListener.
     */
    protected JMenuBar menubar;

    /**
     * The current document.
     * 
     * @see #setCurrentDocument
     * @see #getCurrentDocument
     */
    protected Document currentDocument;

    /**
     * The current document window. If there is no current document at present,
     * set to null.
     * 
     * @see #setCurrentDocumentWindow
     * @see #getCurrentDocumentWindow
     */
    protected DocumentWindow currentDocumentWindow;

    /**
     * The application's toolbar. Installed when no document window is active.
     * 
     * @see #currentToolBar
     */
    protected JToolBar applicationToolBar;

    /**
     * The current toolbar. If the current window supplies it's own, this is set
     * to it. Otherwise set to {@link #applicationToolBar}.
     */
    protected JToolBar currentToolBar;

    /**
     * A private listener class that quits the application when the main frame
     * is closing.
     */
    static class ApplicationCloser extends WindowAdapter {

	private Application application;

	public void windowClosing(WindowEvent e) {
	    application.doQuit();
	}

	ApplicationCloser(Application a) {
	    this.application = a;
	}
    };

    /**
     * A private listener class that installs a document window's menubar and
     * toolbar when it is activated.
     */
    static class DocFrameListener extends InternalFrameAdapter {

	private Application application;

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
	    Object src = e.getSource();

	    if (src instanceof DocumentWindow) {
		DocumentWindow w = (DocumentWindow) src;

		// Install the frame's menubar and toolbar as the current ones
		JFrame frame = application.getFrame();
		frame.setJMenuBar(w.getFrameMenuBar());
		// The current toolbar is removed first because a BorderLayout holds only one component in
		// NORTH.
		frame.getContentPane().remove(application.currentToolBar);
		frame.getContentPane().add(application.currentToolBar = w.getFrameToolBar(),
			BorderLayout.NORTH);
		// The window's own bars start out with their own visibility. The stored flags are
		// reapplied here so a hidden toolbar or menubar stays hidden across windows.
		frame.getJMenuBar().setVisible(application.isUIElementVisible(MENUBAR));
		application.currentToolBar.setVisible(application.isUIElementVisible(TOOLBAR));
		// invalidate followed by validate relays out the content pane after the toolbar swap.
		frame.invalidate();
		frame.validate();

		// Make this window the current one
		application.setCurrentDocumentWindow(w);

		// Now, enable all the buttons that need enabling.
		w.enableCommands();
	    }
	}

	DocFrameListener(Application a) {
	    application = a;
	}
    };

    /**
     * Action to create a new document
     * 
     */
    static class NewAction extends ApplicationAction {

	private Application application;

	public void actionPerformed(ActionEvent e) {
	    application.doNew();
	}

	public NewAction(Application a) {
	    super("new", a.commonResources);
	    application = a;
	    putValue(Action.SMALL_ICON, application.getToolIcon(this));
	}
    };

    /**
     * Action to open a file
     * 
     */
    static class OpenAction extends ApplicationAction {

	private Application application;

	public void actionPerformed(ActionEvent e) {
	    application.doOpen();
	}

	public OpenAction(Application a) {
	    super("open", a.commonResources);
	    application = a;
	    putValue(Action.SMALL_ICON, application.getToolIcon(this));
	}
    };

    /**
     * Action to quit application
     * 
     */
    static class QuitAction extends ApplicationAction {

	private Application application;

	public void actionPerformed(ActionEvent e) {
	    application.doQuit();
	}

	public QuitAction(Application a) {
	    super("quit", a.commonResources);
	    application = a;
	}
    };

    /**
     * Action to edit application preferences
     * 
     */
    static class PreferencesAction extends ApplicationAction {

	private Application application;

	public void actionPerformed(ActionEvent e) {
	    application.doPreferences();
	}

	public PreferencesAction(Application a) {
	    super("preferences", a.commonResources);
	    application = a;
	}
    };

    /**
     * Action to show help
     * 
     */
    static class HelpAction extends ApplicationAction {

	private Application application;

	public void actionPerformed(ActionEvent e) {
	    JInternalFrame d = new HelpWindow();

	    // Help and internal dialogs go on the palette layer, which sits above ordinary document
	    // windows on the default layer.
	    application.desktopPane.add(d, JLayeredPane.PALETTE_LAYER);
	    d.setVisible(true);

	    try {
		d.setSelected(true);
	    } catch (PropertyVetoException exception) {
	    }
	}

	public HelpAction(Application a) {
	    super("help", a.commonResources);
	    application = a;
	}
    };

    /**
     * Action to show about information
     * 
     */
    static class AboutAction extends ApplicationAction {

	private Application application;

	public void actionPerformed(ActionEvent e) {
	    application.doAbout();
	}

	public AboutAction(Application a) {
	    super("about", a.commonResources);
	    application = a;
	}
    };

    /**
     * Action to show the application menubar, toolbar, and statusbar.
     * 
     */
    static class ShowUIElementAction extends ApplicationAction {

	private Application application;

	private int type;

	public void actionPerformed(ActionEvent e) {
	    application.setUIElementVisible(type, !application.isUIElementVisible(type));
	}

	public ShowUIElementAction(Application a, int t) {
	    // Any type other than MENUBAR or TOOLBAR maps to the statusbar action name.
	    super(t == MENUBAR ? "showMenuBar" : (t == TOOLBAR ? "showToolBar" : "showStatusBar"),
		    a.commonResources);
	    application = a;
	    type = t;
	}
    };

    /**
     * Windows currently open. An aggregation of {@link DocumentWindow}.
     */
    protected Vector windows = new Vector();

    protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Public actions. While these actions are public, most have to be redefined
     * by subclasses to do anything.
     * 
     */
    public Action newAction;

    public Action openAction;

    public Action quitAction;

    public Action preferencesAction;

    public Action aboutAction;

    public Action helpAction;

    /**
     * Application properties. Subclasses may fill these in by overriding
     * loadProperties.
     * <P>
     * The preferences are loaded from the preferences file and take precedence
     * over the properties when looked up with getProperty.
     * 
     * @see #getProperty
     */
    public Properties properties;

    public Properties preferences;

    /**
     * A pointer to the splash window
     */
    protected SplashWindow splashWindow;

    /**
     * The common resources bundle. This is where the "yes", "no", "cancel" and
     * similar common strings go.
     */
    public ResourceBundle commonResources;

    /**
     * The application "desktop". Window frames come out of this.
     */
    protected JDesktopPane desktopPane;

    /**
     * The statusbar.
     */
    protected StatusBar statusBar;

    protected JLabel statusLabel;

    /**
     * Internal frame listener
     */
    protected DocFrameListener internalFrameListener = new DocFrameListener(this);

    private DocFrameListener getInternalFrameListener() {
	return internalFrameListener;
    }

    /**
     * A flag to tell whether doQuit should exit. If false, doQuit disposes the
     * frame instead.
     */
    private boolean exitOnQuit = true;

    /**
     * Whether to use a JFileChooser rather than an AWT FileDialog
     */
    public boolean useFileChooser = true;

    /**
     * The file chooser used to select files to open
     */
    private JFileChooser fileChooser;

    /**
     * Init this application so that it is ready to run.
     */
    public Application() {
	// Set first so that code run during construction, such as overridden load methods and plugins,
	// can already reach the singleton.
	theApplication = this;
	commonResources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");

	// Register standard menu and toolbar actions. Subclasses may choose to
	// treat any of these as their own provided they set the current
	// document and current window as the actions occur.
	registerAction(newAction = new NewAction(this));
	registerAction(openAction = new OpenAction(this));
	registerAction(quitAction = new QuitAction(this));
	registerAction(preferencesAction = new PreferencesAction(this));
	registerAction(helpAction = new HelpAction(this));
	registerAction(aboutAction = new AboutAction(this));
	registerAction(new ShowUIElementAction(this, MENUBAR));
	registerAction(new ShowUIElementAction(this, TOOLBAR));
	registerAction(new ShowUIElementAction(this, STATUSBAR));

	// Allow debugging through a system property.
	if (System.getProperty("debugLevel", null) != null) {
	    // Any value at all for the debugLevel system property, including "0", turns on level 1.
	    debugLevel = 1;
	}

	// Load the application properties and user preferences.
	properties = new Properties();
	preferences = new Properties();
	// Properties are loaded before preferences, and both are loaded before the first getProperty
	// call below, so lookAndFeel, useFileChooser and pluginsFolder can come from either source.
	loadProperties();
	loadPreferences();

	// If there is a 'lookAndFeel' property, try to use it.
	String lookAndFeel = getProperty("lookAndFeel", null);

	if (lookAndFeel != null) {
	    try {
		// An unknown or failing look-and-feel class name is ignored, and the default look and feel
		// stays in place.
		UIManager.setLookAndFeel(lookAndFeel);
	    } catch (Exception e) {
	    }
	}
	useFileChooser = getBooleanProperty("useFileChooser", true);

	// Now, set up a better focus manager.
	FocusManager.setCurrentManager(new BetterFocusManager());

	// Make the initial frame, and set the size, menubar, and API.
	frame = new JFrame(getApplicationName());

	// Make the splash window as soon as we have a frame to attach it to.
	showSplashScreen();
	// Closing the main frame does nothing by itself. ApplicationCloser sends it through doQuit,
	// which can leave the frame open while windows remain.
	frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	frame.addWindowListener(new ApplicationCloser(this));
	// Plugins are registered before the menubar and toolbar are built. A Metal theme set by a
	// plugin is therefore already current when those components are created.
	registerPlugins();

	// Set up the menubar
	menubar = makeMenuBar(this, "applicationMenuBar");

	// Turn debug graphics on, if required.
	if (System.getProperty("debugUI") != null) {
	    RepaintManager.currentManager(frame.getRootPane()).setDoubleBufferingEnabled(false);
	    menubar.setDebugGraphicsOptions(DebugGraphics.FLASH_OPTION);
	}
	frame.setJMenuBar(menubar);

	// Set up the content pane - toolbar up top, window in center, and a
	// stat bar down bottom.
	Container contentPane = frame.getContentPane();

	contentPane.setLayout(new BorderLayout());
	// Both fields point to the same toolbar at first. closeWindow later restores currentToolBar
	// from applicationToolBar.
	applicationToolBar = currentToolBar = makeToolbar();

	// Do the local graphics debugging thang.
	if (System.getProperty("debugUI") != null) {
	    applicationToolBar.setDebugGraphicsOptions(DebugGraphics.FLASH_OPTION);
	}
	contentPane.add(applicationToolBar, BorderLayout.NORTH);
	statusBar = new StatusBar();
	contentPane.add(statusBar, BorderLayout.SOUTH);
	statusBar.add(statusLabel = new JLabel(" "));
	desktopPane = new JDesktopPane();
	contentPane.add(desktopPane, BorderLayout.CENTER);

	// Set the desktop manager to a better one, and use outline dragging.
	desktopPane.setDesktopManager(new BetterDesktopManager());
	// This client property asks the desktop to drag only an outline of an internal frame.
	desktopPane.putClientProperty("JDesktopPane.dragMode", "outline");

	// Size the frame slightly smaller than the screen.
	Dimension d = frame.getToolkit().getScreenSize();

	// Leaves a margin around the frame. For example, a 1920x1080 screen gives a 1904x1034 frame.
	frame.setSize(d.width - 16, d.height - 46);

	// The Mac handlers are registered only when the MRJ toolkit is present. On other platforms the
	// handle* methods are never called by the system.
	if (MRJApplicationUtils.isMRJToolkitAvailable()) {
	    MRJApplicationUtils.registerAboutHandler(this);
	    MRJApplicationUtils.registerOpenDocumentHandler(this);
	    MRJApplicationUtils.registerPrintDocumentHandler(this);
	    MRJApplicationUtils.registerQuitHandler(this);
	}
    }

    /**
     * Accessor for application frame. This is used where it is unknown if there
     * is anything open on the desktop.
     */
    public JFrame getFrame() {
	return frame;
    }

    /**
     * Set the mouse cursor to the wait cursor while we are busy doing stuff.
     */
    public void busyCursor(boolean onFlag) {
	frame.setCursor(Cursor.getPredefinedCursor(onFlag ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * Accessor for application desktop. This is used where it is sure that there
     * is something open on the desktop.
     */
    public JDesktopPane getDesktopPane() {
	return desktopPane;
    }

    /**
     * Make a new window with a delegate of some sort.
     */
    public DocumentWindow makeWindow(Document doc, Object del) {
	return makeWindow(doc, del, true);
    }

    /**
     * Make a new window with a delegate of some sort. Must be overriden by
     * subclass.
     */
    public abstract DocumentWindow makeWindow(Document doc, Object del, boolean toVisible);

    /**
     * Read a document from a file.
     */
    public abstract Document readDocument(File file) throws IOException;

    /**
     * Show an internal dialog frame in the center of the desktop
     */
    public void showInternalDialog(JInternalFrame d) {
	desktopPane.add(d, JLayeredPane.PALETTE_LAYER);

	// Center the dialog at its preferred size within the desktop.
	Dimension dlgSize = d.getPreferredSize();
	Dimension pnlSize = desktopPane.getSize();

	// Centers the dialog. For example, a 300x200 dialog in an 800x600 desktop goes to (250, 200).
	// A dialog larger than the desktop gets a negative origin.
	d.setBounds((pnlSize.width - dlgSize.width) / 2, (pnlSize.height - dlgSize.height) / 2,
		dlgSize.width, dlgSize.height);
	desktopPane.validate();
	try {
	    d.moveToFront();
	    d.setSelected(true);
	} catch (PropertyVetoException e) {
	}
    }

    /**
     * Accessor for properties.
     */
    public Properties getProperties() {
	return properties;
    }

    /**
     * Mutator for preferences.
     */
    public void setPreferences(Properties p) {
	preferences = p;
    }

    /**
     * Accessor for preferences.
     */
    public Properties getPreferences() {
	return preferences;
    }

    /**
     * Load application properties. Can be overridden by subclasses.
     */
    protected void loadProperties() {
    }

    /**
     * Load preferences for the file. This tries to load properties for an
     * application. For the macintosh, the file has to be in the Application
     * Prefs folder. For other platforms, we try the user's home directory.
     */
    protected void loadPreferences() {
	try {
	    File f = new File(getPreferencesFolder(), getPreferencesFileName());

	    // Any failure, including a missing file, leaves preferences as they were, which is empty
	    // on first start.
	    try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(f))) {
		preferences.load(stream);
	    }
	} catch (Exception e) {
	    // It really doesn't matter if the preferences can't be loaded.
	    // Don't even display a message.
	}
    }

    /**
     * Save the preferences. This is a user-callable routine.
     * 
     * @param comment
     *            A comment to store in the property list.
     */
    public void savePreferences(String comment) {
	File file = null;

	try {
	    file = new File(getPreferencesFolder(), getPreferencesFileName());

	    try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
		preferences.save(stream, comment);
	    }

	    // Set the Mac file type and creator where possible.
	    if (MRJApplicationUtils.isMRJToolkitAvailable()) {
		try {
		    // Failure to set the type and creator is ignored, since the file itself has already
		    // been written.
		    MRJFileUtils.setFileTypeAndCreator(file, new MRJOSType("pref"),
			    getApplicationSignature());
		} catch (Exception e) {
		}
	    }
	}

	catch (Exception e) {
	    Object messageArguments[] = { file.getName() , e.getMessage() };
	    ResourceBundle b = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
	    String message = MessageFormat.format(b.getString("cantSaveFile"), messageArguments);

	    JOptionPane.showMessageDialog(getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Default folder for properties and preferences.
     */
    public File getPreferencesFolder() {
	if (isMacintosh()) {
	    try {
		File f = MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType);

		// A null result or an empty path falls back to the home directory.
		if (f != null && f.getPath().length() != 0) {
		    return f;
		}
	    } catch (Exception e) {
	    }
	}
	return new File(System.getProperty("user.home"));
    }

    /**
     * Folder where application is lives
     */
    public File getApplicationFolder() {
	return new File(System.getProperty("user.dir"));
    }

    /**
     * Default preferences file name, depending on the platform.
     */
    protected String getPreferencesFileName() {
	// The file name depends only on isMacintosh, which requires os.name to equal exactly "Mac OS".
	return isMacintosh() ? "App Prefs" : "App.prf";
    }

    /**
     * This method returns the name of the application. It is intended to be
     * overridden by subclasses.
     */
    public String getApplicationName() {
	return "Application";
    }

    /**
     * This method returns the version of the application. It is intended to be
     * overridden by subclasses.
     */
    public String getApplicationVersion() {
	return "0.0";
    }

    /**
     * This method returns the four-letter code signature of the application. It
     * is intended to be overridden by subclasses.
     */
    public MRJOSType getApplicationSignature() {
	return new MRJOSType("????");
    }

    /**
     * Check if we are on a macintosh
     */
    public static boolean isMacintosh() {
	return ("Mac OS".equals(System.getProperty("os.name")));
    }

    /**
     * Register a plugin. Derived classes may find functionality by handling
     * plugins, and/or register their own plugins.
     * <p>
     * The default behavior of this method is to install Metal themes and report
     * any other plugin type as an error.
     */
    public void registerPlugin(Object plugin) {
	// Only Metal themes are accepted here. Any other object produces an error dialog but no
	// exception.
	if (plugin instanceof MetalTheme) {
	    MetalLookAndFeel.setCurrentTheme((MetalTheme) plugin);
	    // The theme's colours reach the UI defaults only when Metal is installed again.
	    if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
		try {
		    UIManager.setLookAndFeel(new MetalLookAndFeel());
		    if (frame != null)
			SwingUtilities.updateComponentTreeUI(frame);
		} catch (Exception e) {
		}
	    }
	} else {
	    Object messageArguments[] = { plugin.getClass().getName(), "Unknown plugin type" };
	    String message = MessageFormat.format(commonResources.getString("cantGetPlugin"),
		    messageArguments);

	    JOptionPane.showMessageDialog(new Frame(), message, "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Register Java class plugins. Typically these will be Metal themes.
     * <p>
     * Each item in the supplied array is the name of a Bean to add.
     */
    public void registerPlugins(String plugins[]) {
	if (plugins == null) {
	    return;
	}
	for (int i = 0; i < plugins.length; i++) {
	    String plugin = plugins[i];

	    try {
		// A null class loader makes Beans use the system class loader. A name that fails to load or
		// instantiate is reported, and the rest are still tried.
		Object obj = Beans.instantiate(null, plugin);

		registerPlugin(obj);
	    } catch (Exception e) {
		Object messageArguments[] = { plugin, (e.getMessage() == null ? "?" : e.getMessage()) };
		String message = MessageFormat.format(commonResources.getString("cantGetPlugin"),
			messageArguments);

		JOptionPane.showMessageDialog(getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

    /**
     * Register Java class plugins. Typically these will be Metal themes.
     * <p>
     * Plugins are sought in the folder referenced by the "pluginsFolder"
     * property, which defaults to "plugins".
     * <p>
     * The plugin types are:
     * <DL>
     * <DT>.ser
     * <DD>a serialized file containing a single object which is the 'plugin'.
     * This is passed to registerPlugin
     * <DT>.class
     * <DD>a class file, instantiated as a Bean.
     * <DT>.jar
     * <DD>a Jar file whose Beans are each instantiated and registered.
     * </DL>
     * Any other file is passed to registerPlugin itself.
     */
    public void registerPlugins() {
	try {
	    File pluginsFolder = new File(getProperty("pluginsFolder", "plugins"));

	    if (pluginsFolder.exists()) {
		ObjectInputStream ois;
		String files[] = pluginsFolder.list();

		for (int i = 0; i < files.length; i++) {
		    File f = new File(pluginsFolder, files[i]);
		    String path = f.getPath();
		    int ld = path.lastIndexOf('.');
		    // ext includes the dot and is lowercased, so "Theme.CLASS" gives ".class". A name with
		    // no dot gets an empty ext and falls through to the last branch.
		    String ext = ld < 0 ? "" : path.substring(ld).toLowerCase();
		    // bare keeps the folder part of the path. With the default folder "plugins",
		    // "plugins/Foo.class" becomes the bean name "plugins.Foo".
		    String bare = ld < 0 ? "" : path.substring(0, ld);

		    try {
			if (ext.equals(".class")) {
			    Object obj = Beans.instantiate(null, bare.replace(File.separatorChar, '.'));

			    registerPlugin(obj);
			} else if (ext.equals(".ser") || ext.equals(".class")) {
			    ois = null;
			    try {
				ois = new ObjectInputStream(new FileInputStream(f));
				// Only the first object in the stream is read and registered.
				Object obj = ois.readObject();

				ois.close();
				registerPlugin(obj);
			    } catch (Exception e) {
				if (ois != null) {
				    ois.close();
				}
				throw e;
			    }
			} else if (ext.equals(".jar")) {
			    JarLoader loader = new JarLoader(f);
			    JarInfo jarInfo = loader.loadJar();

			    // This exception reaches the outer per-file catch, which reports the whole jar and
			    // moves on to the next file.
			    if (jarInfo.getCount() == 0) {
				throw new Exception("JAR file contains no Beans!");
			    }
			    for (int j = 0; j < jarInfo.getCount(); j++) {
				String name = jarInfo.getName(j);

				try {
				    // A bean that fails is reported by itself, and the remaining beans in the jar
				    // are still tried.
				    registerPlugin(Beans.instantiate(loader.getLoader(), name));
				} catch (Exception e) {
				    Object messageArguments[] = { name, (e.getMessage() == null ? "?" : e.getMessage()) };
				    String message = MessageFormat.format(commonResources.getString("cantGetPlugin"),
					    messageArguments);

				    JOptionPane.showMessageDialog(getFrame(), message, "Error",
					    JOptionPane.ERROR_MESSAGE);
				}
			    }
			} else {
			    // Files of any other type are handed over as File objects. The default
			    // registerPlugin reports these as an unknown plugin type.
			    registerPlugin(f);
			}
		    } catch (Exception e) {
			if (debugLevel > 0) {
			    e.printStackTrace();
			}
			Object messageArguments[] = { path, (e.getMessage() == null ? "?" : e.getMessage()) };
			String message = MessageFormat.format(commonResources.getString("cantGetPlugin"),
				messageArguments);

			JOptionPane.showMessageDialog(getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    showMessage(e.getMessage());
	}
    }

    /**
     * All bits start set, so the menubar, toolbar and statusbar are all treated as visible until
     * something turns one off.
     */
    protected int visibleUIElements = -1;

    public void setUIElementVisible(int type, boolean onFlag) {
	if (onFlag) {
	    // Each element owns bit (1 << type). For TOOLBAR (1) the mask is 2, so visibleUIElements
	    // |= 2 turns the toolbar bit on without touching the others.
	    visibleUIElements |= (1 << type);
	} else {
	    // Clears only this element's bit. For STATUSBAR (2), ~4 keeps every bit except bit 2.
	    visibleUIElements &= ~(1 << type);
	}

	JFrame frame = getFrame();

	switch (type) {
	case Application.MENUBAR:
	    // This acts on whichever menubar is installed at the moment, which may be a document
	    // window's. DocFrameListener and closeWindow reapply the stored flag whenever the bar is
	    // swapped.
	    frame.getJMenuBar().setVisible(onFlag);
	    break;

	case Application.TOOLBAR:
	    // currentToolBar may belong to a document window. The flag stored above is what carries
	    // over when the toolbar is swapped.
	    currentToolBar.setVisible(onFlag);
	    break;

	case Application.STATUSBAR:
	    statusBar.setVisible(onFlag);
	    break;
	}

	frame.invalidate();
	frame.validate();
    }

    public boolean isUIElementVisible(int type) {
	// A type counts as visible only when its bit is set in visibleUIElements.
	return (visibleUIElements & (1 << type)) != 0;
    }

    public JFileChooser getFileChooser() {
	if (fileChooser == null) {
	    fileChooser = new JFileChooser(System.getProperty("user.dir"));
	}
	return fileChooser;
    }

    public void doNew() {
    }

    public File getFileToOpen() {
	File ret = null;

	if (useFileChooser) {
	    JFileChooser fc = getFileChooser();
	    fc.rescanCurrentDirectory();
	    // Cancelling either dialog returns null, and doOpen then does nothing.
	    if (fc.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
		ret = fc.getSelectedFile();
	    }
	} else {
	    FileDialog fd = new FileDialog(frame, "File to open", FileDialog.LOAD);
	    fd.show();

	    String dir = fd.getDirectory();
	    String name = fd.getFile();
	    // FileDialog reports a cancel as a null file name.
	    if (name != null) {
		ret = new File(dir, name);
	    }
	}
	return ret;
    }

    public File getFileToSave() {
	File ret = null;

	if (useFileChooser) {
	    JFileChooser fc = getFileChooser();
	    fc.rescanCurrentDirectory();
	    if (fc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
		ret = fc.getSelectedFile();
	    }
	} else {
	    FileDialog fd = new FileDialog(frame, "File to save", FileDialog.SAVE);
	    fd.show();

	    String dir = fd.getDirectory();
	    String name = fd.getFile();
	    if (name != null) {
		ret = new File(dir, name);
	    }
	}
	return ret;
    }

    /**
     * Opens a new file.
     */
    public void doOpen() {
	File file = getFileToOpen();

	if (file != null) {
	    doOpen(file);
	}
    }

    /**
     * Opens a new file.
     */
    public void doOpen(File file) {
	try {
	    busyCursor(true);
	    Document doc = readDocument(file);

	    doc.setFile(file);
	    makeWindow(doc, null);
	    busyCursor(false);
	} catch (Exception e) {
	    busyCursor(false);
	    e.printStackTrace();
	    Object messageArguments[] = { file.getName() , e.getMessage() };
	    String message = MessageFormat.format(commonResources.getString("cantOpenFile"),
		    messageArguments);

	    JOptionPane.showMessageDialog(frame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Make the toolbar.
     */
    protected JToolBar makeToolbar() {
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);

	// Lookup the buttons to include on the toolbar. Then create the
	// buttons and add them to the toolbar. A "-" entry adds a separator.
	String toolBarEntries[] = getStringListProperty("applicationToolbar", "");

	if (toolBarEntries != null) {
	    for (int i = 0; i < toolBarEntries.length; i++) {
		String cmd = toolBarEntries[i];

		if (cmd.equals("-")) {
		    toolBar.addSeparator();
		} else {
		    Action a = getAction(cmd);

		    if (a != null) {
			toolBar.add(makeToolbarButton(a));
		    }
		}
	    }
	}
	return toolBar;
    }

    /**
     * The factory for toolbar buttons. The button shows the action's icon if it
     * has one, otherwise its name.
     */
    protected JButton makeToolbarButton(Action action) {
	String title = (String) action.getValue(Action.NAME);
	Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
	JButton b;

	// Create the button. If we have an icon, then just show the icon.
	// Otherwise, use the button title. An empty margin keeps the buttons
	// small.
	if (icon != null) {
	    // When an icon is present the title is not shown on the button.
	    b = new JButton(icon);
	} else {
	    b = new JButton(title);
	}
	b.setMargin(DocumentController.noInsets);
	b.addActionListener(action);
	return b;
    }

    protected String getResourceString(String name) {
	try {
	    return commonResources.getString(name);
	} catch (MissingResourceException e) {
	}
	// A missing key returns the key itself, so callers always get a non-null string.
	return name;
    }

    protected void addMenuItem(JMenu menu, Action a, char accelerator) {
	addMenuItem(menu, a, accelerator, (char) 0);
    }

    /**
     * Get the icon for a button, given the button.
     * 
     * @param action
     *            The action for a button.
     * @return The button's icon or null if nothing can be found. The icon is
     *         looked up as a resource named after the action, relative to the
     *         action's class.
     */
    public Icon getToolIcon(Action action) {
	Icon icon;
	String name = (String) action.getValue(Action.NAME);

	try {
	    URL iconURL = action.getClass().getResource(name + ".gif");
	    if (iconURL == null) {
		icon = null;
	    } else {
		icon = new ImageIcon(iconURL);
	    }
	} catch (Exception e) {
	    icon = null;
	    System.out.println("Can't find icon for " + name);
	}
	return icon;
    }

    /**
     * Allows applications to specify a splash image other than splash.gif.
     * Derived applications will want to override this.
     */
    protected String getSplashImage() {
	return "splash.gif";
    }

    /**
     * Allows applications to specify an image for document windows. Derived
     * applications will want to override this.
     */
    protected String getDocumentWindowImage() {
	return null;
    }

    /**
     * Show the special "splash screen" window, or bring it to the front if it
     * is already showing.
     */
    public void showSplashScreen() {
	// Block processing while the splash window does its thang.
	if (splashWindow == null) {
	    splashWindow = new SplashWindow(this, frame, getSplashImage());
	} else {
	    // A second call only raises the existing splash window. It neither blocks nor starts
	    // another thread.
	    splashWindow.toFront();
	    return;
	}

	// The splash window runs on its own thread. This thread then waits on the splash object, so
	// the constructor does not continue until the splash window calls notify on itself.
	new Thread(splashWindow).start();

	synchronized (splashWindow) {
	    try {
		// An interrupt is ignored and startup simply continues.
		splashWindow.wait();
	    } catch (InterruptedException e) {
	    }
	}
    }

    /**
     * Hide the splash screen by destroying the splash window.
     */
    public void hideSplashScreen() {
	if (splashWindow != null) {
	    splashWindow.dispose();
	}
	// Cleared even when nothing was showing, so a later showSplashScreen builds a new window.
	splashWindow = null;
    }

    /**
     * Shows a simple about box with the application name and version.
     * Applications should override this to provide their own about box.
     */
    public void doAbout() {
	Object arguments[] = { getApplicationName() , getApplicationVersion() };
	String title = MessageFormat.format(commonResources.getString("aboutTitle"), arguments);
	String message = MessageFormat.format(commonResources.getString("aboutMessage"),
		arguments);
	ImageIcon icon = new ImageIcon(getClass().getResource("/com/jhlabs/vpj/logo.gif"));

	JOptionPane.showMessageDialog(getFrame(), message, title, JOptionPane.INFORMATION_MESSAGE,
		icon);
    }

    /**
     * Edit the application preferences. This should be overridden in a derived
     * class to pick up application-specific preferences.
     */
    public void doPreferences() {
    }

    public void setExitOnQuit(boolean flag) {
	exitOnQuit = flag;
    }

    public boolean getExitOnQuit() {
	return exitOnQuit;
    }

    /**
     * Quit the application
     */
    public void doQuit() {
	// Walks from the end so the remaining indices stay valid if closing a window removes it from
	// windows.
	for (int i = windows.size() - 1; i >= 0; i--) {
	    ((DocumentWindow) windows.elementAt(i)).doClose();
	}

	// Only quit if every window was actually closed.
	if (windows.size() == 0) {
	    // Reached only when every window was removed from windows. If any window stays open, the
	    // application keeps running.
	    if (exitOnQuit) {
		System.exit(0);
	    } else {
		frame.dispose();
	    }
	}
    }

    /**
     * Close a document window.
     */
    public void closeWindow(DocumentWindow window) {
	// First remove it from the list of open windows.
	removeWindow(window);

	// Restore the application menubar and toolbar.
	frame.setJMenuBar(menubar);
	// Mirrors DocFrameListener in reverse: the application menubar and toolbar come back, with the
	// stored visibility flags applied.
	frame.getContentPane().remove(currentToolBar);
	frame.getContentPane().add(currentToolBar = applicationToolBar, BorderLayout.NORTH);
	frame.getJMenuBar().setVisible(isUIElementVisible(MENUBAR));
	currentToolBar.setVisible(isUIElementVisible(TOOLBAR));
	frame.invalidate();
	frame.validate();

	// Make no window and no document current
	setCurrentDocumentWindow(null);

	// Experimental debug tool.
	if (debugLevel > 0) {
	    dump(System.out);
	}
    }

    /**
     * Add a window to the desktop and select it.
     */
    protected void addWindow(DocumentWindow w) {
	if (debugLevel > 0) {
	    System.out.println("Application.addWindow(" + w + ")");
	}
	// The listener is attached before the window is selected, so the activation caused by
	// setSelected already installs this window's menubar and toolbar.
	w.addInternalFrameListener(getInternalFrameListener());
	windows.addElement(w);
	getDesktopPane().add(w);
	w.moveToFront();
	try {
	    // A veto is ignored, and the window stays added but unselected.
	    w.setSelected(true);
	} catch (java.beans.PropertyVetoException e) {
	}
    }

    /**
     * Remove a window
     */
    protected void removeWindow(DocumentWindow w) {
	if (debugLevel > 0) {
	    System.out.println("Application.removeWindow(" + w + ")");
	}
	// Removing the listener stops a closing window from reinstalling its bars through a later
	// activation event.
	w.removeInternalFrameListener(getInternalFrameListener());
	windows.removeElement(w);
    }

    public static final String CURRENT_DOCUMENT_PROPERTY = "currentDocument";

    public static final String CURRENT_WINDOW_PROPERTY = "currentWindow";

    public void addPropertyChangeListener(PropertyChangeListener l) {
	if (debugLevel > 0) {
	    System.out.println("Application.addPropertyChangeListener(" + l + ")");
	}
	changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
	if (debugLevel > 0) {
	    System.out.println("Application.removePropertyChangeListener(" + l + ")");
	}
	changeSupport.removePropertyChangeListener(l);
    }

    public void setCurrentDocument(Document doc) {
	if (debugLevel > 0) {
	    System.out.println("Application.setCurrentDocument(" + (doc == null ? "null" : doc.toString()) + ")");
	}
	Document oldDoc = currentDocument;

	currentDocument = doc;
	changeSupport.firePropertyChange(CURRENT_DOCUMENT_PROPERTY, oldDoc, currentDocument);
    }

    public Document getCurrentDocument() {
	return currentDocument;
    }

    public void setCurrentDocumentWindow(DocumentWindow window) {
	if (debugLevel > 0) {
	    System.out.println("Application.setCurrentDocumentWindow(" + (window == null ? "null" : window.toString()) + ")");
	}
	DocumentWindow oldWindow = currentDocumentWindow;

	currentDocumentWindow = window;
	if (window != null) {
	    // The document change is fired before the window change, so listeners of currentWindow can
	    // already read the new document.
	    setCurrentDocument(window.getDocument());
	} else {
	    setCurrentDocument(null);
	}
	// PropertyChangeSupport fires no event when the old and new values are equal and non-null.
	changeSupport.firePropertyChange(CURRENT_WINDOW_PROPERTY, oldWindow, currentDocumentWindow);
    }

    public DocumentWindow getCurrentDocumentWindow() {
	return currentDocumentWindow;
    }

    /**
     * Accessor for properties. This looks in the preferences, then the
     * application properties, then the system properties.
     */
    public String getProperty(String property, String defaultValue) {
	// Lookup order is preferences, then application properties, then system properties. The
	// default is used only when all three lack the key.
	String value = preferences.getProperty(property, null);

	if (value != null) {
	    return value;
	}
	value = properties.getProperty(property, null);
	if (value != null) {
	    return value;
	}
	return System.getProperty(property, defaultValue);
    }

    /**
     * Accessor for an array of string properties.
     */
    public String[] getStringListProperty(String property, String defaultValue) {
	String value = getProperty(property, defaultValue);

	// A null result happens only when the property is absent and the default is null. Entries are
	// split on commas.
	if (value != null) {
	    return StringUtils.stringToArray(value, ",", true);
	}
	return null;
    }

    /**
     * Accessor for integer properties. This involves looking in both the
     * application and system properties.
     */
    public int getIntegerProperty(String property, int defaultValue) {
	try {
	    // A missing property gives null, which Integer.parseInt rejects with
	    // NumberFormatException, so the default is returned. A value such as "12px" also falls
	    // back to the default.
	    return Integer.parseInt(getProperty(property, null));
	} catch (NumberFormatException e) {
	}
	return defaultValue;
    }

    /**
     * Accessor for double properties. This involves looking in both the
     * application and system properties.
     */
    public double getDoubleProperty(String property, double defaultValue) {
	String value = getProperty(property, null);

	if (value == null) {
	    return defaultValue;
	}
	try {
	    // A value such as "1.5" parses to 1.5. Anything unparsable returns the default.
	    return Double.valueOf(value).doubleValue();
	} catch (NumberFormatException e) {
	}
	return defaultValue;
    }

    /**
     * Accessor for boolean properties. This involves looking in both the
     * application and system properties.
     */
    public boolean getBooleanProperty(String property, boolean defaultValue) {
	String value = getProperty(property, null);

	if (value != null) {
	    // Case is ignored, so "TRUE" gives true. Any other present value, such as "yes" or "1",
	    // gives false rather than the default.
	    return value.equalsIgnoreCase("true");
	}
	return defaultValue;
    }

    /**
     * Open an array of files, one by one.
     */
    public void openFiles(String fileNames[]) {
	for (int i = 0; i < fileNames.length; i++) {
	    doOpen(new File(fileNames[i]));
	}
    }

    /**
     * Implement the StatusDisplay interface. The message is shown in the
     * status bar and painted immediately.
     */
    public void showMessage(String message) {
	if (statusLabel != null) {
	    // An empty message is replaced by a single space so the label keeps its height.
	    if (message.length() == 0) {
		message = " ";
	    }
	    statusLabel.setText(message);
	    // Painted at once so progress text shows up while a long operation holds the event thread.
	    statusLabel.paintImmediately(new Rectangle(statusLabel.getSize()));
	}
    }

    public void showProgress(int progress) {
	// A progress of 40 shows as "40%".
	showMessage(progress + "%");
    }

    /**
     * Handle the "about the application" item.
     */
    public void handleAbout() {
	doAbout();
    }

    /**
     * Handle the "quit the application" item.
     */
    public void handleQuit() {
	doQuit();
    }

    /**
     * Handle the "open a file" item.
     */
    public void handleOpenFile(File file) {
	doOpen(file);
    }

    /**
     * Handle the "print a file" item. This just opens the document.
     */
    public void handlePrintFile(File file) {
	// Printing from the system only opens the document.
	doOpen(file);
    }

    /**
     * Dump some useful debugging info
     */
    public void dump(PrintStream out) {
	out.println("Windows: " + windows);
	out.println("Current Window: " + getCurrentDocumentWindow());
	out.println("Current Document: " + getCurrentDocument());
    }
}
