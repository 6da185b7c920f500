/*
 * A panel that edits a GradientTool's colormap flag and gradient type. setObject copies the tool's
 * values into the checkbox and the radio group, and stateChanged writes any later control change
 * back to the tool.
 */
package com.belrivio.ie;

import com.belrivio.app.SimpleRadioGroup;
import com.belrivio.app.SuperGridLayout;
import com.belrivio.image.FilterCustomizer;
import com.sun.java.swing.AbstractButton;
import com.sun.java.swing.BorderFactory;
import com.sun.java.swing.JCheckBox;
import com.sun.java.swing.JPanel;
import com.sun.java.swing.JRadioButton;
import com.sun.java.swing.event.ChangeEvent;
import com.sun.java.swing.event.ChangeListener;

public class GradientToolCustomizer extends FilterCustomizer implements ChangeListener {
	private GradientTool tool;
	private JCheckBox useColormap;
	private SimpleRadioGroup group;
	private JPanel buttonPanel;
	public GradientToolCustomizer() {
		super();
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		SuperGridLayout sgl;
		setLayout(sgl = new SuperGridLayout(0, 1));
		sgl.setColWeight(0, 1);
		add(useColormap = new JCheckBox("Use Colormap"));
		useColormap.addChangeListener(this);
		buttonPanel = new JPanel();
		buttonPanel.setLayout(sgl = new SuperGridLayout(0, 1));
		sgl.setAlignment(8);
		sgl.setFill(0);
		group = new SimpleRadioGroup();
		buttonPanel.setBorder(BorderFactory.createTitledBorder("Type"));
		addRadioButton("Linear");
		addRadioButton("Bilinear");
		addRadioButton("Radial");
		addRadioButton("Conical");
		addRadioButton("Conical Symmetric");
		add(buttonPanel);
	}
	/**
	 * Buttons join the group in the order added, and the group's value is used directly as the
	 * tool's type.
	 */
	private void addRadioButton(String name) {
		AbstractButton b = new JRadioButton(name);
		buttonPanel.add(b);
		group.add(b);
		b.addChangeListener(this);
	}
	public void setObject(Object obj) {
		tool = (GradientTool)obj;
		useColormap.setSelected(tool.getUseColormap());
		// tool is assigned first, so a change event from the checkbox here writes the same value
		// straight back to the tool.
		group.setValue(tool.getType());
	}
	/**
	 * Events before setObject are ignored; any event not from the checkbox is treated as a radio
	 * change and stores the group's current value.
	 */
	public void stateChanged(ChangeEvent e) {
		if (tool != null) {
			if (e.getSource() == useColormap)
				tool.setUseColormap(useColormap.isSelected());
			else
				tool.setType(group.getValue());
		}
	}
}
