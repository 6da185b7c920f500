/*
 * Builds the menu bar and toolbar that document windows share, and keeps their enabled state and
 * undo/redo labels in step with the current document. The constructor registers the actions, then
 * builds the toolbar and the menu bar from the application's "toolbar" and "menubar" string-list
 * properties. While building, it records which button and which menu item belong to each action.
 * Documents passed to addDocument send their property and undoable-edit events here. Each such
 * event runs enableCommands, which walks the handler chain from this controller and copies each
 * action's isEnabled result onto its widgets. Save, save-as and revert go through doSave, doSaveAs
 * and doRevert, which the nested action classes call.
 */
package com.belrivio.app;

import com.sun.java.swing.AbstractButton;
import com.sun.java.swing.Action;
import com.sun.java.swing.Icon;
import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JButton;
import com.sun.java.swing.JFileChooser;
import com.sun.java.swing.JFrame;
import com.sun.java.swing.JMenu;
import com.sun.java.swing.JMenuBar;
import com.sun.java.swing.JMenuItem;
import com.sun.java.swing.JOptionPane;
import com.sun.java.swing.JToolBar;
import com.sun.java.swing.event.UndoableEditEvent;
import com.sun.java.swing.event.UndoableEditListener;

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

/**
 * Extends ActionHandler, so each action registered here is also found by getAction and by the
 * handler-chain walk in enableCommands.
 */
public class DocumentController extends ActionHandler implements PropertyChangeListener, UndoableEditListener {
    protected Application application;
    public Action undoAction;
    public Action redoAction;
    /**
     * Maps each action to the menu item made for it. setActionText and enableAction look items up
     * here, so an action without an entry is skipped with no error.
     */
    private Hashtable actionItems = new Hashtable();
    /**
     * Maps each action to its toolbar button. Only makeToolbarButton fills this table.
     */
    private Hashtable actionButtons = new Hashtable();
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    /**
     * Zero margin given to every toolbar button, so buttons are only as large as their icon or
     * text.
     */
    public static final Insets noInsets = new Insets(0, 0, 0, 0);
    protected ResourceBundle commonResources;
    /**
     * Documents registered with addDocument, kept in the order they were added.
     */
    private Vector documents = new Vector();

    public DocumentController(Application application) {
        // With the application as the next handler, enableCommands also visits the application's
        // actions after this controller's own.
        super.nextInChain = application;
        this.application = application;
        this.commonResources = ResourceBundle.getBundle("com.belrivio.app.CommonResourceBundle");
        application.addPropertyChangeListener(this);
        // Actions must exist before the toolbar and menu bar are built, because both look up each
        // spec name with getAction. A name with no action is dropped from the toolbar and handed
        // to addSpecialMenuItem in the menus.
        this.registerActions();
        this.makeToolbar();
        this.makeMenubar();
    }

    protected void registerActions() {
        this.registerAction(new CloseAction(this));
        this.registerAction(new SaveAction(this));
        this.registerAction(new SaveAsAction(this));
        this.registerAction(new RevertAction(this));
        this.registerAction(new PrintAction(this));
        // undoAction and redoAction are kept in fields so that enableCommands can relabel their
        // menu items.
        this.registerAction(this.undoAction = new UndoAction(this));
        this.registerAction(this.redoAction = new RedoAction(this));
    }

    public void addDocument(Document document) {
        if (Application.debugLevel > 0) {
            System.out.println("DocumentController.addDocument(" + document + ")");
        }

        this.documents.addElement(document);
        // From here on, the document's property and undo events reach propertyChange and
        // undoableEditHappened. removeDocument undoes all three steps.
        document.addPropertyChangeListener(this);
        document.addUndoableEditListener(this);
    }

    public void removeDocument(Document document) {
        if (Application.debugLevel > 0) {
            System.out.println("DocumentController.removeDocument(" + document + ")");
        }

        this.documents.removeElement(document);
        document.removePropertyChangeListener(this);
        document.removeUndoableEditListener(this);
    }

    public Enumeration getDocuments() {
        // The enumeration reads the live vector, not a copy.
        return this.documents.elements();
    }

    public JFrame getFrame() {
        return this.application.getFrame();
    }

