/*
 * Event delivered to ImageListener.imageChanged. It gives the kind of change as one of the int
 * constants and, when built with three arguments, the affected rectangle; otherwise bounds is
 * null.
 */
package com.belrivio.ie;

import java.awt.Rectangle;
import java.util.EventObject;

public class ImageEvent extends EventObject {

  public static final int REPAINT = 0;
  public static final int REPAINT_NOW = 1;
  public static final int SELECTION_CHANGED = 2;
  public static final int RESIZE = 3;

  private int id;
  public Rectangle bounds;

  public ImageEvent(Object source, int id) {
    super(source);
    this.id = id;
    this.bounds = null;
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
