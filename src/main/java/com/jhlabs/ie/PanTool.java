package com.jhlabs.ie;

import javax.swing.JViewport;

import java.awt.Component;
import java.awt.Point;

public class PanTool extends Tool {
  private JViewport viewport;
  private Point     pos;
  
  public boolean doStartDrag() {
    viewport = null;
    // Uses the first JViewport found among the enclosing components; without one, dragging does
    // nothing.
    for (Component c = view.getParent(); c != null; c = c.getParent()) {
      if (c instanceof JViewport) {
        viewport = (JViewport)c;
        pos = viewport.getViewPosition();
        break;
      }
    }
    return true;
  }
  
  public void doDrag(boolean first) {
    if (!first && viewport != null) {
      // The content moves with the pointer, so the view position moves the opposite way from the
      // drag; it is clamped at 0 on each axis but not at the far edges.
      Point newPos = new Point(pos.x - currX + startX,
                               pos.y - currY + startY);
      newPos.x = Math.max(0, newPos.x);
      newPos.y = Math.max(0, newPos.y);
      viewport.setViewPosition(newPos);
    }
  }
  
  public String getToolTipText() {
    return "Panning Tool";
  }
}
