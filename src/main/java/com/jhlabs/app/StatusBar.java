package com.jhlabs.app;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The strip at the bottom of the main frame that holds the status label.
 */
public class StatusBar extends JPanel {

	public StatusBar() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
	}
}
