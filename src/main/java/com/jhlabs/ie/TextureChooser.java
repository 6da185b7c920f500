/*
 * Shows a scrollable list of twenty texture images loaded from the textures folder, and getTexture
 * returns the image of the selected entry, or null when nothing is selected.
 */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TextureChooser extends JPanel implements ListSelectionListener {
	private JList list;
	private JScrollPane scrollPane;
	private ImageApplication application;
	private Vector icons;

	public TextureChooser(ImageApplication application) {
		this.application = application;
		setLayout(new BorderLayout());

		icons = new Vector();
		// Loads Tex#1000.gif through Tex#1019.gif by file name, resolved against the working
		// directory; the list order matches these numbers.
		for(int i = 1000; i <= 1019; i++) {
			icons.addElement(new ImageIcon("textures/Tex#" + i + ".gif"));
		}
		list = new JList(icons);
		scrollPane = new JScrollPane(list);
		add(scrollPane, BorderLayout.CENTER);

		list.setCellRenderer(new TextureCellRenderer());
		list.setBackground(Color.white);
		list.getSelectionModel().addListSelectionListener(this);

		// Only the height is fixed at 200; the width follows the panel's preferred width.
		setSize( getPreferredSize().width, 200 );
	}

	public void valueChanged(ListSelectionEvent e) {
	}

	public Image getTexture() {
		// With nothing selected there is no texture.
		int i = list.getSelectedIndex();
		if (i == -1)
			return null;
		return (((ImageIcon)icons.elementAt(i)).getImage());
	}
}
