/*
 * Draws circles centred on the drag's start point, with a radius equal to the distance dragged.
 * While dragging, doDrag outlines the circle on the tool's graphics. On release, doEndDrag
 * converts both points with view.XTox and view.YToy, measures the radius in those coordinates, and
 * hands an OvalTask to view.doTask. Shift selects a filled circle. The task saves the circle's
 * bounding square, then plots the circle with an integer midpoint algorithm, either as outline
 * pixels or as horizontal spans.
 */
package com.jhlabs.ie;

import java.awt.Rectangle;

public class OvalTool extends ImageTool {
  private boolean fill;

  public OvalTool() { this(true); }
  public OvalTool(boolean fill) { this.fill = fill; }

  /**
   * The radius is the truncated distance from start to pointer. Start (10,10) with pointer (13,14)
   * gives radius 5 and an outline box at (5,5) of size 10 by 10.
   */
  public void doDrag(boolean first) {
    double dx = startX - currX;
    double dy = startY - currY;
    int radius = (int)Math.sqrt(dx * dx + dy * dy);
    graphics.drawOval(startX - radius, startY - radius, radius * 2, radius * 2);
  }
  
  /**
   * Whether the circle is filled comes from the Shift key on the release event, not from the fill
   * field.
   */
  public void doEndDrag() {
    int x1 = view.XTox(startX);
    int y1 = view.YToy(startY);
    int x2 = view.XTox(currX);
    int y2 = view.YToy(currY);
    double dx = x2 - x1;
    double dy = y2 - y1;
    int radius = (int)Math.sqrt(dx * dx + dy * dy);
    view.doTask(new OvalTask(this,
                             view.getDocument(),
                             x1, y1,
                             radius,
                             view.getPaintColor(event),
                             event.isShiftDown()));
  }
  
  public String getToolTipText() { return "Circle Tool"; }
  public String getHelpText() {
    return "Circle Tool: Meta key picks color, Shift key fills";
  }

  static class OvalTask extends DrawingTask {
    private OvalTool tool;
    private int      cx, cy, radius;
    private int      color;
    private boolean  fill;
    
    public OvalTask(OvalTool tool,
                    ImageDocument doc,
                    int cx, int cy, int radius,
                    int col, boolean fill) {
      super(doc);
      this.tool   = tool;
      this.cx     = cx;
      this.cy     = cy;
      this.radius = radius;
      this.color  = col;
      this.fill   = fill;
      // The floating selection is dropped when the task is built, before doTask starts its update.
      doc.dropFloatingSelection();
    }
    
    public void doTask() {
      Rectangle r;
      
      // Create undo record
      r = new Rectangle(cx - radius,
                        cy - radius,
                        (radius * 2) + 1,
                        (radius * 2) + 1);
      document.startUpdate();
      saveArea(r);
      
      // Draw circle
      drawCircle(cx, cy, radius, color, fill);
      
      // Cleanup
      document.update(r);
      document.endUpdate();
    }
    
    protected void setRGB(int x, int y, int color) {
      document.getActivePixmap().setRGB(x, y, color);
    }
    
    /**
     * Plots the eight mirror images of (x,y) around the centre. Points on an axis or on the
     * diagonal have only four distinct mirrors, and the origin has one, so those cases set each
     * pixel once.
     */
    private void circlePoints(int cx, int cy, int x, int y, int col) {
      if (x == 0) {
        setRGB(cx, cy + y, col);
        if (y != 0) {
          setRGB(cx, cy - y, col);
          setRGB(cx + y, cy, col);
          setRGB(cx - y, cy, col);
        }
      } else if (y == 0) {
        setRGB(cx + x, cy, col);
        setRGB(cx - x, cy, col);
        setRGB(cx, cy + x, col);
        setRGB(cx, cy - x, col);
      } else if (x == y) {
        setRGB(cx + x, cy + y, col);
        setRGB(cx - x, cy + y, col);
        setRGB(cx + x, cy - y, col);
        setRGB(cx - x, cy - y, col);
      } else {
        setRGB(cx + x, cy + y, col);
        setRGB(cx - x, cy + y, col);
        setRGB(cx + x, cy - y, col);
        setRGB(cx - x, cy - y, col);
        setRGB(cx + y, cy + x, col);
        setRGB(cx - y, cy + x, col);
        setRGB(cx + y, cy - x, col);
        setRGB(cx - y, cy - x, col);
      }
    }
    
    /**
     * Fills the rows at cy±y and cy±x. Each check skips a row that would repeat one already drawn:
     * y 0 makes cy+y equal cy-y, x equal to y gives the same pair twice, and x 0 makes cy+x equal
     * cy-x.
     */
    private void fillCirclePoints(int cx, int cy, int x, int y, int color) {    
      horizontalLine(cx - x, cx + x, cy + y, color);      
      if (y != 0)
	horizontalLine(cx - x, cx + x, cy - y, color);
      if (x != y)
	horizontalLine(cx - y, cx + y, cy + x, color);
      if (x != 0)
	horizontalLine(cx - y, cx + y, cy - x, color);
    }

    /**
     * Inclusive of both ends; nothing is drawn when x1 exceeds x2.
     */
    private void horizontalLine(int x1, int x2, int y, int color) {
      while (x1 <= x2)
	setRGB(x1++, y, color);
    }

    /**
     * Walks one octant from (radius,0) until x no longer exceeds y. d is the midpoint decision
     * value, and deltaE and deltaSE are its increments, which themselves grow by 2 or 4 each step.
     * For radius 3 the points plotted are (3,0), (3,1), (2,2). A point that is the swap of the
     * previous one is skipped, because its mirror set is the same pixels.
     */
    private void drawCircle(int cx, int cy, int radius, int color,
                            boolean fill) {
      int x, y, d, deltaE, deltaSE, oldX, oldY;
      
      x  = radius;
      y  = 0;
      d  = 1 - radius;
      deltaE = 3;
      deltaSE = 5 - 2 * radius;
      
      if (fill) {
        fillCirclePoints(cx, cy, x, y, color);
      } else {
        circlePoints(cx, cy, x, y, color);
      }
      oldX = x;
      oldY = y;
      while (x > y) {
        if (d < 0) {
          d += deltaE;
          deltaSE += 2;
        } else {
          d += deltaSE;
          deltaSE += 4;
          x--;
        }
        deltaE += 2;
        y++;
        if (x != oldY || y != oldX) {
          if (fill) {
            fillCirclePoints(cx, cy, x, y, color);
          } else {
            circlePoints(cx, cy, x, y, color);
          }
        }
        oldX = x;
        oldY = y;
      }
    }
  }
}
