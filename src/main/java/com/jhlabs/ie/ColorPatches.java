/*
 * Draws the application's foreground and background colours as two overlapping 32-pixel squares,
 * with the foreground offset by 16, a black-and-white reset icon at the lower left and a swap
 * arrow at the upper right. A mouse press is hit-tested against these regions to flip a colour
 * between opaque and transparent, swap the two colours, or reset them. The result is written back
 * through the application's setters. Tooltips use the same regions to describe what a press would
 * do, and a "color" property change triggers a repaint.
 */
package com.jhlabs.ie;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

class ColorPatches extends JComponent implements PropertyChangeListener {

	public ColorPatches(ImageApplication imageApplication) {
		app = imageApplication;

		ToolTipManager.sharedInstance().registerComponent(this);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public Dimension getPreferredSize() {
		return new Dimension(48, 48);
	}

	public void paint(Graphics g) {
		if ((app.fgColor & 0xff000000) == 0) {
			g.setColor(Color.gray);
			g.fillRect(fgOffset, fgOffset, cellSize, cellSize);
		}
		paintColorCell(g, 0, 0, app.bgColor);
		paintColorCell(g, fgOffset, fgOffset, app.fgColor);
		paintBlackAndWhite(g);
		paintSwap(g);
	}

	protected void paintColorCell(Graphics g, int x, int y, int color) {
		// Zero alpha marks a transparent colour; any nonzero alpha gets a fully opaque fill, since
		// new Color(int) ignores the alpha byte.
		if ((color & 0xff000000) == 0)
			ImageView.paintBackground(this, g, x, y, cellSize, cellSize);
		else {
			g.setColor(new Color(color));
			g.fillRect(x, y, cellSize, cellSize);
		}
		g.setColor(Color.black);
		g.drawRect(x, y, cellSize-1, cellSize-1);
	}

	protected void paintBlackAndWhite(Graphics g) {
		int x = 0;
		// The icon sits below the background cell at y=39, inside the 48-pixel height.
		int y = fgOffset+cellSize-9;
		g.setColor(Color.white);
		g.fillRect(x, y, 4, 4);
		g.setColor(Color.black);
		g.drawRect(x, y, 5, 5);
		g.fillRect(x+3, y+3, 6, 6);
	}

	protected void paintSwap(Graphics g) {
		int x = fgOffset+cellSize-8;
		g.drawLine(x, 3, x, 0);
		g.drawLine(x, 0, x+3, 0);
		g.drawLine(x+3, 6, x+6, 6);
		g.drawLine(x+6, 6, x+6, 3);
		g.drawLine(x, 0, x+6, 6);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			int x = e.getX();
			int y = e.getY();
			int fgColor = app.fgColor;
			int bgColor = app.bgColor;
			// This is the part left of or above the foreground cell that it does not cover, e.g.
			// (20,5) or (5,40).
			if (x < cellSize && (x < fgOffset || y < fgOffset)) {
				// Above y=32 is the background cell, whose alpha byte is flipped so one press
				// makes it transparent and the next opaque again; below it, e.g. y=40, is the
				// black-and-white icon.
				if (y <= cellSize)
					bgColor ^= 0xff000000;
				else {
					// Resets to an opaque black foreground and an opaque white background.
					fgColor = 0xff000000;
					bgColor = 0xffffffff;
				}
			} else {
				// Everything else: from y=16 down is the foreground cell, and above it is the swap
				// arrow, e.g. a press at (40,3).
				if (y >= fgOffset)
					fgColor ^= 0xff000000;
				else {
					int rgb = fgColor;
					fgColor = bgColor;
					bgColor = rgb;
				}
			}
			// Both colours are set back on every press, even when only one changed.
			app.setFgColor(fgColor);
			app.setBgColor(bgColor);
		}

		super.processMouseEvent(e);
	}

	private String colorString(int rgb) {
		return "A=" + ((rgb>>24)&0xff) + " R=" + ((rgb>>16)&0xff) + " G=" + ((rgb>>8)&0xff) + " B=" + (rgb&0xff);
	}

	public String getToolTipText(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Uses the same regions as processMouseEvent, so the tip names what a press there would
		// do.
		if (x < cellSize && (x < fgOffset || y < fgOffset))
		{
			if (y <= cellSize)
				return "Background color: " + colorString(app.getBgColor());
			else
				return "Set colors to black and white";
		}

		if (y >= fgOffset)
			return "Foreground color: " + colorString(app.getFgColor());
		else
			return "Exchange colors";
	}

	public void propertyChange(PropertyChangeEvent e) {
		if ("color".equals(e.getPropertyName()))
			repaint();
	}

	public float getAlignmentX() {
		return 0.5f;
	}

	public float getAlignmentY() {
		return 0.5f;
	}

	private int cellSize = 32, fgOffset = 16;
	private ImageApplication app;
}
