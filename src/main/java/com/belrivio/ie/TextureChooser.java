/*
 * A panel that lists 20 texture icons in a scrolling JList drawn by TextureCellRenderer. The icons
 * are loaded from the relative paths textures/Tex#1000.gif through textures/Tex#1019.gif.
 * getTexture returns the Image of the selected icon. Selection changes are listened for but
 * ignored.
 */
package com.belrivio.ie;

import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JList;
import com.sun.java.swing.JPanel;
import com.sun.java.swing.JScrollPane;
import com.sun.java.swing.event.ListSelectionEvent;
import com.sun.java.swing.event.ListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

public class TextureChooser extends JPanel implements ListSelectionListener {

    private JList list;
    private JScrollPane scrollPane;
    private ImageApplication application;
    private Vector icons;

    public TextureChooser(ImageApplication application) {
	this.application = application;
	setLayout(new BorderLayout());
	icons = new Vector();
	// The loop covers 1000 to 1019 inclusive, which gives 20 icons. ImageIcon(String) uses the
	// file path as the description that the renderer shows.
	for (int i = 1000; i <= 1019; ++i) {
	    icons.addElement(new ImageIcon("textures/Tex#" + i + ".gif"));
	}
	list = new JList(icons);
	scrollPane = new JScrollPane(list);
	add(scrollPane, "Center");
	list.setCellRenderer(new TextureCellRenderer());
	list.setBackground(Color.white);
	list.getSelectionModel().addListSelectionListener(this);
	// Keeps the preferred width and fixes the height at 200.
	setSize(getPreferredSize().width, 200);
    }

    public void valueChanged(ListSelectionEvent event) {
    }

    public Image getTexture() {
	int i = list.getSelectedIndex();
	// Expects a row to be selected, since the selected index goes straight into elementAt.
	return ((ImageIcon)icons.elementAt(i)).getImage();
    }
}
