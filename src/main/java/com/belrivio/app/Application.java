/*
 * Provides an abstract multi-document desktop application shell: one JFrame holding a menu bar, a
 * toolbar, a status bar and a JDesktopPane in which each document window is an internal frame. The
 * constructor loads settings, installs plugins and builds the frame; subclasses supply makeWindow
 * and readDocument, which doOpen uses to turn a chosen file into a window. Registered document
 * windows are tracked in windows, and an internal-frame listener swaps in the active window's menu
 * bar and toolbar, while closeWindow restores the application's own. Settings are looked up in
 * preferences, then properties, then system properties, and changes of current document or window
 * are broadcast as property change events.
 */
package com.belrivio.app;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJOSType;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrintDocumentHandler;
import com.apple.mrj.MRJQuitHandler;
import com.sun.java.swing.AbstractAction;
import com.sun.java.swing.Action;
import com.sun.java.swing.DebugGraphics;
import com.sun.java.swing.FocusManager;
import com.sun.java.swing.Icon;
import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JButton;
import com.sun.java.swing.JDesktopPane;
import com.sun.java.swing.JFileChooser;
import com.sun.java.swing.JFrame;
import com.sun.java.swing.JInternalFrame;
import com.sun.java.swing.JLabel;
import com.sun.java.swing.JLayeredPane;
import com.sun.java.swing.JMenu;
import com.sun.java.swing.JMenuBar;
import com.sun.java.swing.JOptionPane;
import com.sun.java.swing.JToolBar;
import com.sun.java.swing.RepaintManager;
import com.sun.java.swing.UIManager;
import com.sun.java.swing.WindowConstants;
import com.sun.java.swing.event.InternalFrameAdapter;
import com.sun.java.swing.event.InternalFrameEvent;
import com.sun.java.swing.plaf.metal.MetalLookAndFeel;
import com.sun.java.swing.plaf.metal.MetalTheme;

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
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* An Application base class.
* An Application contains a number of menu commands, preferences,
* some GUI helper methods, debugging aids and a plugin mechanism.
*/