    protected void makeToolbar() {
        this.toolBar = new JToolBar();
        this.toolBar.setFloatable(false);
        // Each entry is either an action name or "-" for a separator. For example, {"save", "-",
        // "undo"} gives a save button, a separator, then an undo button.
        String[] toolbarSpec = this.application.getStringListProperty("toolbar", "");
        // When no list comes back, the toolbar stays empty.
        if (toolbarSpec != null) {
            for(int i = 0; i < toolbarSpec.length; ++i) {
                String cmd = toolbarSpec[i];
                if (cmd.equals("-")) {
                    this.toolBar.addSeparator();
                } else {
                    Action action = this.getAction(cmd);
                    if (action != null) {
                        JButton b = this.makeToolbarButton(action);
                        this.toolBar.add(b);
                    }
                }
            }
        }

    }

    /**
     * The button shows the action's small icon when one is set, otherwise its name. It is recorded
     * in actionButtons so that enableAction can enable and disable it.
     */
    protected JButton makeToolbarButton(Action action) {
        String name = (String)action.getValue(Action.NAME);
        String tip = (String)action.getValue(Action.SHORT_DESCRIPTION);
        JButton b;
        Icon icon;
        if ((icon = (Icon)action.getValue(Action.SMALL_ICON)) != null) {
            b = new JButton(icon);
        } else {
            b = new JButton(name);
        }

        b.setMargin(noInsets);
        if (tip == null) {
            // With no short description, the tooltip comes from the resource bundle, which itself
            // falls back to the raw name.
            tip = this.getResourceString(name);
        }

        b.setToolTipText(tip);
        // The action is the button's listener, so a click calls its actionPerformed directly.
        b.addActionListener(action);
        this.actionButtons.put(action, b);
        return b;
    }

    /**
     * Looks for "<name>.gif" first beside the action's class, then beside this class. For example,
     * an action named "save" looks for save.gif. If neither file exists, a blank DefaultIcon keeps
     * the button's size fixed. Null comes back only when an exception is thrown, and
     * makeToolbarButton then makes a text button.
     */
    public Icon getToolIcon(Action action) {
        String iconName = (String)action.getValue(Action.NAME);

        try {
            URL url = action.getClass().getResource(iconName + ".gif");
            if (url == null) {
                url = DocumentController.class.getResource(iconName + ".gif");
            }

            return url == null ? new DefaultIcon() : new ImageIcon(url);
        } catch (Exception e) {
            System.out.println("Can't find icon for " + iconName);
            return null;
        }
    }

    /**
     * makeMenubar calls this override, so every action-backed menu item it creates is recorded in
     * actionItems.
     */
    protected JMenuItem addMenuItem(JMenu menu, Action action, char accelerator, char mnemonic) {
        JMenuItem mi = super.addMenuItem(menu, action, accelerator, mnemonic);
        this.actionItems.put(action, mi);
        return mi;
    }

    protected JMenuItem makeMenuItem(String actionName, MenuShortcut shortcut) {
        return new JMenuItem(actionName);
    }

    protected JMenuItem makeMenuItem(String actionName) {
        return this.makeMenuItem(actionName, null);
    }

    /**
     * The label is the resource string for the action's name, and the action is the item's
     * listener, so choosing the item runs the action.
     */
    protected JMenuItem makeMenuItem(Action action, MenuShortcut shortcut) {
        String name = (String)action.getValue(Action.NAME);
        String menuItem = this.getResourceString(name);
        JMenuItem mi = new JMenuItem(menuItem);
        mi.addActionListener(action);
        this.actionItems.put(action, mi);
        return mi;
    }

    /**
     * A missing key yields the key itself, so an absent resource shows the raw name instead of
     * failing.
     */
    protected String getResourceString(String nm) {
        String str;
        try {
            str = this.commonResources.getString(nm);
        } catch (MissingResourceException e) {
            str = nm;
        }

        return str;
    }

