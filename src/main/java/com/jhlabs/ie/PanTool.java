package com.jhlabs.ie;

import javax.swing.JViewport;

import java.awt.Component;
import java.awt.Point;

public class PanTool extends Tool {
  private JViewport viewport;
  private Point     pos;
  private Point     screenStart;
  
  public boolean doStartDrag() {
    viewport = null;
    // Uses the first JViewport found among the enclosing components; without one, dragging does
    // nothing.
    for (Component c = view.getParent(); c != null; c = c.getParent()) {
      if (c instanceof JViewport) {
        viewport = (JViewport)c;
        pos = viewport.getViewPosition();
        screenStart = event.getLocationOnScreen();
        break;
      }
    }
    return true;
  }
  
  public void doDrag(boolean first) {
    if (!first && viewport != null) {
      // The content moves with the pointer, so the view position moves the opposite way from the
      // drag; it is clamped at 0 on each axis but not at the far edges. The drag is measured on
      // the screen, since the view's own coordinates shift as it scrolls.
      Point screen = event.getLocationOnScreen();
      Point newPos = new Point(pos.x - screen.x + screenStart.x,
                               pos.y - screen.y + screenStart.y);
      newPos.x = Math.max(0, newPos.x);
      newPos.y = Math.max(0, newPos.y);
      viewport.setViewPosition(newPos);
    }
  }
  
  public String getToolTipText() {
    return "Panning Tool";
  }
}
