/*
 * Draws each texture list entry as its icon labelled "Texture: " plus the icon's description,
 * white on dark blue when selected and black on white otherwise.
 */
package com.jhlabs.ie;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

class TextureCellRenderer extends DefaultListCellRenderer {
	private Color highlightColor = new Color(0, 0, 128);

	public TextureCellRenderer() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
		// Every list value must be an ImageIcon, or this cast fails.
		ImageIcon icon = (ImageIcon)value;
		setText("Texture: " + icon.getDescription());
		setIcon(icon);
		if(isSelected) {
			setBackground(highlightColor);
			setForeground(Color.white);
		}
		else {
			setBackground(Color.white);
			setForeground(Color.black);
		}
		return this;
	}
}
