/*
 * Shows a fixed-size window whose only content is splash.gif, found next to the class of the given
 * resources object. The constructor waits for the image to load so that pack can size the window
 * to the image plus the frame insets. Showing it moves it to the middle across and a third of the
 * way down the screen, and closing it disposes it.
 */
package com.jhlabs.app;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class AboutBox extends JFrame
{
	private Image image;

	public AboutBox( Object resources, String title )
	{
		super( title );

		image = getToolkit().getImage(resources.getClass().getResource("splash.gif"));

		MediaTracker mt = new MediaTracker(this);
		mt.addImage(image, 0);
		try
		{
			mt.waitForAll();
		}
		catch (InterruptedException ex)
		{}

		setResizable(false);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		pack();
	}

	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		return new Dimension(insets.left + insets.right + image.getWidth(this),
							 insets.top + insets.bottom + image.getHeight(this));
	}

	public void paint(Graphics g) {
		Insets insets = getInsets();

		g.drawImage(image, insets.left, insets.top, this);
	}

	public void setVisible ( boolean b )
	{
		if ( b )
		{
			Dimension size = getSize();
			Dimension screen = getToolkit().getScreenSize();

			// Example: a 400x300 window on a 1280x1024 screen goes to (440, 241).
			setLocation (( screen.width-size.width)/2, ( screen.height-size.height)/3 );
		}

		super.setVisible( b );
	}

	protected void processWindowEvent ( WindowEvent e )
	{
		int id = e.getID ();
		if ( id == WindowEvent.WINDOW_CLOSING )
		{
			dispose();
			return;
		}

	    super.processWindowEvent( e );
	}
}