    /**
     * Each "menubar" entry X names a menu. Its title comes from resource "XMenu" and its item list
     * from the application property "XMenu".
     */
    public void makeMenubar() {
        this.menuBar = new JMenuBar();
        String[] menubarSpec = this.application.getStringListProperty("menubar", "");
        if (menubarSpec != null) {
            for(int i = 0; i < menubarSpec.length; ++i) {
                // For example, the entry "file" uses the key "fileMenu" both for the title and for
                // the item list.
                String menuKey = menubarSpec[i] + "Menu";
                String menuName = this.getResourceString(menuKey);
                JMenu menu = null;
                char menuMnemonic = 0;
                // "_x" in a name marks the mnemonic character
                int ix = menuName.indexOf('_');
                if (ix != -1) {
                    // For example, the title "File_F" gives the mnemonic 'F' and the displayed
                    // title "File".
                    menuMnemonic = menuName.charAt(ix + 1);
                    menuName = menuName.substring(0, ix);
                }

                menu = new JMenu(menuName);
                if (menuMnemonic != 0) {
                    menu.setMnemonic(menuMnemonic);
                }

                String[] spec = this.application.getStringListProperty(menuKey, "");
                if (spec != null) {
                    for(int j = 0; j < spec.length; ++j) {
                        String cmdSpec = spec[j];
                        // An entry of "-" or an empty entry becomes a separator.
                        if (!cmdSpec.equals("-") && cmdSpec.length() != 0) {
                            Action action = null;
                            char accelerator = 0;
                            char mnemonic = 0;
                            // "&x" marks the shortcut key, "_x" the mnemonic
                            int jx = cmdSpec.indexOf('&');
                            if (jx != -1) {
                                // The "&" marker is cut first and the "_" marker second, and each
                                // cut drops everything from its marker onward. "saveAs_A&S" gives
                                // accelerator 'S', mnemonic 'A' and name "saveAs". "save&S_v"
                                // loses the mnemonic, because the cut at "&" has already removed
                                // "_v".
                                accelerator = cmdSpec.charAt(jx + 1);
                                cmdSpec = cmdSpec.substring(0, jx);
                            }

                            jx = cmdSpec.indexOf('_');
                            if (jx != -1) {
                                mnemonic = cmdSpec.charAt(jx + 1);
                                cmdSpec = cmdSpec.substring(0, jx);
                            }

                            if ((action = this.getAction(cmdSpec)) != null) {
                                this.addMenuItem(menu, action, accelerator, mnemonic);
                            } else {
                                // Names with no registered action go to addSpecialMenuItem, which
                                // does nothing here.
                                this.addSpecialMenuItem(menu, cmdSpec);
                            }
                        } else {
                            menu.addSeparator();
                        }
                    }
                }

                // A menu left with no components is not added to the bar.
                if (menu.getMenuComponentCount() != 0) {
                    this.menuBar.add(menu);
                }
            }
        }

    }

    /**
     * Hook for menu entries that have no registered action; here such entries add nothing.
     */
    public void addSpecialMenuItem(JMenu menu, String cmdSpec) {
    }