public abstract class Application extends ActionHandler
implements StatusDisplay, MRJAboutHandler, MRJOpenDocumentHandler,
MRJPrintDocumentHandler, MRJQuitHandler {
	
	// constants for toggling the UI elements
	public static final int MENUBAR = 0;
	public static final int TOOLBAR = 1;
	public static final int STATUSBAR = 2;
	
	/**
	 * Set to the most recently constructed instance, as the first step of the constructor, so code
	 * without a reference can reach the running application.
	 */
	public static Application theApplication;
	/**
	 * Any value above zero turns on the diagnostic println calls and the dump in closeWindow; the
	 * constructor sets it to 1 when the debugLevel system property is present.
	 */
	public static int debugLevel;
	
	/**
	 * The one top-level window; every dialog, file chooser and cursor change in this class uses it
	 * as the owner.
	 */
	private JFrame frame;
	private JMenuBar menubar;
	
	protected Document currentDocument;
	protected DocumentWindow currentDocumentWindow;
	
	/**
	 * The toolbar built from the applicationToolbar setting, shown whenever no document window is
	 * active.
	 */
	protected JToolBar applicationToolBar;
	/**
	 * Whichever toolbar currently sits in the frame's NORTH slot, either applicationToolBar or the
	 * active document window's own toolbar; it must be kept in step so the right one is removed on
	 * the next swap.
	 */
	protected JToolBar currentToolBar;
	/**
	 * Routes the frame's close box to doQuit, which works because the constructor sets
	 * DO_NOTHING_ON_CLOSE, so closing happens only if doQuit decides to.
	 */
	static class ApplicationCloser extends WindowAdapter {
		private Application application;
		public void windowClosing(WindowEvent e) {
			application.doQuit();
		}
		ApplicationCloser(Application application) {
			super();
			this.application = application;
		}
	}
	static class DocFrameListener extends InternalFrameAdapter {
		// Handle a change in the currently active internal frame.
		// We need to change the application toolbar and menubar
		// as well as the current document window.
		private Application application;
		public void internalFrameActivated(InternalFrameEvent e) {
			Object source = e.getSource();
			if (source instanceof DocumentWindow) {
				DocumentWindow dw = (DocumentWindow) source;
				// change toolbar
				JFrame frame = application.getFrame();
				// The menu bar and toolbar are replaced with the window's own rather than changed
				// in place, so each document window carries its own command set.
				frame.setJMenuBar(dw.getFrameMenuBar());
				frame.getContentPane().remove(application.currentToolBar);
				frame.getContentPane().add(application.currentToolBar = dw.getFrameToolBar(), BorderLayout.NORTH);
				// Newly installed bars know nothing of the user's show or hide choices, so the
				// stored visibility bits are applied again after each swap.
				frame.getJMenuBar().setVisible(
							application.isUIElementVisible(MENUBAR));
				application.currentToolBar.setVisible(
							application.isUIElementVisible(TOOLBAR));
				frame.invalidate();
				frame.validate();
				// Making this the current window also makes its document current, which fires both
				// property change events.
				application.setCurrentDocumentWindow(dw);
				dw.enableCommands();
			}
		}
		public void internalFrameClosing(InternalFrameEvent e) {
		}
		DocFrameListener(Application application) {
			super();
			this.application = application;
		}
	}
	/**
	 * Each of these small action classes takes its text from commonResources under a fixed command
	 * key and forwards actionPerformed to one method of the application.
	 */
	static class NewAction extends ApplicationAction {
		private Application application;
		public NewAction(Application application) {
			super("new", application.commonResources);
			this.application = application;
			// Only New and Open get a toolbar icon; the other actions have none set here.
			putValue(AbstractAction.SMALL_ICON, application.getToolIcon(this));
		}
		public void actionPerformed(ActionEvent e) {
			application.doNew();
		}
	}
	static class OpenAction extends ApplicationAction {
		private Application application;
		public OpenAction(Application application) {
			super("open", application.commonResources);
			this.application = application;
			putValue(AbstractAction.SMALL_ICON, application.getToolIcon(this));
		}
		public void actionPerformed(ActionEvent e) {
			application.doOpen();
		}
	}
	static class QuitAction extends ApplicationAction {
		private Application application;
		public QuitAction(Application application) {
			super("quit", application.commonResources);
			this.application = application;
		}
		public void actionPerformed(ActionEvent e) {
			application.doQuit();
		}
	}
	static class PreferencesAction extends ApplicationAction {
		private Application application;
		public PreferencesAction(Application application) {
			super("preferences", application.commonResources);
			this.application = application;
		}
		public void actionPerformed(ActionEvent e) {
			application.doPreferences();
		}
	}
	static class HelpAction extends ApplicationAction {
		private Application application;
		public HelpAction(Application application) {
			super("help", application.commonResources);
			this.application = application;
		}
		public void actionPerformed(ActionEvent e) {
			// Each invocation adds a fresh help frame to the palette layer, so repeated use opens
			// several help windows.
			JInternalFrame frame = new HelpWindow();
			application.desktopPane.add(frame, JLayeredPane.PALETTE_LAYER);
			try {
				frame.setSelected(true);
			} catch (java.beans.PropertyVetoException ex) {
			}
		}
	}
	static class AboutAction extends ApplicationAction {
		private Application application;
		public AboutAction(Application application) {
			super("about", application.commonResources);
			this.application = application;
		}
		public void actionPerformed(ActionEvent e) {
			application.doAbout();
		}
	}
	static class ShowUIElementAction extends ApplicationAction {
		// Toggle the visibility of a UI element.
		private Application application;
		private int type;	// 0=menubar, 1=toolbar, 2=statusbar
		public ShowUIElementAction(Application application, int type) {
			// Any type other than MENUBAR or TOOLBAR falls through to the status bar command.
			super(type==MENUBAR ? "showMenuBar" : 
					(type==TOOLBAR ? "showToolBar" : "showStatusBar"),
					application.commonResources);
			this.application = application;
			this.type = type;
		}
		public void actionPerformed(ActionEvent e) {
			// Flips the current bit, so the same command both shows and hides its element.
			application.setUIElementVisible(type, !application.isUIElementVisible(type));
		}
	}
	
	
	private DocFrameListener getInternalFrameListener() {
		return internalFrameListener;
	}
	/**
	 * Holds every DocumentWindow passed to addWindow until removeWindow drops it; doQuit closes
	 * them from this list.
	 */
	protected Vector windows = new Vector();
	
	
	/**
	 * Transient, so it is not serialized with the application; listeners registered here receive
	 * CURRENT_DOCUMENT_PROPERTY and CURRENT_WINDOW_PROPERTY events.
	 */
	protected transient PropertyChangeSupport changeSupport =
	new PropertyChangeSupport(this);
	
	// command identifiers for all actions
	public Action newAction;
	public Action openAction;
	public Action quitAction;
	public Action preferencesAction;
	public Action aboutAction;
	public Action helpAction;
	
	/**
	 * The middle-priority settings table in getProperty; loadProperties leaves it empty unless a
	 * subclass overrides it.
	 */
	public Properties properties;
	/**
	 * The highest-priority settings table, read from the preferences file at startup and written
	 * back by savePreferences.
	 */
	public Properties preferences;
	
	protected SplashWindow splashWindow;
	
	// a resource bundle containing common resources for text and images
	public ResourceBundle commonResources;
	
	// window handling
	protected JDesktopPane desktopPane;
	
	protected StatusBar statusBar;
	protected JLabel statusLabel;
	/**
	 * A single listener shared by every document window, so removeWindow can detach exactly the
	 * instance addWindow attached.
	 */
	protected DocFrameListener internalFrameListener = new DocFrameListener(this);
	/**
	 * When false, doQuit disposes the frame instead of ending the JVM.
	 */
	private boolean exitOnQuit = true;
	
	// the file chooser
	public boolean useFileChooser = true;
	private JFileChooser fileChooser;
	
	// visibility of UI elements
	protected int visibleUIElements = -1;	// initially, all visible
	
	// property change support
	public static final String CURRENT_DOCUMENT_PROPERTY = "currentDocument";
	public static final String CURRENT_WINDOW_PROPERTY = "currentWindow";
	
	/**
	 * Builds the whole application in a fixed order, since each step needs those before it: the
	 * resource bundle before the actions that read their text from it, settings before the look
	 * and feel and chooser choice, and the frame before the splash screen that is given it.
	 */
	public Application() {
		super();
		theApplication = this;
		// Must precede the action registrations, as every ApplicationAction constructor reads
		// application.commonResources.
		commonResources = ResourceBundle.getBundle("com.belrivio.app.CommonResourceBundle");
		
		// register generic actions
		registerAction(newAction = new NewAction(this));
		registerAction(openAction = new OpenAction(this));
		registerAction(quitAction = new QuitAction(this));
		registerAction(preferencesAction = new PreferencesAction(this));
		registerAction(helpAction = new HelpAction(this));
		registerAction(aboutAction = new AboutAction(this));
		registerAction(new ShowUIElementAction(this, MENUBAR));
		registerAction(new ShowUIElementAction(this, TOOLBAR));
		registerAction(new ShowUIElementAction(this, STATUSBAR));
		
		// turn on debugging output
		if (System.getProperty("debugLevel", null) != null) {
			// Only the presence of the system property matters; its value is not read.
			debugLevel = 1;
		}
		
		// load properties and preferences
		properties = new Properties();
		// Both tables must exist before loading, because loadPreferences writes into preferences
		// and getProperty reads both.
		preferences = new Properties();
		loadProperties();
		loadPreferences();
		
		// Set look-and-feel.
		// We'll let the preferences override the default.
		String lf = getProperty("lookAndFeel", null);
		// An unknown or failing look-and-feel class name is ignored and the default look and feel
		// stays.
		if (lf != null) {
			try {
				UIManager.setLookAndFeel(lf);
			} catch (Exception e) {}
		}
		// set file chooser preference
		useFileChooser = getBooleanProperty("useFileChooser", true);
		
		// set better focus manager
		FocusManager.setCurrentManager(new BetterFocusManager());
		
		// create app window
		frame = new JFrame(getApplicationName());
		// Blocks until the splash window signals on its own monitor; see showSplashScreen.
		showSplashScreen();
		// The close box does nothing by itself; ApplicationCloser sends it to doQuit so windows
		// can be closed first.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new ApplicationCloser(this));
		
		// install plugins
		registerPlugins();
		
		// create menu bar
		menubar = makeMenuBar(this, "applicationMenuBar");
		// for testing buffering
		if (System.getProperty("debugUI") != null) {
			// With the debugUI system property set, double buffering is turned off and the bars
			// flash as they paint, making each repaint visible.
			RepaintManager.currentManager(frame.getRootPane()).setDoubleBufferingEnabled(false);
			menubar.setDebugGraphicsOptions(DebugGraphics.FLASH_OPTION);
		}
		frame.setJMenuBar(menubar);
		
		// create toolbar
		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Both fields start as the same object; currentToolBar later changes as document windows
		// become active.
		applicationToolBar = currentToolBar = makeToolbar();
		// for testing buffering
		if (System.getProperty("debugUI") != null) {
			applicationToolBar.setDebugGraphicsOptions(DebugGraphics.FLASH_OPTION);
		}
		contentPane.add(applicationToolBar, BorderLayout.NORTH);
		
		// create statusbar
		statusBar = new StatusBar();
		contentPane.add(statusBar, BorderLayout.SOUTH);
		// A single space rather than empty text, matching what showMessage substitutes for an
		// empty message.
		statusBar.add(statusLabel = new JLabel(" "));
		
		// create desktop
		contentPane.add(desktopPane = new JDesktopPane(), BorderLayout.CENTER);
		// Outline drag mode has the desktop draw only a frame outline while an internal window is
		// moved.
		desktopPane.setDesktopManager(new BetterDesktopManager());
		desktopPane.putClientProperty("JDesktopPane.dragMode", "outline");
		
		// resize frame to fill screen
		Dimension screenSize = frame.getToolkit().getScreenSize();
		// Leaves a fixed margin of 16 pixels wide and 46 high; on a 1024x768 screen the frame is
		// 1008x722.
		frame.setSize(screenSize.width-16, screenSize.height-46);
		
		// register Macintosh handlers
		if (MRJApplicationUtils.isMRJToolkitAvailable()) {
			// These handlers are registered only when the Macintosh runtime toolkit reports itself
			// available, so the same class runs on other platforms.
			MRJApplicationUtils.registerAboutHandler(this);
			MRJApplicationUtils.registerOpenDocumentHandler(this);
			MRJApplicationUtils.registerPrintDocumentHandler(this);
			MRJApplicationUtils.registerQuitHandler(this);
		}
	}
	
	public JFrame getFrame() {
		return frame;
	}
	
	/**
	 * Used around long operations such as doOpen; callers must turn it off on every path,
	 * including errors.
	 */
	public void busyCursor(boolean on) {
		frame.setCursor(Cursor.getPredefinedCursor(on ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
	
	public JDesktopPane getDesktopPane() {
		return desktopPane;
	}
	
	/**
	 * Convenience form that always makes the new window visible.
	 */
	public DocumentWindow makeWindow(Document document, Object args) {
		return makeWindow(document, args, true);
	}
	
	/**
	 * Subclasses create the window for a document; doOpen calls it after readDocument succeeds,
	 * and the window is expected to be registered through addWindow.
	 */
	public abstract DocumentWindow makeWindow(Document document, Object args, boolean makeVisible);
		
		/**
		 * Called by doOpen for each file; any exception it throws is reported to the user in an
		 * error dialog and no window is made.
		 */
		public abstract Document readDocument(File file)
			   throws IOException;
			
			/**
			 * Adds the frame to the palette layer and centres it from its preferred size; with an
			 * 800x600 desktop and a 300x200 dialog the frame lands at (250, 200).
			 */
			public void showInternalDialog(JInternalFrame frame) {
				desktopPane.add(frame, JLayeredPane.PALETTE_LAYER);
				// center the dialog
				Dimension dlgSize = frame.getPreferredSize();
				Dimension dskSize = desktopPane.getSize();
				frame.setBounds((dskSize.width - dlgSize.width) / 2,
						(dskSize.height - dlgSize.height) / 2,
						dlgSize.width, dlgSize.height);
				desktopPane.validate();
				try {
					frame.moveToFront();
					frame.setSelected(true);
				} catch (java.beans.PropertyVetoException ex) {
				}
			}
			
			/**
			* Return the property table.
			*/
			public Properties getProperties() {
				return properties;
			}
			/**
			 * Replaces the table outright; getProperty and savePreferences use the new object from
			 * then on.
			 */
			public void setPreferences(Properties props) {
				preferences = props;
			}
			public Properties getPreferences() {
				return preferences;
			}
			/**
			 * Empty hook; a subclass can fill properties here, before the constructor reads any
			 * settings.
			 */
			protected void loadProperties() {
			}
			protected void loadPreferences() {
				// Both the folder and the file name come from methods subclasses can override, so
				// the file location is platform dependent.
				try {
					File preferencesFile = new File(getPreferencesFolder(),
							getPreferencesFileName());
					
					// Any failure here, such as a missing file on first run, is ignored and leaves
					// preferences empty.
					InputStream is = new BufferedInputStream(
							new FileInputStream(preferencesFile));
					preferences.load(is);
					is.close();
				} catch (Exception e) {
				}
			}
			/**
			 * Writes preferences to the same file loadPreferences reads, with header as the
			 * comment line at its top; write failures are shown in an error dialog rather than
			 * thrown.
			 */
			public void savePreferences(String header) {
				java.io.File prefsFile = null;
				try {
					prefsFile = new File(getPreferencesFolder(),
							getPreferencesFileName());
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(prefsFile));
					preferences.save(os, header);
					os.close();
					// On the Macintosh the saved file also gets type pref and the application's
					// signature as creator; failure there is ignored since the data is already
					// written.
					if (MRJApplicationUtils.isMRJToolkitAvailable()) {
						try {
							com.apple.mrj.MRJFileUtils.setFileTypeAndCreator(
									prefsFile,
									new com.apple.mrj.MRJOSType("pref"),
									getApplicationSignature());
						} catch (Exception e) {
							// couldn't set file type and creator
						}
					}
				} catch (Exception e) {
					// The message shows the file name and exception text, filled into the
					// cantSaveFile pattern from the common bundle.
					Object[] args = new String[] {prefsFile.getName(),
					e.getMessage()};
					ResourceBundle defaultBundle = ResourceBundle.getBundle("com.belrivio.app.CommonResourceBundle");
					String message = MessageFormat.format(defaultBundle.getString("cantSaveFile"), args);
					JOptionPane.showMessageDialog(getFrame(), message,
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// return the folder to save preferences
			public File getPreferencesFolder() {
				// use system preferences folder if possible
				if (isMacintosh()) {
					// Asks the Macintosh runtime for the system preferences folder; a null result,
					// an empty path or any exception falls back to the user's home directory.
					try {
						File prefsFolder = com.apple.mrj.MRJFileUtils.findFolder(
								com.apple.mrj.MRJFileUtils.kPreferencesFolderType);
						if ((prefsFolder != null) && (prefsFolder.getPath().length() != 0)) {
							return prefsFolder;
						}
					} catch (Exception e) {
					}
				}
				return new File(System.getProperty("user.home"));
			}
		public File getApplicationFolder() {
			return new File(System.getProperty("user.dir"));
		}

		/**
		 * Chooses a name that suits each platform's naming style; a subclass overrides this to
		 * give its own file.
		 */
		protected String getPreferencesFileName() {
			if (isMacintosh()) {
				return "App Prefs";
			} else {
				return "App.prf";
			}
		}
		public String getApplicationName() {
			return "Application";
		}
		public String getApplicationVersion() {
			return "0.0";
		}
		public MRJOSType getApplicationSignature() {
			return new MRJOSType("????");
		}
		
		
		public static boolean isMacintosh() {
			// Exact comparison only, so an os.name value such as Mac OS X returns false.
			String name = System.getProperty("os.name");
			return "Mac OS".equals(name);
		}
		
		// plugin support
		public void registerPlugin(Object plugin) {
			// The only plugin kind accepted is a MetalTheme, which becomes the current Metal
			// theme; any other object produces an error dialog naming its class.
			if (plugin instanceof MetalTheme) {
				MetalLookAndFeel.setCurrentTheme(
				(MetalTheme)plugin);
			} else {
				// Uses a throwaway Frame as owner, so the dialog can be shown before the
				// application frame exists.
				Object[] args = new String[] {plugin.getClass().getName(), "Unknown plugin type"};
				String message = MessageFormat.format(
						commonResources.getString("cantGetPlugin"), args);
				JOptionPane.showMessageDialog(new Frame(), message,
				"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		/**
		 * Instantiates each named class through Beans.instantiate with the default loader; a
		 * failing name is reported in a dialog and the loop continues with the next one.
		 */
		public void registerPlugins(String s[]) {
			if (s != null) {
				for (int i = 0; i < s.length; ++i) {
					String pluginName = s[i];
					try {
						// A null entry in s fails inside this try and is reported like any other
						// failing name.
						Object o = Beans.instantiate(null, pluginName);
						registerPlugin(o);
					} catch (Exception e) {
						Object[] args = new String[] {pluginName, e.getMessage() == null ? "?" : e.getMessage()};
						String message = MessageFormat.format(
								commonResources.getString("cantGetPlugin"), args);
						JOptionPane.showMessageDialog(getFrame(), message,
						"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		/**
		 * Scans the plugin folder, the pluginsFolder setting or else plugins, and installs each
		 * file by its extension; one file's failure is reported in a dialog and the scan goes on
		 * with the next.
		 */
		public void registerPlugins() {
			try {
				// If plugin folder doesn't exist,
				// don't try to find any plugins.
				File folder = new File(getProperty("pluginsFolder", "plugins"));
				// A missing folder is normal and means no plugins, with no message.
				if (!folder.exists()) {
					return;
				}
				String[] plugins = folder.list();
				for (int i = 0; i < plugins.length; ++i) {
					File f = new File(folder, plugins[i]);
					String pluginFilePath = f.getPath();
					// Extension and class path are split at the last dot of the full path; a name
					// with no dot gets an empty extension and is passed to registerPlugin as the
					// File object itself.
					int lastDot = pluginFilePath.lastIndexOf('.');
					String extension = (lastDot < 0) ? "" : pluginFilePath.substring(lastDot).toLowerCase();
					String pluginClass = (lastDot < 0) ? "" : pluginFilePath.substring(0, lastDot);
					try {
						// The class name keeps the folder prefix: on a system using slash,
						// plugins/MyTheme.class becomes the class name plugins.MyTheme.
						if (extension.equals(".class")) {
							// Turn the file path into a class name by converting separators to dots.
							pluginClass = pluginClass.replace(File.separatorChar, '.');
							Object pluginObject = Beans.instantiate(null, pluginClass);
							registerPlugin(pluginObject);
						} else if (extension.equals(".ser") || extension.equals(".class")) {
							// Instantiate an object from a serialized file.
							ObjectInputStream ois = null;
							Object pluginObject = null;
							try {
								// A .ser file is read as one serialized object, and the stream is
								// closed on both the success and failure paths before the
								// exception is passed on.
								ois = new ObjectInputStream(new FileInputStream(f));
								pluginObject = ois.readObject();
								ois.close();
								registerPlugin(pluginObject);
							} catch (Exception e) {
								if (ois != null) {
									ois.close();
								}
								throw e;
							}
						} else if (extension.equals(".jar")) {
							// Every bean listed by the JAR is loaded through the JAR's own class
							// loader; a JAR listing none is reported as a failure for the whole
							// file.
							JarLoader jarLoader = new JarLoader(f);
							JarInfo jarInfo = jarLoader.loadJar();
							if (jarInfo.getCount() == 0) {
								throw new Exception("JAR file contains no Beans!");
							}
							// Each bean has its own try, so one failing bean is reported and the
							// rest of the JAR still loads.
							for (int beanIndex = 0; beanIndex < jarInfo.getCount(); ++beanIndex) {
								String beanName = jarInfo.getName(beanIndex);
								// instantiate the bean
								try {
									Object pluginObject = Beans.instantiate(jarLoader.getLoader(), beanName);
									registerPlugin(pluginObject);
								} catch (Exception e) {
									Object[] args = new String[] {beanName, e.getMessage() == null ? "?" : e.getMessage()};
									String message = MessageFormat.format(
											commonResources.getString("cantGetPlugin"), args);
									JOptionPane.showMessageDialog(getFrame(), message,
									"Error", JOptionPane.ERROR_MESSAGE);
								}
							}
						} else {
							// Any other file is handed over as a File object, which registerPlugin
							// rejects with a dialog unless it is a MetalTheme.
							registerPlugin(f);
						}
					} catch (Exception e) {
						// Stack traces are printed only in debug mode, but the dialog below is
						// always shown.
						if (debugLevel > 0) {
							e.printStackTrace();
						}
						// A null exception message is shown as a question mark so the format has a
						// value to fill in.
						Object[] args = new String[] {pluginFilePath, e.getMessage() == null ? "?" : e.getMessage()};
						String message = MessageFormat.format(
								commonResources.getString("cantGetPlugin"), args);
						JOptionPane.showMessageDialog(getFrame(), message,
						"Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(e.getMessage());
			}
		}
		
		/**
		* Set the visibility of UI elements such as the toolbar
		* or statusbar.
		* @param element One of MENUBAR, TOOLBAR, or STATUSBAR
		* @param visible True for visible, false for not visible
		*/
		public void setUIElementVisible(int element, boolean visible) {
			// visibleUIElements holds one bit per element, bit number equal to the constant; it
			// starts at -1, all bits set. Hiding the toolbar clears bit 1: -1 & ~2 gives -3.
			if (visible) {
				visibleUIElements |= 1 << element;
			} else {
				visibleUIElements &= ~(1 << element);
			}
			JFrame frame = getFrame();
			switch (element) {
				case MENUBAR:
					frame.getJMenuBar().setVisible(visible);
					break;
				case TOOLBAR:
					currentToolBar.setVisible(visible);
					break;
				case STATUSBAR:
					statusBar.setVisible(visible);
					break;
			}
			// Invalidating and then validating makes the frame lay out again, so the space of a
			// hidden bar is given to the desktop.
			frame.invalidate();
			frame.validate();
		}
		
		/**
		* Return true if the UI element is visible.
		* @param element One of MENUBAR, TOOLBAR, or STATUSBAR
		*/
		public boolean isUIElementVisible(int element) {
			// With visibleUIElements at -3, TOOLBAR gives -3 & 2 = 0, false, while MENUBAR gives
			// -3 & 1 = 1, true.
			return ((visibleUIElements & (1 << element)) != 0);
		}
		
		public JFileChooser getFileChooser() {
			// Created lazily starting in the working directory and then reused, so it keeps the
			// last directory between dialogs.
			if (fileChooser == null) {
				fileChooser = new JFileChooser(System.getProperty("user.dir"));
			}
			return fileChooser;
		}
		
		// File menu commands
		public void doNew() {
		}
		
		/**
		* Get a File object corresponding to a file to open.
		*/
		public File getFileToOpen() {
			// Returns null when the user cancels either kind of dialog.
			File file = null;
			// useFileChooser selects between the Swing chooser and the native AWT FileDialog; it
			// comes from the useFileChooser setting, default true.
			if (useFileChooser) {
				JFileChooser chooser = getFileChooser();
				chooser.rescanCurrentDirectory();
				// rescanCurrentDirectory above makes files created since the last use appear in
				// the list.
				if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
					file = chooser.getSelectedFile();
				}
			} else {
				FileDialog fd = null;
				String fileName = null;
				String directoryName = null;
				fd = new FileDialog(frame, "File to open", FileDialog.LOAD);
				// show blocks until the dialog is dismissed
				fd.show();
				// FileDialog reports a cancel as a null file name, which leaves file null.
				directoryName = fd.getDirectory();
				fileName = fd.getFile();
				if (fileName != null) {
					file = new File(directoryName, fileName);
				}
			}
			return file;
		}
		/**
		 * Mirrors getFileToOpen with save dialogs; it returns null on cancel.
		 */
		public File getFileToSave() {
			File file = null;
			if (useFileChooser) {
				JFileChooser chooser = getFileChooser();
				chooser.rescanCurrentDirectory();
				if (chooser.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
					file = chooser.getSelectedFile();
				}
			} else {
				FileDialog fd = null;
				String fileName = null;
				String directoryName = null;
				fd = new FileDialog(frame, "File to save", FileDialog.SAVE);
				// show blocks until the dialog is dismissed
				fd.show();
				directoryName = fd.getDirectory();
				fileName = fd.getFile();
				if (fileName != null) {
					file = new File(directoryName, fileName);
				}
			}
			return file;
		}
		/**
		 * Cancelling the dialog ends the command with no message.
		 */
		public void doOpen() {
			File file = getFileToOpen();
			if (file != null) {
				doOpen(file);
			}
		}
		/**
		 * Reads the file, records it on the document and opens a visible window; any exception
		 * restores the cursor and shows a cantOpenFile dialog with the file name and message.
		 */
		public void doOpen(File file) {
			try {
				// create new window
				busyCursor(true);
				Document doc = readDocument(file);
				// The file is attached before the window exists, so the window can show it from
				// the start.
				doc.setFile(file);
				makeWindow(doc, null);
				busyCursor(false);
			} catch (Exception e) {
				busyCursor(false);
				e.printStackTrace();
				Object[] args = new String[] {file.getName(), e.getMessage()};
				String message = MessageFormat.format(
						commonResources.getString("cantOpenFile"), args);
				JOptionPane.showMessageDialog(frame, message,
				"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		
		// create a toolbar
		protected JToolBar makeToolbar() {
			// Items come from the comma separated applicationToolbar setting: a hyphen adds a
			// separator and any other entry names an action, with unknown names silently left out.
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable(false);
			// The empty default means getProperty never returns null here, since
			// System.getProperty gives back the default when nothing is set.
			String[] toolbarItems = getStringListProperty("applicationToolbar", "");
			if (toolbarItems != null) {
				for (int i = 0; i < toolbarItems.length; ++i) {
					String toolbarItem = toolbarItems[i];
					if (toolbarItem.equals("-")) {
						toolbar.addSeparator();
					} else {
						Action action = getAction(toolbarItem);
						if (action != null) {
							toolbar.add(makeToolbarButton(action));
						}
					}
				}
			}
			return toolbar;
		}
		protected JButton makeToolbarButton(Action action) {
			JButton button;
			String name = (String)action.getValue(Action.NAME);
			Icon icon = (Icon)action.getValue(Action.SMALL_ICON);
			
			// An icon-only button is used whenever the action has a small icon; otherwise the
			// action's name becomes the label.
			if (icon != null) {
				button = new JButton(icon);
			} else {
				button = new JButton(name);
			}
			// The same button object listens to the action, so pressing it calls actionPerformed
			// directly.
			button.setMargin(DocumentController.noInsets);
			button.addActionListener(action);
			return button;
		}
		
		/**
		 * Falls back to the key itself, so a missing bundle entry shows its key instead of
		 * throwing.
		 */
		protected String getResourceString(String key) {
			try {
				return commonResources.getString(key);
			} catch (MissingResourceException e2) {
				return key;
			}
		}
		/**
		 * Passes (char)0 as the extra argument of the four-argument form.
		 */
		protected void addMenuItem(JMenu menu, Action action, char accelerator) {
			addMenuItem(menu, action, accelerator, (char)0);
		}
		/**
		 * Looks for a GIF named after the action's NAME value next to the action's class; for the
		 * nested actions here that is this class's package. Returns null when there is none.
		 */
		public Icon getToolIcon(Action action) {
			String name = (String)action.getValue(Action.NAME);
			try {
				// icons are looked up relative to the action's class
				java.net.URL url = action.getClass().getResource(name + ".gif");
				if (url == null) {
					return null;
				} else {
					return new ImageIcon(url);
				}
			} catch (Exception e) {
				System.out.println("Can't find icon for " + name);
				return null;
			}
		}
		
		/**
		 * Subclasses override these to give their own splash image or window image; null means
		 * none.
		 */
		protected String getSplashImage() {
			return "splash.gif";
		}
		
		protected String getDocumentWindowImage() {
			return null;
		}
		
		public void showSplashScreen() {
			// On first call the splash runs in its own thread and this thread waits on the splash
			// object's monitor until it is notified; a later call only brings the existing splash
			// to the front.
			if (splashWindow == null) {
				splashWindow = new SplashWindow(this, frame, getSplashImage());
				new Thread(splashWindow).start();
				// Wait until the splash is finished.
				synchronized (splashWindow) {
					try {
						// An interrupt simply ends the wait, and construction carries on.
						splashWindow.wait();
					} catch (InterruptedException e) {}
				}
			} else {
				splashWindow.toFront();
			}
		}
		public void hideSplashScreen() {
			if (splashWindow != null) {
				splashWindow.dispose();
			}
			// Cleared even when already null, so a later showSplashScreen makes a new splash
			// instead of fronting a disposed one.
			splashWindow = null;
		}
		
		public void doAbout() {
			// get the about message
			Object[] args = new String[] {getApplicationName(), getApplicationVersion()};
			// Both texts are patterns from the common bundle, filled with the application name and
			// version.
			String aboutTitle = MessageFormat.format(commonResources.getString("aboutTitle"), args);
			String aboutMessage = MessageFormat.format(commonResources.getString("aboutMessage"), args);
			ImageIcon icon = new ImageIcon(getClass().getResource("/com/example/vpj/logo.gif"));
			JOptionPane.showMessageDialog(getFrame(), aboutMessage,
					aboutTitle, JOptionPane.INFORMATION_MESSAGE, icon);
		}
		/**
		 * Empty hooks for File New and Preferences; subclasses override them to act.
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
		 * Asks each registered window to close, walking from the end so indices stay valid if a
		 * close removes its window from the list, as closeWindow does.
		 */
		public void doQuit() {
			for (int i = windows.size() - 1; i >= 0; --i) {
				DocumentWindow dw = (DocumentWindow)windows.elementAt(i);
				dw.doClose();
			}
			// If any window is still registered, the application neither exits nor disposes the
			// frame.
			if (windows.size() == 0) {
				if (exitOnQuit) {
					System.exit(0);
				} else {
					frame.dispose();
				}
			}
		}
		/**
		 * Unregisters the window and puts the application's own menu bar and toolbar back,
		 * reapplying the visibility bits, then clears the current window and document.
		 */
		public void closeWindow(DocumentWindow dw) {
			removeWindow(dw);
			// change toolbar
			JFrame frame = getFrame();
			frame.setJMenuBar(menubar);
			frame.getContentPane().remove(currentToolBar);
			frame.getContentPane().add(currentToolBar = applicationToolBar, BorderLayout.NORTH);
			frame.getJMenuBar().setVisible(isUIElementVisible(MENUBAR));
			currentToolBar.setVisible(isUIElementVisible(TOOLBAR));
			frame.invalidate();
			frame.validate();
			setCurrentDocumentWindow(null);
			if (debugLevel > 0) {
				dump(System.out);
			}
		}
		
		protected void addWindow(DocumentWindow dw) {
			if (debugLevel > 0) {
				System.out.println("Application.addWindow(" + dw + ")");
			}
			// The listener is attached before the window is selected, so selecting it activates it
			// and swaps in its menu bar and toolbar.
			dw.addInternalFrameListener(getInternalFrameListener());
			windows.addElement(dw);
			JDesktopPane dt = getDesktopPane();
			dt.add(dw);
			dw.moveToFront();
			try {
				dw.setSelected(true);
			} catch (java.beans.PropertyVetoException ex) {
			}
		}
		/**
		 * Detaches the shared listener so a removed window can no longer change the application's
		 * bars.
		 */
		protected void removeWindow(DocumentWindow dw) {
			if (debugLevel > 0) {
				System.out.println("Application.removeWindow(" + dw + ")");
			}
			dw.removeInternalFrameListener(getInternalFrameListener());
			windows.removeElement(dw);
		}
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			if (debugLevel > 0) {
				System.out.println("Application.addPropertyChangeListener(" + listener + ")");
			}
			changeSupport.addPropertyChangeListener(listener);
		}
		public void removePropertyChangeListener(PropertyChangeListener listener) {
			if (debugLevel > 0) {
				System.out.println("Application.removePropertyChangeListener(" + listener + ")");
			}
			changeSupport.removePropertyChangeListener(listener);
		}
		/**
		 * Fires CURRENT_DOCUMENT_PROPERTY with the old and new value; PropertyChangeSupport sends
		 * no event when both are the same non-null object.
		 */
		public void setCurrentDocument(Document currentDocument) {
			if (debugLevel > 0) {
				System.out.println("Application.setCurrentDocument(" + ((currentDocument == null) ? "null" : currentDocument.toString()) + ")");
			}
			Document oldDocument = this.currentDocument;
			this.currentDocument = currentDocument;
			changeSupport.firePropertyChange(CURRENT_DOCUMENT_PROPERTY, oldDocument, this.currentDocument);
		}
		public Document getCurrentDocument() {
			return currentDocument;
		}
		/**
		 * The document event fires before the window event, so listeners see the new document
		 * first; a null window also clears the current document.
		 */
		public void setCurrentDocumentWindow(DocumentWindow currentDocumentWindow) {
			if (debugLevel > 0) {
				System.out.println("Application.setCurrentDocumentWindow(" + ((currentDocumentWindow == null) ? "null" : currentDocumentWindow.toString()) + ")");
			}
			DocumentWindow oldDocumentWindow = this.currentDocumentWindow;
			this.currentDocumentWindow = currentDocumentWindow;
			if (currentDocumentWindow != null) {
				setCurrentDocument(currentDocumentWindow.getDocument());
			} else {
				setCurrentDocument(null);
			}
			changeSupport.firePropertyChange(CURRENT_WINDOW_PROPERTY, oldDocumentWindow, this.currentDocumentWindow);
		}
		public DocumentWindow getCurrentDocumentWindow() {
			return currentDocumentWindow;
		}
		
		/**
		 * A preference overrides the same key in properties, which overrides a system property;
		 * defaultValue is returned only when none of the three has the key.
		 */
		public String getProperty(String name, String defaultValue) {
			// From highest to lowest priority: preferences, then
			// properties, then system properties, then default value.
			String value = preferences.getProperty(name, null);
			if (value != null) {
				return value;
			}
			value = properties.getProperty(name, null);
			if (value != null) {
				return value;
			}
			return System.getProperty(name, defaultValue);
		}
		public String[] getStringListProperty(String key, String defaultListValue) {
			// The list is split on commas by StringUtils; null comes back only when
			// defaultListValue is null and no source has the key.
			String listValue = getProperty(key, defaultListValue);
			if (listValue != null) {
				return StringUtils.stringToArray(listValue, ",", true);
			} else {
				return null;
			}
		}
		public int getIntegerProperty(String name, int defaultValue) {
			try {
				// A missing key gives parseInt a null, which throws NumberFormatException and so
				// also yields defaultValue.
				return Integer.parseInt(getProperty(name, null));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		/**
		 * A missing key or text that is not a number both return defaultValue.
		 */
		public double getDoubleProperty(String name, double defaultValue) {
			String stringValue = getProperty(name, null);
			if (stringValue == null) {
				return defaultValue;
			}
			try {
				return Double.valueOf(stringValue).doubleValue();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		public boolean getBooleanProperty(String name, boolean defaultValue) {
			String stringValue = getProperty(name, null);
			if (stringValue != null) {
				// Only the text true, in any case, is true; any other value such as yes gives
				// false, not the default.
				return stringValue.equalsIgnoreCase("true");
			} else {
				return defaultValue;
			}
		}
		
		/**
		 * Opens each path in turn through doOpen, so a file that fails shows its own error dialog
		 * and the rest still open.
		 */
		public void openFiles(String[] fileNames) {
			for (int i = 0; i < fileNames.length; ++i) {
				String fileName = fileNames[i];
				File file = new File(fileName);
				doOpen(file);
			}
		}
		
		// implement StatusDisplay
		public void showMessage(String message) {
			// Messages sent before the status bar exists are dropped.
			if (statusLabel != null) {
				// An empty message becomes a single space, the same text the label starts with.
				if (message.length() == 0) {
					message = " ";
				}
				statusLabel.setText(message);
				// Paints at once rather than waiting for the event queue, so progress shows during
				// long work on the event thread.
				statusLabel.paintImmediately(new Rectangle(statusLabel.getSize()));
			}
		}
		/**
		 * Progress is shown as plain text, for example 42 becomes 42%.
		 */
		public void showProgress(int percentage) {
			showMessage(String.valueOf(percentage) + "%");
		}
		
		// implement Macintosh handlers
		public void handleAbout() {
			// The Macintosh system handlers reuse the same commands as the menus.
			doAbout();
		}
		public void handleQuit() {
			doQuit();
		}
		public void handleOpenFile(File file) {
			doOpen(file);
		}
		public void handlePrintFile(File file) {
			// open the file instead of printing it
			doOpen(file);
		}
		
		/**
		 * Prints the registered windows and the current window and document; closeWindow calls it
		 * in debug mode.
		 */
		public void dump(PrintStream out) {
			out.println("Windows: " + windows);
			out.println("Current Window: " + getCurrentDocumentWindow());
			out.println("Current Document: " + getCurrentDocument());
		}
}
