/*
 * Copies a rectangle of a pixmap when it is constructed; restore draws that copy back at the same
 * place using pixel operation 16.
 */
package com.belrivio.ie;

public class PixmapMemento implements Memento {
	
    private Pixmap pixmap;
    private Pixmap savedBit;
    private int x, y, w, h;
	
    public PixmapMemento(Pixmap pixmap, int x, int y, int w, int h) {
	this.pixmap = pixmap;
	savedBit = new Pixmap(pixmap, x, y, w, h);
	this.x = x;
	this.y = y;
	this.w = w;
	this.h = h;
    }
	
    public void restore() {
	pixmap.drawPixmap(savedBit, null, x, y, 0, 0, 0, 0, w, h, 16);
    }
}
