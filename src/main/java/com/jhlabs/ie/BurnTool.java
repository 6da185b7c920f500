/*
 * Overrides DodgeTool's per-pixel step to darken instead: each channel is scaled to 90% and alpha
 * is kept, so red 200 becomes 180.
 */
package com.jhlabs.ie;

public class BurnTool extends DodgeTool {


	protected int doPixel( int rgb ) {
		int r = (int) ( ( ( rgb >> 16 ) & 0xff ) * 0.9 );
		int g = (int) ( ( ( rgb >> 8 ) & 0xff ) * 0.9 );
		int b = (int) ( ( rgb & 0xff ) * 0.9 );

		r = Math.max( r, 0 );
		g = Math.max( g, 0 );
		b = Math.max( b, 0 );

		return rgb & 0xff000000 | r << 16 | g << 8 | b;
	}

	public String getToolTipText() {
		return "Burn Tool";
	}

}
