package com.jhlabs.app;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * The window shown while the application starts. The application waits on this object until
 * run() has shown the window; run() keeps notifying until the window is disposed, so a notify
 * that comes before the application waits is never lost.
 */
public class SplashWindow extends JWindow implements Runnable {
	private boolean disposed = false;

	public SplashWindow(Application application, Frame owner, String imageName) {
		super(owner);
		URL url = imageName == null ? null : application.getClass().getResource(imageName);
		JLabel label = url == null ? new JLabel(application.getApplicationName()) : new JLabel(new ImageIcon(url));
		getContentPane().add(label, BorderLayout.CENTER);
		pack();
		Dimension screen = getToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
	}

	public void run() {
		try {
			setVisible(true);
		} catch (Exception e) {
		}
		while (true) {
			synchronized (this) {
				notifyAll();
				if (disposed)
					return;
				try {
					wait(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void dispose() {
		synchronized (this) {
			disposed = true;
			notifyAll();
		}
		super.dispose();
	}
}
