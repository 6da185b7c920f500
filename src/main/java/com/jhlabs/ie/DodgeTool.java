/*
 * Lightens the pixel under the brush by cutting each color channel's distance from 255 to 90
 * percent, keeping alpha.
 */
package com.jhlabs.ie;

public class DodgeTool extends PencilTool {

	public void applyBrush( int  x, int y ) {
		Pixmap image = view.getActivePixmap();
		int rgb = image.getRGB( x, y );
		rgb = doPixel( rgb );
		image.setRGB( x, y, rgb);
	}

	protected int doPixel( int rgb ) {
		// For example, a red of 100 is 155 below white; 155*0.9 truncates to 139, so the new red
		// is 255-139=116.
		return 	(rgb & 0xff000000) |
				(255 - Math.min((int)((255-((rgb>>16)&0xff)) * 0.9), 255) << 16) |
				(255 - Math.min((int)((255-((rgb>>8)&0xff)) * 0.9), 255) << 8) |
				(255 -Math.min((int)((255-(rgb&0xff)) * 0.9), 255));
	}

	public String getToolTipText() {
		return "Dodge Tool";
	}

	public String getHelpText() {
		return "";
	}
}
