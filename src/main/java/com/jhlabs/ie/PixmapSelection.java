/*
 * Wraps an array of pixmaps as clipboard contents offered under one custom flavor; asking for that
 * flavor returns the array, and any other flavor is refused with UnsupportedFlavorException.
 */
package com.jhlabs.ie;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class PixmapSelection implements Transferable, ClipboardOwner {
	public static DataFlavor pixmapFlavor = new DataFlavor( "image/x-iepixmap", "Pixmap" );
	private DataFlavor[] flavors = {pixmapFlavor};
	private Pixmap data[];

	public PixmapSelection(Pixmap[] data) {
		this.data = data;
	}

	synchronized public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals( pixmapFlavor );
	}

	synchronized public Object getTransferData(DataFlavor flavor)
										throws UnsupportedFlavorException, IOException {
		if(flavor.equals( pixmapFlavor )) {
			// The array given to the constructor is handed out itself, so the receiver shares the
			// same pixmap objects as the sender.
			return data;
		}
		else {
			throw new UnsupportedFlavorException( flavor );
		}
	}

	public void lostOwnership(Clipboard clip, Transferable contents) {
	}
}
