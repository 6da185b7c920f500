/*
 * Wraps an array of pixmaps for clipboard transfer under one custom flavor, image/x-iepixmap. Only
 * that flavor is reported or accepted: getTransferData returns the same array that was passed to
 * the constructor, and any other flavor throws UnsupportedFlavorException. Losing clipboard
 * ownership does nothing.
 */
package com.belrivio.ie;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A transferable object that deals with pasting pixmap selections.
 */
public class PixmapSelection implements Transferable, ClipboardOwner {

    public static DataFlavor pixmapFlavor = new DataFlavor("image/x-iepixmap", "Pixmap");

    private DataFlavor[] flavors = { pixmapFlavor };
    private Pixmap[] data;

    public PixmapSelection(Pixmap[] data) {
	this.data = data;
    }

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
	    return flavor.equals(pixmapFlavor);
	}

	public synchronized Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{
	    if (flavor.equals(pixmapFlavor)) {
		// Returns the stored array itself, so the receiver gets the same Pixmap objects the sender
		// placed on the clipboard.
		return data;
	    } else {
		throw new UnsupportedFlavorException(flavor);
	    }
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}


}
