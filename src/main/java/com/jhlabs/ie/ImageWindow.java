package com.jhlabs.ie;

import com.jhlabs.app.DocumentWindow;
import javax.swing.JScrollPane;

import java.awt.BorderLayout;

/**
 * ImageWindow is a window for displaying a Image in an internal frame.
 * ImageWindow creates a scrolling ImageView as the content of the window.
 */
public class ImageWindow extends DocumentWindow
{
    private ImageView view;

    /**
     * ImageWindow constructor.
     * @param image the Image to view in this window.
     * @param frame the parent frame that controls this window.
     */
    public ImageWindow(ImageDocument image, ImageFrame frame)
    {
	super(image, frame);

	// The view is placed in a scroll pane because it is sized to the image at the current scale,
	// which can exceed the window.
	view = new ImageView(frame, image);
	JScrollPane scrollPane = new JScrollPane(view);
	getContentPane().add(scrollPane, BorderLayout.CENTER);

	// Sets a fixed initial window size; the image may be larger and is reached by scrolling.
	this.setSize(450, 400);
	enableCommands();
	// Focus goes to the view so key input reaches it without an initial click.
	view.requestFocus();
    }

    /**
     * Return the image view for this window.
     */
    public ImageView getImageView()
    {
        return view;
    }
}
