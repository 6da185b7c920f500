/*
 * Draws straight lines on the image. While the pointer is dragged, doDrag sketches the line on the
 * tool's graphics from the drag start to the pointer. On release, doEndDrag passes both end points
 * through view.XTox and view.YToy and hands a LineTask to view.doTask. The task fixes its end
 * points and colour when it is built. Its doTask starts an update, drops any floating selection,
 * saves the line's bounding area, then sets pixels on the active pixmap with an integer line walk.
 */
package com.jhlabs.ie;

import java.awt.Rectangle;

public class LineTool extends ImageTool {
  public void doDrag(boolean first) {
    graphics.drawLine(startX, startY, currX, currY);
  }
  public void doEndDrag() {
    view.doTask(new LineTask(this,
                             view.getDocument(),
                             view.XTox(startX),
                             view.YToy(startY),
                             view.XTox(currX),
                             view.YToy(currY),
                             view.getPaintColor(event)));
  }
  public String getToolTipText() { return "Line Tool"; }
  public String getHelpText() { return "Line Tool: Meta key picks color"; }
  
  static class LineTask extends DrawingTask {
    private LineTool tool;
    private int      x1, y1, x2, y2;
    private int      color;
    
    public LineTask(LineTool tool,
                    ImageDocument doc,
                    int x1, int y1, int x2, int y2,
                    int col) {
      super(doc);
      this.tool  = tool;
      this.x1    = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
      this.color = col;
    }
    
    public void doTask() {
      Rectangle r;
      
      // Create undo record
      r = new Rectangle(Math.min(x1, x2),
                        Math.min(y1, y2),
                        Math.abs(x2 - x1) + 1,
                        Math.abs(y2 - y1) + 1);
      document.startUpdate();
      document.dropFloatingSelection();
      // saveArea runs before drawLine, so it sees the pixels as they were before the line was
      // drawn.
      saveArea(r);
      
      // Draw line
      drawLine(x1, y1, x2, y2, true, color);
      
      // Cleanup
      document.update(r);
      document.endUpdate();
    }
    
    protected void setRGB(int x, int y, int color) {
      document.getActivePixmap().setRGB(x, y, color);
    }
    
    /**
     * Steps one pixel at a time along the longer axis and uses err to decide when to step the
     * shorter axis too, with only integer adds. Tracing (0,0) to (4,2): dx is 4, dy is 2 and err
     * starts at 0, so the pixels set are (0,0), (1,0), (2,1), (3,1) and (4,2).
     */
    protected void drawLine(int x1, int y1, int x2, int y2,
                            boolean draw, int color) {
      int dx, dy, sx, sy, x, y, err, incE, incNE;
      
      // Compute direction of canvas raster
      if (x2 < x1) sx = -1; else sx = 1;
      if (y2 < y1) sy = -1; else sy = 1;
      dx = Math.abs(x2 - x1);
      dy = Math.abs(y2 - y1);
      
      // Plot first pixel
      x = x1;
      y = y1;
      if (draw) setRGB(x, y, color);
      
      // Equal dx and dy take the second branch. Identical end points set only the first pixel,
      // because y already equals y2.
      if (Math.abs(dx) > Math.abs(dy)) {
        // Slope < 1
        err = 2 * dy - dx;
        incE = 2 * dy;
        incNE = 2 * (dy - dx);
        while (x != x2) {
          if (err <= 0) {
            err += incE;
          } else {
            err += incNE;
            y += sy;
          }
          x += sx;
          setRGB(x, y, color);
        }
      } else {
        // Slope > 1
        err = 2 * dx - dy;
        incE = 2 * dx;
        incNE = 2 * (dx - dy);
        while (y != y2) {
          if (err <= 0) {
            err += incE;
          } else {
            err += incNE;
            x += sx;
          }
          y += sy;
          setRGB(x, y, color);
        }
      }
    }
  }
}
