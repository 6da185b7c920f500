/*
 * Paints single pixels on the active layer along the drag. On start, a DrawingTask saves the whole
 * active layer's bounds and is passed to view.doTask before any pixel changes. Each point in the
 * layer is then painted and grows a running bounds rectangle. On release, the document is
 * refreshed over that rectangle.
 */
package com.jhlabs.ie;

import java.awt.Rectangle;

public class PencilTool extends ImageTool {
  private Rectangle bounds;
  
  public boolean doStartDrag() {
    ImageDocument doc = view.getDocument();
    DrawingTask task = new DrawingTask(doc);
    task.saveArea(doc.getActiveLayer().getBounds());
    view.doTask(task);
    doApplyBrush(currX, currY);
    return true;
  }
  
  public void doDrag(boolean first) {
    if (!first)
      doApplyBrush(currX, currY);
  }
  
  public void doEndDrag() {
    if (bounds != null) {
      ImageDocument doc = view.getDocument();
      // Rectangle.add on points leaves the far edge exclusive, so points (3,4) and (7,6) give
      // width 4 and height 2. Adding one each makes the area 5 by 3 and covers the last pixel.
      bounds.width++;
      bounds.height++;
      doc.startUpdate();
      doc.update(bounds);
      doc.endUpdate();
      bounds = null;
    }
  }
  
  public void doApplyBrush(int x, int y) {
    ImageDocument doc = view.getDocument();
    Layer layer = doc.getActiveLayer();
    int   lx    = view.XTox(x);
    int   ly    = view.YToy(y);
    
    // Points outside the active layer's bounds are ignored, so they neither paint nor widen the
    // refresh area.
    if (layer.getBounds().contains(lx, ly)) {
      applyBrush(lx, ly);
      view.updatePixel(lx, ly);
      if (bounds == null) {
        bounds = new Rectangle(lx, ly, 0, 0);
      } else {
        bounds.add(lx, ly);
      }
    }
  }
  
  public void applyBrush(int x, int y) {
    view.getActivePixmap().setRGB(x, y, view.getPaintColor(event));
  }
  
  public String getToolTipText() {
    return "Pencil Tool";
  }
}
