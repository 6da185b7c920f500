package com.jhlabs.app;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A group of radio buttons whose value is the index of the selected button, in the order the
 * buttons were added, or -1 when none is selected.
 */
public class SimpleRadioGroup extends ButtonGroup {

	public void setValue(int value) {
		if (value >= 0 && value < buttons.size())
			((AbstractButton) buttons.elementAt(value)).setSelected(true);
		else
			clearSelection();
	}

	public int getValue() {
		int i = 0;
		for (Enumeration e = getElements(); e.hasMoreElements(); i++) {
			if (((AbstractButton) e.nextElement()).isSelected())
				return i;
		}
		return -1;
	}
}
