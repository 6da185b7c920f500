/*
 * Saves a copy of a rectangle of a pixmap when created, and restore writes that copy back over the
 * same place.
 */
package com.jhlabs.ie;

public class PixmapMemento implements Memento {
	private Pixmap pixmap;
	private Pixmap savedBit;
	private int x, y, w, h;

	public PixmapMemento(Pixmap pixmap, int x, int y, int w, int h) {
		this.pixmap = pixmap;
		savedBit = new Pixmap( pixmap, x, y, w, h );
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public void restore() {
		pixmap.drawPixmap( savedBit, null, x, y, 0, 0, 0, 0, w, h, 16 );
	}
}
