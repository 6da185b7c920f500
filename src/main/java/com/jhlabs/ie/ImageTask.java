package com.jhlabs.ie;

import java.util.Vector;

/**
 * ImageTask is a class for undoing edits to an image.  It saves the
 * document's layers and selections so they can be swapped back in.
 */
public class ImageTask extends DrawingTask
{
    private Vector layers;
    private Layer floatingLayer;
    private Layer floatingSelection;
    private Layer documentSelection;
    private Layer activeLayer;

    public ImageTask(ImageDocument doc)
    {
	super(doc);
    }

    public void doTask()
    {
	// The layer list is cloned so later edits to the document's own list do not alter this
	// snapshot; the Layer objects inside are shared, not copied.
	layers = (Vector)document.getLayers().clone();
        floatingLayer = document.floatingLayer;
        documentSelection = document.documentSelection;
        floatingSelection = document.floatingSelection;
        activeLayer = document.activeLayer;
    }

    /**
     * Swaps saved and current state rather than just restoring, so the same object holds the
     * opposite state afterwards and calling undo again reverses it.
     */
    public void undo()
    {
        // Begin a batch of updates
        document.startUpdate();

	// Swap the state of the Document
	Vector tempLayers = document.getLayers();
	document.setLayers(layers);
        document.updateAll();

	// Keeps the displaced list so the next call can swap it back.
	layers = tempLayers;

	Layer tempFloatingLayer = document.floatingLayer;
	document.floatingLayer = floatingLayer;
	floatingLayer = tempFloatingLayer;

        Layer tempFloatingSelection = document.floatingSelection;
        document.floatingSelection = floatingSelection;
        floatingSelection = tempFloatingSelection;

        Layer tempDocumentSelection = document.documentSelection;
        document.documentSelection = documentSelection;
        documentSelection = tempDocumentSelection;

	Layer tempActiveLayer = document.activeLayer;
	document.activeLayer = activeLayer;
	activeLayer = tempActiveLayer;

	// A memento restores pixel contents separately from the layer swap, and only the saved bounds
	// are repainted.
	if (memento != null)
        {
	    memento.restore();
	    document.update(saveBounds);
	}

        // Notify it now that changes are done
        document.endUpdate();
    }

    /**
     * Since undo swaps state both ways, a second undo is exactly a redo.
     */
    public void redo()
    {
	undo();
    }
}
