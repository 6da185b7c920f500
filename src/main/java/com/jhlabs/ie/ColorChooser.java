/*
 * Keeps two ColorCanvas views in step. The north one picks saturation and brightness for one hue,
 * and the centre one picks hue and brightness at full saturation. A change in either resets the
 * other from it. The north canvas's colour then becomes the current colour and is fired as the
 * "color" property.
 */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;

public class ColorChooser extends JComponent  {
	public ColorChooser(Color startColor) {
		setLayout(new BorderLayout());
		add(satCanvas = new ColorCanvas(this, false), BorderLayout.NORTH);
		add(hueCanvas = new ColorCanvas(this, true), BorderLayout.CENTER);
	}

	public void setColor(Color c) {
		setThisColor(c);
		satCanvas.setColor(c);
		hueCanvas.setColor(c);
	}

	public void setThisColor(Color c) {
		color = c;
		// No old value, so the colour is handed on even when it was chosen here last.
		firePropertyChange("color", null, getColor());
	}

	public Color getColor() {
		return color;
	}

	public void colorChanged(ColorCanvas g) {
		if (g == hueCanvas) {
			satCanvas.setColor(hueCanvas.getColor());
			setThisColor(satCanvas.getColor());
		} else if (g == satCanvas) {
			hueCanvas.setColor(satCanvas.getColor());
			setThisColor(satCanvas.getColor());
		}
	}

	private ColorCanvas hueCanvas;
	private ColorCanvas satCanvas;
	private Color color;

}
