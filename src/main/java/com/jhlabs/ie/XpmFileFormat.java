package com.jhlabs.ie;

import java.awt.Frame;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XPM file format. It reads, but does not write.
 */
public class XpmFileFormat extends FileFormat {

	public XpmFileFormat() {
		super( "XPM", "image/x-xpixmap", ".xpm", "XPM " );
	}

	public ImageProducer readImage(File file, InputStream is) throws IOException {
		return new XpmImageSource( is, null );
	}

	/**
	 * There are no options to ask for.
	 */
	public boolean showOptionsDialog( Frame parent, ImageDocument document ) {
		return true;
	}

	public void writeImage(File file, OutputStream os, ImageDocument document) throws IOException {
		throw new IOException( "This file format is not supported for writing" );
	}
}
