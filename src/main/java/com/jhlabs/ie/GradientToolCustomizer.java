/*
 * Panel bound to a GradientTool through setObject: a "Use Colormap" checkbox and five radio
 * buttons in a SimpleRadioGroup show the tool's useColormap and type, and each change in them is
 * written back to the tool. setObject loads the tool's current values into the controls.
 */
package com.jhlabs.ie;

import com.jhlabs.app.SimpleRadioGroup;
import com.jhlabs.app.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GradientToolCustomizer extends FilterCustomizer implements ChangeListener {

	private GradientTool tool;
	private JCheckBox useColormap;
	private SimpleRadioGroup group;
	private JPanel buttonPanel;

	public GradientToolCustomizer() {
		setBorder( BorderFactory.createEmptyBorder(4, 4, 4, 4) );
		SuperGridLayout sgl;
		setLayout( sgl = new SuperGridLayout(0, 1) );
		sgl.setColWeight(0, 1);
		add( useColormap = new JCheckBox("Use Colormap") );
		useColormap.addChangeListener(this);

		buttonPanel = new JPanel();
		buttonPanel.setLayout( sgl = new SuperGridLayout(0, 1) );
		sgl.setAlignment( SuperGridLayout.WEST );
		sgl.setFill( SuperGridLayout.NONE );
		group = new SimpleRadioGroup();

		buttonPanel.setBorder( BorderFactory.createTitledBorder("Type") );
		addRadioButton( "Linear" );
		addRadioButton( "Bilinear" );
		addRadioButton( "Radial" );
		addRadioButton( "Conical" );
		addRadioButton( "Conical Symmetric" );

		add( buttonPanel );
	}

	/**
	 * Each button goes into the titled panel and the radio group, and reports its changes to
	 * stateChanged.
	 */
	private void addRadioButton( String text ) {
		AbstractButton b = new JRadioButton(text);
		buttonPanel.add( b );
		group.add( b );
		b.addChangeListener(this);
	}

	public void setObject(Object object) {
		tool = (GradientTool)object;
		useColormap.setSelected(tool.getUseColormap());
		group.setValue(tool.getType());
	}

	public void stateChanged(ChangeEvent e) {
		// Change events can arrive before setObject has bound a tool, and setObject's own
		// setSelected calls fire them too, so nothing is written while tool is null.
		if (tool != null) {
			// Any source other than the checkbox is one of the radio buttons, so the group's
			// current value becomes the tool's type.
			if (e.getSource() == useColormap)
				tool.setUseColormap(useColormap.isSelected());
			else
				tool.setType(group.getValue());
		}
	}

}
