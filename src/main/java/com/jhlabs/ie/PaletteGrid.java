/*
 * A clickable grid of colour swatches laid out 18 columns by 12 rows. It starts with a 216-colour
 * cube built from six levels per channel, and setPalette can replace it with an array of any
 * length. Cells past the palette's end are left blank. Pressing, dragging or releasing over a
 * filled cell selects it and fires a "color" property change with that colour, so listeners track
 * the pick.
 */
package com.jhlabs.ie;

import javax.swing.JComponent;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

class PaletteGrid extends JComponent {
  /**
   * Six levels per channel give 6×6×6 = 216 colours, which exactly fills the 18×12 cells.
   */
  private int         levels[] = { 0, 51, 102, 153, 204, 255 };
  private int         cols, rows;
  private int         selected;
  private int         gap = 4, margin = 2;
  private int         cellSize = 24;
  private Color       palette[];
  
  public PaletteGrid() {
    int i = 0;
    // The constructor overrides the field defaults for cellSize and gap.
    cols = 18; rows = 12;
    cellSize = 8;
    gap =0;
    palette = new Color[cols * rows];
    for (int r = 0; r < levels.length; r++) {
      for (int g = 0; g < levels.length; g++) {
        for (int b = 0; b < levels.length; b++) {
          // Blue varies fastest, then green, then red, so the first six cells run from black to
          // pure blue.
          palette[i++] = new Color(levels[r], levels[g], levels[b]);
        }
      }
    }
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }
  
  /**
   * The array is held as given, and the selection resets to the first cell.
   */
  public void setPalette(Color pal[]) {
    palette = pal;
    selected = 0;
    repaint();
  }
  public Color[] getPalette() { return palette; }
  public Color getColor()     { return palette[selected]; }
  
  public Color getColorAt(int row, int col) {
    // Columns outside 0..cols-1 give null, as do cells past the palette's end.
    int index = (row * cols) + col;
    if (col >= 0 && col < cols && index >= 0 && index < palette.length)
      return palette[index];
    else
      return null;
  }
  
  /**
   * With margin 2, cell size 8 and no gap, this gives 148 by 100 pixels.
   */
  public Dimension getPreferredSize() {
    return new Dimension((2 * margin) + (cols * (cellSize + gap)) - gap,
                         (2 * margin) + (rows * (cellSize + gap)) - gap);
  }
  
  public void paintComponent(Graphics g) {
    for (int row = 0; row < rows; row++) {
      int y = margin + (row * (cellSize + gap));
      for (int col = 0; col < cols; col++) {
        int x = margin + (col * (cellSize + gap));
        Color c = getColorAt(row, col);
        if (c != null) {
          g.setColor(c);
          g.fillRect(x, y, cellSize, cellSize);
          g.setColor(Color.black);
          // drawRect covers one pixel more than fillRect in each direction, so with no gap each
          // outline overlaps its neighbour's edge.
          g.drawRect(x, y, cellSize, cellSize);
        }
      }
    }
  }
  
  /**
   * Maps the pointer to a cell by integer division: x 21 and y 10 give column (21-2)/8 = 2 and row
   * (10-2)/8 = 1, which is index 20. Division truncates toward zero, so a point inside the left or
   * top margin still maps to cell 0.
   */
  protected void doMouseEvent(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    int row = (y - margin) / (cellSize + gap);
    int col = (x - margin) / (cellSize + gap);
    if (getColorAt(row, col) != null) {
      selected = (row * cols) + col;
      // No old value, so a click hands its colour on even when this swatch was picked last.
      firePropertyChange("color", null, getColor());
    }
  }
  
  protected void processMouseEvent(MouseEvent e) {
    switch (e.getID()) {
    case MouseEvent.MOUSE_PRESSED:
      doMouseEvent(e);
      // Motion events are turned on at the first press, so drags then reach
      // processMouseMotionEvent and keep picking cells.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      break;
    case MouseEvent.MOUSE_RELEASED:
      doMouseEvent(e);
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
      break;
    }
    super.processMouseEvent(e);
  }
  protected void processMouseMotionEvent(MouseEvent e) {
    switch (e.getID()) {
    case MouseEvent.MOUSE_DRAGGED:
      doMouseEvent(e);
      break;
    }
    super.processMouseMotionEvent(e);
  }
}
