package com.belrivio.app;

import com.sun.java.swing.Action;
import com.sun.java.swing.JMenu;
import com.sun.java.swing.JMenuBar;
import com.sun.java.swing.JMenuItem;
import com.sun.java.swing.KeyStroke;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handle Actions at a particular scope within a hierarchy and
 * create menus from them
 */

public class ActionHandler {
    /** list of registered actions for this handler */
    protected Vector actions;
    /** next handler in the chain */
    protected ActionHandler nextInChain;

    {
	actions = new Vector();
    }

    /** ActionHandler ctor */
    public ActionHandler() {
    }

    /** 
     * add an action to the set that this handler maintains
     *
     * @param a action to register
     */
    public void registerAction(Action a) {
	actions.addElement(a);
    }

    /**
     * get an action according to its name
     *
     * @param name name of action to retrieve
     */
    public Action getAction(String name) {
	Action a;
	Enumeration e = actions.elements();
	while (e.hasMoreElements()) {
	    a = (Action)e.nextElement();
	    Object actionName = a.getValue("Name");
	    // Comparing from the given name means a null name throws rather than matching an action
	    // with no name.
	    if (name.equals(actionName)) {
		return a;
	    }
	}
	// if necessary, check with the next one in the chain
	if (nextInChain != null) {
	    // Handlers further along the chain are searched only when no local action matches, so a
	    // local action shadows one of the same name.
	    return nextInChain.getAction(name);
	} else {
	    return null;
	}
    }

    /**
     * execute an action by name
     *
     * @param name name of action to execute
     */
    public void doAction(String name) {
	Action a = getAction(name);
	if (a != null) {
	    ActionEvent e = new ActionEvent(this, 
					    ActionEvent.ACTION_PERFORMED,
					    name);
	    a.actionPerformed(e);
	}
    }

    /**
     * Helper method to build the menu bar.  This uses a simple syntax
     * to describe the menus.  A string array is used to describe the menus
     * that should be constructed.
     * Each of those then has a String array describing the items that should
     * appear in the menu.  An '_' marks the following character as the
     * mnemonic, an '&' in an item marks the following character as the
     * accelerator, and "-" or an empty entry adds a separator.
     *
     * @param app application global
     * @param menuBar list of menu keys to install
     */
    public JMenuBar makeMenuBar(com.belrivio.app.Application app, String menuBar) {
	// create the menubar
	JMenuBar mb = new JMenuBar();
	
	// A missing menu bar list yields an empty bar rather than an error.
	String menuList[] = app.getStringListProperty(menuBar, null);
	if (menuList == null) {
	    return mb;
	}

	for (int i = 0; i < menuList.length; i++) {

	    String menuKey = menuList[i] + "Menu";
	    String menuName = getResourceString(menuKey);
	    char mnemonic = 0;
	    char accelerator = 0;
	    // Everything from the '_' onward is dropped, so "_File" gives an empty title, and a
	    // trailing '_' makes charAt throw.
	    int ampIndex = menuName.indexOf('_');
	    if (ampIndex != -1) {
		mnemonic = menuName.charAt(ampIndex + 1);
	        menuName = menuName.substring(0, ampIndex);
	    }
	    JMenu m = new JMenu(menuName);
	    if (mnemonic != 0) {
		m.setMnemonic(mnemonic);
	    }
	    mb.add(m);

	    // Each menu's item list is read under the same key as its title, for example "fileMenu".
	    String itemList[] = app.getStringListProperty(menuKey, "");
	    if (itemList == null) {
		continue;
	    }

	    // now load the menu itself
	    for (int j = 0; j < itemList.length; j++) {
		String actionName = itemList[j];
		if (actionName.equals("-") || actionName.length() == 0) {
		    m.addSeparator();
		    continue;
		}
		// Both keys are reset for every item, so one item's keys are never carried over to the
		// next.
		accelerator = 0;
		mnemonic = 0;
		// The '&' part is cut off before the '_' search, so "save_s&S" gives accelerator 'S',
		// mnemonic 's' and action "save".
		ampIndex = actionName.indexOf('&');
		if (ampIndex != -1) {
		    accelerator = actionName.charAt(ampIndex + 1);
		    actionName = actionName.substring(0, ampIndex);
		}
		ampIndex = actionName.indexOf('_');
		if (ampIndex != -1) {
		    mnemonic = actionName.charAt(ampIndex + 1);
		    actionName = actionName.substring(0, ampIndex);
		}
		Action a = getAction(actionName);
		if (a != null) {
		    addMenuItem(m, a, accelerator, mnemonic);
		} else {
		    // Names that have no registered action anywhere in the chain are passed on to the
		    // extension point.
		    addSpecialMenuItem(m, actionName);
		}
	    }
	}
	return mb;
    }

    /**
     * Add a menu item to a menu.
     *
     * @param m menu to add the item to
     * @param a action to be installed
     * @param accelerator accelerator key
     * @param mnemonic mnemonic key
     */
    protected JMenuItem addMenuItem(JMenu m, Action a, char accelerator, char mnemonic) {
	//
	// Strip icon from actionMenu
	//
	JMenuItem item = m.add(a);
	String anActionName = (String) a.getValue("Name");
	item.setIcon(null);
	// The item text is built from the action name through getResourceString rather than taken from
	// the action.
	item.setText(getResourceString(anActionName));

	if (accelerator != 0) {
	    // The accelerator uses the platform's menu shortcut modifier together with the given key.
	    item.setAccelerator(KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	if (mnemonic != 0) {
	    item.setMnemonic(mnemonic);
	}

	return item;
    }


    /**
     * When an item is not found as an action, this
     * routine is called to construct a special menu item.
     * This is an extension point which will be replaced as needed.
     *
     * @param m menu to add the item to
     * @param actionName name of special item
     */
    public void addSpecialMenuItem(JMenu m, String actionName) {

    }

    /**
     * helper routine to build strings from resources; this
     * implementation returns the name unchanged.
     *
     * @param name property name of resource
     */
    protected String getResourceString(String name) {
	return name;
    }

}
