/*
 * Renders each list entry, which is cast to ImageIcon, as its icon with the label "Texture: " plus
 * the icon's description. Selected rows use a dark blue (0,0,128) background with white text, and
 * other rows use white with black text.
 */
package com.belrivio.ie;

import com.sun.java.swing.DefaultListCellRenderer;
import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JList;

import java.awt.Color;
import java.awt.Component;

class TextureCellRenderer extends DefaultListCellRenderer {
	private Color highlightColor = new Color(0, 0, 128);

	public TextureCellRenderer() {
		// Opaque, so the background colors set below are actually painted.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		ImageIcon icon = (ImageIcon)value;
		setText("Texture: " + icon.getDescription());
		setIcon(icon);
		if (isSelected) {
			setBackground(highlightColor);
			setForeground(Color.white);
		} else {
			setBackground(Color.white);
			setForeground(Color.black);
		}
		// The same component is reconfigured and returned for every cell.
		return this;
	}
}
