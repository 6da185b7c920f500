/*
 * An internal help frame that shows the bundled "/html/index.html" page in an HtmlPane and takes
 * its title from the common resource bundle. If building the pane throws, it shows the
 * "cantGetHelp" error dialog and the frame keeps its default content pane.
 */
package com.jhlabs.app;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class HelpWindow extends JInternalFrame {
	private HtmlPane helpPane;
	private JScrollPane scrollPane;

	public HelpWindow() {
		super("Help", true, true, true, true);

		setBounds(200, 25, 400, 400);

		ResourceBundle commonResources = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
		setTitle(commonResources.getString("helpTitle"));

		String errorFmt;
		// A single null argument is all the "cantGetHelp" format is given.
		Object[] args = { null };
		String errorMsg;

		try {
			helpPane = new HtmlPane(getClass().getResource("/html/index.html"));
			setContentPane(helpPane);
		} catch (Exception e) {
            errorFmt = commonResources.getString("cantGetHelp");
            errorMsg = MessageFormat.format(errorFmt, args);
            JOptionPane.showMessageDialog(this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
