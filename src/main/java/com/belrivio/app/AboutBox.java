package com.belrivio.app;

import com.sun.java.swing.JFrame;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.WindowEvent;

/**
 * Show the about box dialog
 */
class AboutBox extends JFrame {
    /**
     * image to be shown
     */
    private Image image;

    /**
     * constructor
     *
     * @param caller object whose class locates the splash image
     * @param name   title of the frame
     */
    public AboutBox(Object caller, String name) {
        super(name);

        // The image is looked up relative to the caller's class, so splash.gif must sit in that
        // class's package.
        image = getToolkit().getImage(caller.getClass().getResource("splash.gif"));

        // The image must be fully loaded before pack(), or getPreferredSize would see a width and
        // height of -1.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
        }

        setResizable(false);

        // Window events are enabled here so that processWindowEvent receives the close request
        // without a listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        //Finish setting up the frame.
        pack();
    }

    /**
     * Return preferred size for image
     */
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        return new Dimension(insets.left
                + insets.right
                + image.getWidth(this),
                insets.top
                + insets.bottom
                + image.getHeight(this));
    }

    /**
     * Paint the image
     *
     * @param g graphics context
     */
    public void paint(Graphics g) {
        Insets insets = getInsets();
        g.drawImage(image, insets.left, insets.top, this);
    }

    /**
     * Display this
     *
     * @param b display flag
     */
    public void setVisible(boolean b) {
        //Center this horizontally, a third of the way down the screen.
        if (b) {
            Dimension size = getSize();
            Dimension screenSize = getToolkit().getScreenSize();
            // For a 300x200 frame on a 1024x768 screen this places it at (362, 189).
            setLocation((screenSize.width - size.width) / 2,
                    (screenSize.height - size.height) / 3);
        }
        super.setVisible(b);
    }

    /**
     * Close the window if the user had asked
     *
     * @param e window event to process
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // The frame is disposed on close, so it cannot be shown again after the user closes
            // it.
            dispose();
            return;
        }
        super.processWindowEvent(e);
    }
}
