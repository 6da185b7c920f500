/*
 * Wraps a JDialog owned by the application's frame instead of extending Dialog. It passes pack,
 * dispose and content-pane access through to that dialog and centres it across, a third of the way
 * down, each time it is shown.
 */
package com.jhlabs.app;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Basically a clone of the java.awt.Dialog class which
 * does not subclass it.
 */
public class AppDialog
{
	protected JDialog dialog;

	public AppDialog( Frame owner, String title, boolean modal )
	{
		// The given owner is not used, and the dialog's owner comes from the shared application
		// instance.
		this( Application.theApplication, title, true, modal );
	}

	public AppDialog( Application app, String title, boolean warning, boolean modal )
	{
		dialog = new JDialog( app.getFrame(), title, modal );
	}

	public void setVisible ( boolean b )
	{
		if ( b )
		{
			Dimension size = dialog.getSize();
			Dimension screen = dialog.getToolkit().getScreenSize();

			dialog.setLocation (( screen.width-size.width)/2, ( screen.height-size.height)/3 );
		}

		dialog.setVisible( b );
	}

	public Container getContentPane()
	{
		return dialog.getContentPane();
	}

	public void pack() { dialog.pack(); }

	public void dispose() { dialog.dispose(); }
}
