/*
 * Builds one shared toolbar and menu bar from the application's "toolbar", "menubar" and per-menu
 * string-list properties, wiring each entry to an Action looked up by name, and records which menu
 * item and button belong to each action. It listens for property changes on the application and on
 * every added document, and for undoable edits on documents. Each such event runs enableCommands,
 * which walks the handler chain to enable or disable every action's widgets and relabels undo and
 * redo from the current document's undo manager. The nested actions route save, save as, revert,
 * print, undo and redo through this controller. Actions must be registered before the toolbar and
 * menu bar are built, because both look actions up by name.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/** A controller for one or more documents.  A document controller can
 * enable and disable arbitrary actions and do things like maintain toolbars and menu bars.
 * It also handles requests from views to do actions like saving, printing, and undoing or
 * redoing changes.
 */
public class DocumentController extends ActionHandler
    implements PropertyChangeListener, UndoableEditListener {
    /**
     * Also stored as nextInChain, so enableCommands reaches the application's own actions after
     * this controller's.
     */
    protected Application application;

    /**
     * Kept as fields so enableCommands can relabel these two menu items with the undo manager's
     * presentation names.
     */
    public Action undoAction;
    public Action redoAction;

    /**
     * Maps each Action to its JMenuItem. It is filled by addMenuItem and makeMenuItem and read by
     * setActionText and enableAction. A second item for the same action replaces the first.
     */
    private Hashtable actionItems = new Hashtable();
    /**
     * Maps each Action to its toolbar button. It is filled only by makeToolbarButton and read only
     * by enableAction.
     */
    private Hashtable actionButtons = new Hashtable();

    protected JMenuBar menuBar;
    protected JToolBar toolBar;

    /**
     * Zero margin for toolbar buttons, so an icon button is only as large as its icon.
     */
    public static final Insets noInsets = new Insets (0, 0, 0, 0);

    protected ResourceBundle commonResources;

    /**
     * Documents this controller listens to. addDocument and removeDocument keep listener
     * registration in step with membership.
     */
    private Vector documents = new Vector();

    public DocumentController(Application application) {
        this.nextInChain = application;
        this.application = application;

		// Must be loaded before registerActions, because every action constructor passes
		// commonResources to its superclass.
		commonResources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
        // Lets application property changes trigger enableCommands through propertyChange.
        application.addPropertyChangeListener(this);

        // Runs before the toolbar and menu bar are built, since both resolve names with getAction.
        // A subclass override runs here, before that subclass's own field initializers.
        registerActions();
        makeToolbar();
        makeMenubar();
    }

    protected void registerActions() {
        registerAction(new CloseAction(this));
        registerAction(new SaveAction(this));
        registerAction(new SaveAsAction(this));
        registerAction(new RevertAction(this));
        registerAction(new PrintAction(this));
        // Assigned inline, so the field and the registered action are the same instance that
        // enableCommands relabels.
        registerAction(undoAction = new UndoAction(this));
        registerAction(redoAction = new RedoAction(this));
    }

    public void addDocument(Document document) {
		if (Application.debugLevel > 0) {
			System.out.println("DocumentController.addDocument(" + document + ")");
		}

        // The Vector accepts duplicates, and removeElement drops only the first occurrence, so a
        // document added twice stays listed after one removal.
        documents.addElement(document);
        document.addPropertyChangeListener(this);
        document.addUndoableEditListener(this);
    }

	public void removeDocument(Document document) {
		if (Application.debugLevel > 0) {
			System.out.println("DocumentController.removeDocument(" + document + ")");
		}

		documents.removeElement(document);
		document.removePropertyChangeListener(this);
		document.removeUndoableEditListener(this);
	}

	public Enumeration getDocuments() {
		// Enumerates the Vector itself, not a copy.
		return documents.elements();
	}

	public JFrame getFrame() {
		return application.getFrame();
	}

	protected void makeToolbar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);

		// Each entry is either "-" for a separator or an action name. Names that getAction cannot
		// resolve are skipped without notice, and a null list leaves the toolbar empty.
		String[] buttons = application.getStringListProperty("toolbar", "");

		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				String key = buttons[i];
				if (key.equals("-")) {
					toolBar.addSeparator();
				} else {
					Action action = getAction(key);

					if (action != null) {
						JButton button = makeToolbarButton(action);
						toolBar.add(button);
					}
				}
			}
		}
	}

	protected JButton makeToolbarButton(Action action) {
		String name = (String) action.getValue(Action.NAME);
		String shortDescription = (String) action.getValue(Action.SHORT_DESCRIPTION);

		Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
		JButton button;
		// An icon takes precedence; the action name is shown as text only when SMALL_ICON is
		// absent.
		if (icon != null)
			button = new JButton(icon);
		else
			button = new JButton(name);
		button.setMargin(noInsets);
		// The tooltip falls back to the resource string for the name, and from there to the raw
		// name, since getResourceString returns the key when it is missing.
		if (shortDescription == null)
			shortDescription = getResourceString(name);
		button.setToolTipText(shortDescription);
		button.addActionListener(action);

		// Recorded so enableAction can grey out the button along with the menu item.
		actionButtons.put(action, button);

		return button;
	}

	public Icon getToolIcon(Action action) {
		String key = (String) action.getValue(Action.NAME);
		try {
			// Looks for the name plus ".gif", for example "save.gif", first beside the action's
			// own class and then beside DocumentController.
			URL res = action.getClass().getResource(key + ".gif");
			if (res == null)
				res = DocumentController.class.getResource(key + ".gif");
			// With no image found, a blank 24x24 icon keeps the button icon-sized. Null is
			// returned only when the lookup throws, and makeToolbarButton then falls back to a
			// text label.
			if (res == null)
				return new DefaultIcon();
			return new ImageIcon(res);
		}
		catch(Exception e) {
			System.out.println("Can't find icon for " + key);
			return null;
		}
	}

	protected JMenuItem addMenuItem(JMenu menu, Action action, char accelerator, char mnemonic) {
		JMenuItem item = super.addMenuItem(menu, action, accelerator, mnemonic);
		// Recorded so setActionText and enableAction can reach the item later.
		actionItems.put(action, item);

		return item;
	}

	protected JMenuItem makeMenuItem(String text, MenuShortcut shortcut) {
		return new JMenuItem(text);
	}

	protected JMenuItem makeMenuItem(String name) {
		return makeMenuItem(name, null);
	}

	protected JMenuItem makeMenuItem(Action action, MenuShortcut shortcut) {
		String name = (String) action.getValue(Action.NAME);

		// The label is the resource string for the action's name, or the name itself if the bundle
		// lacks it.
		String itemName = getResourceString(name);

		JMenuItem item = new JMenuItem(itemName);
		item.addActionListener(action);

		actionItems.put(action, item);

		return item;
	}


	/**
	 * A missing key returns the key unchanged instead of throwing, so a bundle without an entry
	 * for "editMenu" gives a menu titled "editMenu".
	 */
	protected String getResourceString(String key) {
		try {
			return commonResources.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public void makeMenubar() {
		menuBar = new JMenuBar();
		String[] menus = application.getStringListProperty("menubar", "");

		if (menus != null) {
			for (int i = 0; i < menus.length; i++) {
				// Each menubar entry X yields "XMenu", used both as the resource key for the menu
				// title and as the property name for its item list.
				String name = menus[i] + "Menu";
				String menuName = getResourceString(name);

				char accel = '\0';
				char mnemonic = '\0';
				int hotkeyIndex = 0;

				// A title may end in "_" plus a mnemonic, and the rest is cut off: "File_F" gives
				// title "File" and mnemonic 'F'. The underscore must be followed by a character,
				// or charAt throws.
				if ((hotkeyIndex = menuName.indexOf('_')) != -1) {
					mnemonic = menuName.charAt(hotkeyIndex + 1);
					menuName = menuName.substring(0, hotkeyIndex);
				}

				JMenu menu = new JMenu(menuName);
				if (mnemonic != '\0') {
					menu.setMnemonic(mnemonic);
				}

				String[] items = application.getStringListProperty(name, "");

				if (items != null) {
					for (int j = 0; j < items.length; j++) {
						String item = items[j];
						// Both "-" and an empty entry produce a separator.
						if (item.equals("-") || item.length() == 0)
							menu.addSeparator();
						else {
							// Reset for every item so a previous item's keys don't carry over.
							accel = '\0';
							mnemonic = '\0';

							// Item syntax is name, then optional "&" plus accelerator, then
							// optional "_" plus mnemonic, e.g. "save&S_s". Only the "&" and its
							// character are cut out, so the two may come in either order.
							if ((hotkeyIndex = item.indexOf('&')) != -1) {
								accel = item.charAt(hotkeyIndex + 1);
								// Tracing "save&S_s": '&' is at index 4, so accel is 'S' and the
								// item becomes "save" + "_s", which is "save_s".
								item = item.substring(0, hotkeyIndex) + item.substring(hotkeyIndex + 2);
							}

							// Continuing the trace, '_' is at index 4, so mnemonic is 's' and the
							// item becomes "save".
							if ((hotkeyIndex = item.indexOf('_')) != -1) {
								mnemonic = item.charAt(hotkeyIndex + 1);
								item = item.substring(0, hotkeyIndex);
							}

							Action action = getAction(item);
							if (action != null)
								addMenuItem(menu, action, accel, mnemonic);
							else {
								// Names that are not registered actions go to this hook.
								addSpecialMenuItem(menu, item);
							}
						}
					}
				}
				// Only menus with at least one component are added. Separators count, so a menu
				// holding only separators still appears.
				if (menu.getMenuComponentCount() != 0)
					menuBar.add(menu);
			}
		}
	}

	/**
	 * Hook for menu entries that name no registered action. This class adds nothing for them, so
	 * such entries produce no item.
	 */
	public void addSpecialMenuItem(JMenu menu, String item) {
	}

	public boolean saveDocument(Document document) {
		// Requires a non-null file, because the error path calls file.getName(). doSave checks
		// this before calling.
		File file = document.getFile();
		try {
			document.writeFile(file);
			return true;
		}
		catch (Throwable e) {
			e.printStackTrace();
			Object[] args = { file.getName(), e.getMessage() };
			String errorFmt = commonResources.getString("cantSaveFile");
			String errorMsg = MessageFormat.format(errorFmt, args);
			JOptionPane.showMessageDialog(getFrame(), errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/** Save a document, ask the user for a file name if there isn't one already.
	* @param document The document to be saved
	* @return true if the document was saved or false if not
	*/
	public boolean doSave(Document document) {
		// A document with no file goes through doSaveAs, which sets a file and calls back here, so
		// the second pass takes the save branch.
		if (document.getFile() == null)
			return doSaveAs(document);

		// A save that failed or was cancelled leaves the document changed.
		if (!saveDocument(document))
			return false;
		// Cleared only after a successful write.
		document.setChanged(false);
		return true;
	}

	/** Save a document with a new file name.  Prompt the user for a file name.
	* @param document The document to be saved
	*/
	public boolean doSaveAs(Document document) {
		File file = null;
		try {
		// The application's useFileChooser flag picks a Swing JFileChooser or an AWT FileDialog.
		if (document.getApplication().useFileChooser) {
				JFileChooser fileChooser = document.getApplication().getFileChooser();

				// Rescans so files created since the chooser was last shown are listed.
				fileChooser.rescanCurrentDirectory();
				if (fileChooser.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
					file = fileChooser.getSelectedFile();
				}
			} else {
				String fileName = null;
				String fileDir = null;

				FileDialog dialog = new FileDialog(getFrame(), "File to save", FileDialog.SAVE);
				// FileDialog is modal, so show returns only after the user picks or cancels.
				// getFile returns null on cancel.
				dialog.show();
				fileDir = dialog.getDirectory();
				fileName = dialog.getFile();
				dialog.dispose();

				if (fileName != null)
					file = new File(fileDir, fileName);
			}
			if (file != null) {
				// The file is set before saving, so if the write then fails the document keeps the
				// newly chosen file. Cancelling leaves file null and returns false without
				// changing the document.
				document.setFile(file);
				return doSave(document);
			}
		}
		catch(Throwable e) {
			// Uses "<no name>" when the failure happened before a file was chosen. Write failures
			// inside doSave are reported by saveDocument and come back as false rather than
			// reaching this handler.
			Object[] args = { ((file == null) ? "<no name>" : file.getName()), e.getMessage() };
			String errorFmt = commonResources.getString("cantSaveFile");
			String errorMsg = MessageFormat.format(errorFmt, args);
			JOptionPane.showMessageDialog(getFrame(), errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	public void revertDocument(Document document) {
		// Here, reverting only clears the changed flag; the file is not read back.
		document.setChanged(false);
	}

	public void doRevert(Document document) {
		Object[] args = { document.getTitle() };
		String msgFmt = commonResources.getString("confirmRevert");
		String msg = MessageFormat.format(msgFmt, args);

		// The "confirmRevert" format receives the document title as {0}. Only YES reverts, so NO
		// or closing the dialog leaves the document as it was.
		int option = JOptionPane.showConfirmDialog(getFrame(), msg, "Revert", JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.YES_OPTION)
			revertDocument(document);
	}

	public void doPrint(DocumentWindow documentWindow) {
	}

	public void setActionText(Action action, String text) {
		// Only menu items are relabeled; toolbar buttons keep their icon or name. An action
		// without a menu item is ignored.
		JMenuItem item = (JMenuItem) actionItems.get(action);

		if (item != null)
			item.setText(text);
	}

	public void enableAction(Action action, boolean enabled) {
		// Either widget may be missing, and each is updated only if present.
		JMenuItem item = (JMenuItem) actionItems.get(action);

		if (item != null)
			item.setEnabled(enabled);
		Component button = (Component) actionButtons.get(action);
		if (button != null)
			button.setEnabled(enabled);
	}

	public void enableAction(Action action) {
		// Uses the action's own isEnabled, which Revert, Undo and Redo override to inspect the
		// current document.
		enableAction(action, action.isEnabled());
	}

	public void enableCommands() {
		try {
			Document document = application.getCurrentDocument();

			// With no current document nothing changes, so every widget keeps its last state.
			if (document != null) {
				ActionHandler handler = this;

				// Walks from this controller through nextInChain, updating every action registered
				// at each level.
				while (handler != null) {
					for (Enumeration e = handler.actions.elements(); e.hasMoreElements(); ) {
						Action action = (Action) e.nextElement();
						enableAction(action);
					}
					handler = handler.nextInChain;
				}

				// With a limit of 1 the undo manager holds one edit that toggles between undo and
				// redo, so both items show the same undo-or-redo name. Otherwise each item shows
				// its own name.
				if (document.undoManager.getLimit() == 1) {
					setActionText(undoAction, document.undoManager.getUndoOrRedoPresentationName());
					setActionText(redoAction, document.undoManager.getUndoOrRedoPresentationName());
				} else {
					setActionText(undoAction, document.undoManager.getUndoPresentationName());
					setActionText(redoAction, document.undoManager.getRedoPresentationName());
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

    /** Show a message in the application window's status area */
    public void showMessage(String text) {
        application.showMessage(text);
    }

    /** Show a progress bar given a percentage from 0 to 100. */
    public void showProgress(int percent) {
        application.showProgress(percent);
    }

    /** Receive notification a bound property has change.  The interesting
     * properties here are the things in the documents which change.  When
     * they change, we might have to update our enable/disable states.
     */
	public void propertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();

		if (Application.debugLevel > 0)
			System.out.println("propertyChange " + event + " " + source);

		// The property name is not examined, so any change from any document, not only the current
		// one, re-evaluates the current document's commands.
		if (source instanceof Document || source == application)
			enableCommands();
	}

	public void undoableEditHappened(UndoableEditEvent event) {
		Object source = event.getSource();

		if (Application.debugLevel > 0)
			System.out.println("undoableEditHappened " + event);

		// Only edits whose source is a Document trigger a refresh.
		if (source instanceof Document)
			enableCommands();
	}

    public void busyCursor(boolean busy) {
        application.busyCursor(busy);
    }


	/**
	 * Blank 24x24 placeholder that paints nothing, used when no GIF is found.
	 */
	class DefaultIcon implements Icon {
		public void paintIcon(Component c, Graphics g, int x, int y) {
		}

		public int getIconWidth() {
			return 24;
		}

		public int getIconHeight() {
			return 24;
		}
	}

	/** Close a window.
    */
	static class CloseAction extends ApplicationAction {
        private DocumentController documentController;

		public CloseAction(DocumentController documentController) {
			super("close", documentController.commonResources);
            this.documentController = documentController;
		}

		public void actionPerformed(ActionEvent event) {
			// Closes through the window's doClose, so the save-before-close prompt applies.
			getDocumentWindow().doClose();
		}
	}

    static class SaveAction extends ApplicationAction {
        private DocumentController documentController;

        public SaveAction(DocumentController documentController) {
            super("save", documentController.commonResources);
            this.documentController = documentController;

            // Set in the constructor, so SMALL_ICON is present when makeToolbar later builds the
            // button.
            putValue(SMALL_ICON, documentController.getToolIcon(this));
        }

        public void actionPerformed(ActionEvent event) {
            // doSave decides between writing to the existing file and prompting as in Save As.
            documentController.doSave(getDocument());
        }
    }

    static class SaveAsAction extends ApplicationAction {
        private DocumentController documentController;

        public SaveAsAction(DocumentController documentController) {
            super("saveAs", documentController.commonResources);
            this.documentController = documentController;
        }

        public void actionPerformed(ActionEvent event) {
            documentController.doSaveAs(getDocument());
        }
    }

    static class RevertAction extends ApplicationAction {
        private DocumentController documentController;

        public RevertAction(DocumentController documentController) {
            super("revert", documentController.commonResources);
            this.documentController = documentController;
        }

        public boolean isEnabled() {
            Document document = getDocument();
            // Enabled only when there is a changed document that already has a file.
            return document != null && document.isChanged() && document.getFile() != null;
        }

        public void actionPerformed(ActionEvent event) {
            documentController.doRevert(getDocument());
        }
    }

    static class PrintAction extends ApplicationAction {
        private DocumentController documentController;

        public PrintAction(DocumentController documentController) {
            super("print", documentController.commonResources);
            this.documentController = documentController;

            putValue(SMALL_ICON, documentController.getToolIcon(this));
        }

        public void actionPerformed(ActionEvent event) {
            documentController.doPrint(getDocumentWindow());
        }
    }

    static class UndoAction extends ApplicationAction {
        private DocumentController documentController;

        public UndoAction(DocumentController documentController) {
            super("undo", documentController.commonResources);
            this.documentController = documentController;

            putValue(SMALL_ICON, documentController.getToolIcon(this));
        }

        public boolean isEnabled() {
            Document document = getDocument();
            if (document != null) {
                // With a limit of 1, undo and redo share one toggling edit, so either direction
                // enables this action.
                return (document.undoManager.getLimit() == 1) ?
                        document.undoManager.canUndoOrRedo() :
                        document.undoManager.canUndo();
            } else
                return false;
        }

        public void actionPerformed(ActionEvent event) {
            getDocument().doUndo();
            // Refreshes enabled states and labels, because an undo changes what can be undone or
            // redone next.
            documentController.enableCommands();
        }
    }

    /** Opposite of undo. */
    static class RedoAction extends ApplicationAction {
        private DocumentController documentController;

        public RedoAction(DocumentController documentController) {
            super("redo", documentController.commonResources);
            this.documentController = documentController;

            putValue(SMALL_ICON, documentController.getToolIcon(this));
        }

        public boolean isEnabled() {
            Document document = getDocument();
            if (document != null) {
                // Mirrors UndoAction, checking canRedo unless the limit is 1.
                return (document.undoManager.getLimit() == 1) ?
                        document.undoManager.canUndoOrRedo() :
                        document.undoManager.canRedo();
            } else
                return false;
        }

        public void actionPerformed(ActionEvent event) {
            getDocument().doRedo();
            // Refreshes enabled states and labels after the redo.
            documentController.enableCommands();
        }
    }
}
