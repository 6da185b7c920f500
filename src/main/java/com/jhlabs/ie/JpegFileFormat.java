/*
 * Reads JPEG files through ImageIO and writes the document's pixmap with one JpegEncoder kept by
 * this format object, so options set in its dialog stay for later saves through it.
 */
package com.jhlabs.ie;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import unnamed.JpegEncoder;

/**
 * The JPEG file format. It writes through a JpegEncoder, at the quality its options dialog sets.
 */
public class JpegFileFormat extends FileFormat {
	private JpegEncoder encoder = new JpegEncoder();

	public JpegFileFormat() {
		super( "JPEG", new String[] { "image/jpeg" }, new String[] { ".jpg", ".jpeg" }, "JPEG" );
	}

	public ImageProducer readImage(File file, InputStream is) throws IOException {
		BufferedImage image = ImageIO.read( is );
		// ImageIO.read gives null when no installed reader takes the stream, and that becomes an
		// IOException here.
		if ( image == null )
			throw new IOException( "Not a JPEG file" );
		return image.getSource();
	}

	public void writeImage(File file, OutputStream os, ImageDocument document) throws IOException {
		encoder.encode( document.getPixmap(), os );
	}

	public boolean showOptionsDialog( Frame parent, ImageDocument document ) {
		JpegEncoderCustomizer customizer = new JpegEncoderCustomizer();
		customizer.setObject( encoder );
		// The dialog's answer goes back to the caller; false makes ImageFrame.saveDocument save
		// nothing.
		return new CustomizerDialog( parent, "JPEG Options", customizer ).showDialog();
	}
}
