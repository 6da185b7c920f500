/*
 * Stand-in for the outside JPEG encoder (unnamed.JpegEncoder), which cannot be had here. It
 * hands the encoding on to the JDK's javax.imageio.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a JPEG at a quality from 1 to 100.
 */
public class JpegEncoder {
	private int quality = 75;

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = Math.max(1, Math.min(100, quality));
	}

	/**
	 * Encode an image, read through its ImageProducer, to a stream.
	 */
	public void encode(Image image, OutputStream out) throws IOException {
		PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			throw new IOException("Image fetch interrupted");
		}
		int width = pg.getWidth(), height = pg.getHeight();
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, width, height, (int[]) pg.getPixels(), 0, width);

		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} finally {
			ios.close();
			writer.dispose();
		}
	}
}
