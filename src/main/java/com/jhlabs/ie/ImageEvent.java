/*
 * Carries an image change notice to listeners: an id from the four constants (repaint, immediate
 * repaint, selection change, resize) and an optional rectangle, which is null from the
 * two-argument constructor.
 */
package com.jhlabs.ie;

import java.awt.Rectangle;
import java.util.EventObject;

public class ImageEvent extends EventObject {

    public final static int REPAINT = 0;
    public final static int REPAINT_NOW = 1;
    public final static int SELECTION_CHANGED = 2;
    public final static int RESIZE = 3;
    
    private int id;
    public Rectangle bounds;
    
    public ImageEvent(Object source, int id) {
        super(source);
        this.id = id;
        bounds = null;
    }

    public ImageEvent(Object source, int id, Rectangle bounds) {
        super(source);
        this.id = id;
        this.bounds = bounds;
        }

	public int getID() {
		return id;
	}
}
