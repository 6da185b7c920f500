package com.jhlabs.app;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A class that manages registration and invocation of
 * Swing <em>actions</em> by name.  This class serves to
 * register named actions and keep track of the handlers for them.
 * <p>
 * The chain of command mechanism provides a scheme
 * for functional delegation.  The next handler in the
 * chain, if set, is asked for actions that this one
 * cannot resolve.
 */
public class ActionHandler {

	/**
	 * The list of actions for which we are responsible
	 * @see #registerAction
	 */
	protected Vector actions = new Vector();

	/**
	 * Another handler to try, or null
	 */
	protected ActionHandler nextInChain;

	/**
	 * Add an action to the list we own
	 *
	 * @param action The action to add
	 * @see #getAction
	 */
	public void registerAction (javax.swing.Action action) {
		actions.addElement (action);
	}

	/**
	 * Scan through the list of actions we manage, looking for
	 * a certain name.
	 *
	 * @param name The name of the action to scan for
	 * @return The action that goes with the name provided
	 */
	public javax.swing.Action getAction (String name) {
		Enumeration e = actions.elements();

		while (e.hasMoreElements()) {
			javax.swing.Action action = (javax.swing.Action) e.nextElement();
			// Matches on the value stored under "Name"; the first registered match wins over any
			// later duplicate.
			if (name.equals(action.getValue("Name"))) {
				return action;
			}
		}

		// Names this handler does not know are passed down the chain; null only when no handler in
		// the chain has one.
		if (nextInChain != null)
			return nextInChain.getAction(name);

		return null;
	}

	/**
	 * Try to do an action by name.  This will scan the action
	 * list looking for a named action to do, then it will
	 * invoke the action if found.
	 * 
	 * @param name The name of the action to perform
	 */
	public void doAction(String name) {
		// An unknown name does nothing and raises no error.
		ActionListener action = getAction(name);

		if (action != null) {
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
		}
	}

	/**
	 * Make a menu bar from a resources file.  This utility method
	 * will create a JMenuBar, then iterate through the resources
	 * named by resourceName, and create a whole structure of
	 * actions.  If there is a corresponding action for a given
	 * menu item, then I will assign that action to the menu item,
	 * so it can be used by the event mechanism.
	 *
	 * @param application The application we are associated with
	 * @param resourceName The name of the property from which to
	 *	      read the menu structure.
	 * @return A fully-functional JMenuBar
	 */
	public javax.swing.JMenuBar makeMenuBar (Application application,
													  String resourceName) {
		javax.swing.JMenuBar bar;
		String menus[], menuItems[], menuName;
		javax.swing.JMenu menu;

		bar = new javax.swing.JMenuBar ();
		menus = application.getStringListProperty (resourceName, null);
		if (menus != null) {
			for (int i = 0; i < menus.length; i++) {
				// Each menu key names a resource ending in "Menu" that gives both the title and
				// the item list.
				String resource = menus[i] + "Menu";

				menuName = getResourceString (resource);

				char mnemonic = '\000';
				// look for mnemonic
				// Text after the first underscore is dropped, and the character right after it
				// becomes the mnemonic, so "File_F" shows "File" with mnemonic F. An
				// underscore as the last character throws.
				int mPos = menuName.indexOf ('_');

				if (mPos != -1) {
					mnemonic = menuName.charAt (mPos+1);
					menuName = menuName.substring( 0, mPos);
				}
				menu = new javax.swing.JMenu(menuName);

				if (mnemonic != '\000')
					menu.setMnemonic( mnemonic );

				bar.add (menu);

				menuItems = application.getStringListProperty(resource, "");
				if (menuItems != null) {
					for (int j = 0; j < menuItems.length; j++) {
						String menuItem = menuItems[j];

						// A "-" or an empty entry becomes a separator.
						if ( menuItem.equals("-") || menuItem.length() == 0)
							menu.addSeparator();
						else {
							javax.swing.Action action = null;
							char accel = '\000';
							mnemonic = '\000';

							// look for an accelerator (&)
							// Only the ampersand and its character are cut out, so with
							// "Open_O&O" or "Open&O_O" the accelerator is O and the mnemonic
							// part is then read from "Open_O".
							int lPos = menuItem.indexOf ('&');

							if (lPos != -1) {
								accel = menuItem.charAt (lPos+1);
								menuItem = menuItem.substring( 0, lPos) + menuItem.substring( lPos+2);
							}

							// look for mnemonic (_)
							mPos = menuItem.indexOf ('_');

							if (mPos != -1) {
								mnemonic = menuItem.charAt (mPos+1);
								menuItem = menuItem.substring( 0, mPos);
							}

							// The remaining text must equal a registered action name; otherwise
							// the item goes to addSpecialMenuItem.
							action = getAction (menuItem);

							if (action != null) {
								addMenuItem (menu, action, accel, mnemonic);
							}
							else {
								addSpecialMenuItem (menu, menuItem);
							}
						}
					}
				}
			}
		}

		return bar;
	}

	protected JMenuItem addMenuItem(javax.swing.JMenu menu, javax.swing.Action action, char accel, char mnemonic) {
		JMenuItem item = menu.add(action);

		// The icon is cleared and the label is looked up again by action name, so menus show
		// resource text without icons.
		item.setIcon(null);
		item.setText(getResourceString((String) action.getValue("Name")));
		if (accel != '\000') {
			// The accelerator uses the platform menu shortcut modifier.
			item.setAccelerator(KeyStroke.getKeyStroke(accel, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		if (mnemonic != '\000')
			item.setMnemonic(mnemonic);

		return item;
	}

	/**
	 * Does nothing here; a subclass can use it to build items that have no action.
	 */
	public void addSpecialMenuItem (javax.swing.JMenu menu, String name) {
	}

	/**
	 * Returns the key unchanged; a subclass can map keys to display text.
	 */
	protected String getResourceString(String name) {
		return name;
	}
}
