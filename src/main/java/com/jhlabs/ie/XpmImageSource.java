/*
 * Decodes an XPM stream once, in the constructor, and then serves the result as an AWT
 * ImageProducer by forwarding each consumer call to a MemoryImageSource. If no name table is
 * given, it uses a default table parsed from the xcolors.rgb resource; that table is loaded the
 * first time it is needed and then shared by later instances.
 */
package com.jhlabs.ie;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class XpmImageSource implements ImageProducer {
	private MemoryImageSource imageSource;
	private static Hashtable defaultTable = null;

	public XpmImageSource(InputStream is, Hashtable rgbtable) throws IOException {
		if(rgbtable == null && defaultTable == null) {
			RGBTableParser parser =
			  new RGBTableParser(
			    new BufferedReader(
			      new InputStreamReader(
			        this.getClass().getResourceAsStream("xcolors.rgb"))));
			rgbtable = defaultTable = parser.parse();
		}
		if(rgbtable == null) {
			rgbtable = defaultTable;
		}

		XpmDecoder parser = new XpmDecoder(is, rgbtable);
		parser.parse();

		// The scan stride equals width because the pixels are packed row by row with no padding.
		imageSource = new MemoryImageSource(parser.width, parser.height,
		  parser.getIndexColorModel(), parser.pixels, 0, parser.width);
	}

	public void addConsumer(ImageConsumer ic) {
		imageSource.addConsumer(ic);
	}
	
	public boolean isConsumer(ImageConsumer ic) {
		return imageSource.isConsumer(ic);
	}
	
	public void removeConsumer(ImageConsumer ic) {
		imageSource.removeConsumer(ic);
	}
	
	public void startProduction(ImageConsumer ic) {
		imageSource.startProduction(ic);
	}
	
	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		imageSource.requestTopDownLeftRightResend(ic);
	}
}