    /**
     * Returns false after printing the stack trace and showing a dialog for any Throwable. The
     * dialog uses the "cantSaveFile" pattern, with {0} as the file name and {1} as the error
     * message. The changed flag is not touched here.
     */
    public boolean saveDocument(Document document) {
        // doSave calls this only once the document has a file; the catch block also relies on it.
        File file = document.getFile();

        try {
            document.writeFile(file);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Object[] args = new Object[]{file.getName(), e.getMessage()};
            String message = MessageFormat.format(this.commonResources.getString("cantSaveFile"), args);
            JOptionPane.showMessageDialog(this.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }

    /**
     * Returns true only when the file was written and the changed flag cleared, which lets
     * confirmClose decide whether the window may close.
     */
    public boolean doSave(Document document) {
        if (document.getFile() == null) {
            // doSaveAs sets the file and calls back into doSave, so the second pass takes the
            // write branch.
            return this.doSaveAs(document);
        } else {
            // A save that failed leaves the document changed.
            if (!this.saveDocument(document)) {
                return false;
            }
            document.setChanged(false);
            return true;
        }
    }

    /**
     * Returns false with no message when the user cancels. The application's useFileChooser flag
     * decides between the Swing chooser and the AWT dialog.
     */
    public boolean doSaveAs(Document document) {
        File result = null;

        try {
            if (document.getApplication().useFileChooser) {
                JFileChooser fc = document.getApplication().getFileChooser();
                fc.rescanCurrentDirectory();
                // Only when the user approves is a file taken.
                if (fc.showSaveDialog(this.getFrame()) == JFileChooser.APPROVE_OPTION) {
                    result = fc.getSelectedFile();
                }
            } else {
                String filename = null;
                FileDialog dialog = new FileDialog(this.getFrame(), "File to save", FileDialog.SAVE);
                // The AWT save dialog is modal, so show returns only after the user has chosen a
                // file or cancelled. getFile returns null on cancel.
                dialog.show();
                String directory = dialog.getDirectory();
                filename = dialog.getFile();
                if (filename != null) {
                    result = new File(directory, filename);
                }
            }

            if (result != null) {
                // The file is set before doSave so that doSave writes instead of asking again. If
                // the write fails, the document still holds the new file.
                document.setFile(result);
                return this.doSave(document);
            }
        } catch (Throwable e) {
            // Errors reported here come from the dialogs or from setFile. Write errors are caught
            // and reported inside saveDocument.
            Object[] args = new Object[]{result == null ? "<no name>" : result.getName(), e.getMessage()};
            String message = MessageFormat.format(this.commonResources.getString("cantSaveFile"), args);
            JOptionPane.showMessageDialog(this.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    public void revertDocument(Document document) {
        // Only the changed flag is cleared here.
        document.setChanged(false);
    }

    /**
     * Asks with the "confirmRevert" pattern, with {0} as the document title. Only a Yes answer
     * reverts.
     */
    public void doRevert(Document document) {
        Object[] args = new Object[]{document.getTitle()};
        String message = MessageFormat.format(this.commonResources.getString("confirmRevert"), args);
        if (JOptionPane.showConfirmDialog(this.getFrame(), message, "Revert", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            this.revertDocument(document);
        }

    }

    /**
     * Does nothing here. PrintAction calls it with the window of the current document.
     */
    public void doPrint(DocumentWindow win) {
    }

    public void setActionText(Action action, String text) {
        // Only menu items are relabeled; toolbar buttons keep their icon or text.
        AbstractButton item = (JMenuItem)this.actionItems.get(action);
        if (item != null) {
            item.setText(text);
        }

    }

    /**
     * Applies the same state to both the menu item and the toolbar button. Either one may be
     * absent.
     */
    public void enableAction(Action action, boolean enabled) {
        JMenuItem item = (JMenuItem)this.actionItems.get(action);
        if (item != null) {
            item.setEnabled(enabled);
        }

        Component button = (Component)this.actionButtons.get(action);
        if (button != null) {
            button.setEnabled(enabled);
        }

    }

    public void enableAction(Action action) {
        // Uses the action's own isEnabled, which several nested actions compute from the current
        // document.
        this.enableAction(action, action.isEnabled());
    }

    public void enableCommands() {
        try {
            Document currentDocument = this.application.getCurrentDocument();
            // With no current document nothing is updated, so the widgets keep their last state.
            if (currentDocument != null) {
                // Visits this controller, then the application, then anything chained after it.
                // Actions without widgets are skipped inside enableAction.
                for(ActionHandler h = this; h != null; h = h.nextInChain) {
                    Enumeration a = h.actions.elements();

                    while(a.hasMoreElements()) {
                        this.enableAction((Action)a.nextElement());
                    }
                }

                // With an undo limit of 1, a single edit toggles between undone and redone, so
                // both items show the same "undo or redo" name. Otherwise each item gets its own
                // name.
                if (currentDocument.undoManager.getLimit() == 1) {
                    this.setActionText(this.undoAction, currentDocument.undoManager.getUndoOrRedoPresentationName());
                    this.setActionText(this.redoAction, currentDocument.undoManager.getUndoOrRedoPresentationName());
                } else {
                    this.setActionText(this.undoAction, currentDocument.undoManager.getUndoPresentationName());
                    this.setActionText(this.redoAction, currentDocument.undoManager.getRedoPresentationName());
                }
            }
        } catch (Exception e) {
            // An exception stops the walk, so widgets not yet reached keep their old state.
            e.printStackTrace();
        }

    }

    public void showMessage(String message) {
        this.application.showMessage(message);
    }

    public void showProgress(int progress) {
        this.application.showProgress(progress);
    }

    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();
        if (Application.debugLevel > 0) {
            System.out.println("propertyChange " + e + " " + source);
        }

        // Events from any document or from the application refresh the commands. The controller
        // registered with the application in its constructor.
        if (source instanceof Document || source == this.application) {
            this.enableCommands();
        }

    }

    public void undoableEditHappened(UndoableEditEvent e) {
        Object source = e.getSource();
        if (Application.debugLevel > 0) {
            System.out.println("undoableEditHappened " + e);
        }

        // Only edits coming from a document trigger a refresh.
        if (source instanceof Document) {
            this.enableCommands();
        }

    }

    public void busyCursor(boolean start) {
        this.application.busyCursor(start);
    }

    static class RedoAction extends ApplicationAction {
        private DocumentController controller;

        public RedoAction(DocumentController dc) {
            super("redo", dc.commonResources);
            this.controller = dc;
            this.putValue(SMALL_ICON, dc.getToolIcon(this));
        }

        /**
         * Disabled when there is no current document. With a limit of 1, redo follows
         * canUndoOrRedo, just as undo does.
         */
        public boolean isEnabled() {
            Document doc = this.getDocument();
            if (doc != null) {
                return doc.undoManager.getLimit() == 1 ? doc.undoManager.canUndoOrRedo() : doc.undoManager.canRedo();
            } else {
                return false;
            }
        }

        public void actionPerformed(ActionEvent e) {
            this.getDocument().doRedo();
            // Calls enableCommands directly after the redo to refresh labels and enabled states.
            this.controller.enableCommands();
        }
    }

    static class UndoAction extends ApplicationAction {
        private DocumentController controller;

        public UndoAction(DocumentController dc) {
            super("undo", dc.commonResources);
            this.controller = dc;
            this.putValue(SMALL_ICON, dc.getToolIcon(this));
        }

        /**
         * Mirrors RedoAction.isEnabled, using canUndo when the limit is not 1.
         */
        public boolean isEnabled() {
            Document doc = this.getDocument();
            if (doc != null) {
                return doc.undoManager.getLimit() == 1 ? doc.undoManager.canUndoOrRedo() : doc.undoManager.canUndo();
            } else {
                return false;
            }
        }

        public void actionPerformed(ActionEvent e) {
            this.getDocument().doUndo();
            this.controller.enableCommands();
        }
    }

    static class PrintAction extends ApplicationAction {
        private DocumentController controller;

        public PrintAction(DocumentController dc) {
            super("print", dc.commonResources);
            this.controller = dc;
            this.putValue(SMALL_ICON, dc.getToolIcon(this));
        }

        public void actionPerformed(ActionEvent e) {
            this.controller.doPrint(this.getDocumentWindow());
        }
    }

    static class RevertAction extends ApplicationAction {
        private DocumentController controller;

        public RevertAction(DocumentController dc) {
            super("revert", dc.commonResources);
            this.controller = dc;
        }

        /**
         * Enabled only for a changed document that already has a file.
         */
        public boolean isEnabled() {
            Document doc = this.getDocument();
            return doc != null && doc.isChanged() && doc.getFile() != null;
        }

        public void actionPerformed(ActionEvent e) {
            this.controller.doRevert(this.getDocument());
        }
    }

    static class SaveAsAction extends ApplicationAction {
        private DocumentController controller;

        public SaveAsAction(DocumentController dc) {
            super("saveAs", dc.commonResources);
            this.controller = dc;
        }

        public void actionPerformed(ActionEvent e) {
            this.controller.doSaveAs(this.getDocument());
        }
    }

    static class SaveAction extends ApplicationAction {
        private DocumentController controller;

        public SaveAction(DocumentController dc) {
            super("save", dc.commonResources);
            this.controller = dc;
            this.putValue(SMALL_ICON, dc.getToolIcon(this));
        }

        public void actionPerformed(ActionEvent e) {
            this.controller.doSave(this.getDocument());
        }
    }

    static class CloseAction extends ApplicationAction {
        private DocumentController controller;

        public CloseAction(DocumentController dc) {
            super("close", dc.commonResources);
            this.controller = dc;
        }

        public void actionPerformed(ActionEvent e) {
            // Closing goes through the window's doClose, so the user is asked before the last view
            // of a changed document closes.
            this.getDocumentWindow().doClose();
        }
    }

    /**
     * Paints nothing but takes up 24 by 24 pixels. getToolIcon uses it when no image file is
     * found.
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
}
