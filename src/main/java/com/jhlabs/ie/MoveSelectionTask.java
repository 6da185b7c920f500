/*
 * An undoable task that shifts the floating selection by a fixed offset. Undo applies the negated
 * offset and redo reapplies it. The floating layer and the selection layer move together, so they
 * stay aligned.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Task;

public class MoveSelectionTask extends Task {
  private ImageDocument document;
  private int dx, dy;
  private boolean wasFloating;
  private boolean move;

  public MoveSelectionTask(ImageDocument document, int dx, int dy, boolean move) {
    this.document = document;
    this.dx = dx;
    this.dy = dy;
    this.move = move;
    // Records whether a floating selection already existed. If none did, the selection is floated
    // here at construction, before doTask runs, and undo and redo later drop and re-float it.
    wasFloating = document.hasFloatingSelection();
    if (!wasFloating)
      document.floatSelection(move);
  }
  
  /**
   * Does nothing when there is no floating layer. update runs before and after the move, so both
   * the old area and the new area are refreshed inside one update.
   */
  private void moveSelection(int x, int y) {
    Layer floatingLayer = document.getFloatingLayer();
    Layer selectionLayer = document.getSelectionLayer();
    if (floatingLayer != null) {
      document.startUpdate();
      document.update(floatingLayer);
      floatingLayer.setX(floatingLayer.getX() + x);
      floatingLayer.setY(floatingLayer.getY() + y);
      selectionLayer.setX(selectionLayer.getX() + x);
      selectionLayer.setY(selectionLayer.getY() + y);
      document.update(floatingLayer);
      document.endUpdate();
    }
  }
  
  public void doTask() { moveSelection(dx, dy); }
  public void undo() {
    moveSelection(-dx, -dy);
    // Drops the floating selection after moving it back, so a selection this task floated is not
    // left floating.
    if (!wasFloating)
      document.dropFloatingSelection();
  }
  public void redo() {
    if (!wasFloating)
      document.floatSelection(move);
    moveSelection(dx, dy);
  }
  public String getPresentationName() { return "Move"; }
}
