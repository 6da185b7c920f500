/*
 * Panel that edits a FillTool's tolerance with a 0 to 255 slider. setObject binds the tool and
 * loads its tolerance, and each slider change writes the value back to the tool.
 */
package com.jhlabs.ie;

import com.jhlabs.app.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillToolCustomizer extends FilterCustomizer implements ChangeListener {
	private FillTool tool;
	private JSlider tolerance;
	
	public FillToolCustomizer() {
		setBorder( BorderFactory	 .createEmptyBorder( 4, 4, 4, 4 ));
		SuperGridLayout grid;
		setLayout( grid = new SuperGridLayout( 2, 1) );
		grid.setColWeight( 0, 1 );

		add( new JLabel("Tolerance: ") );
		// The arguments are orientation, minimum 0, maximum 255 and initial value 1.
		add( tolerance = new JSlider( JSlider.HORIZONTAL, 0, 255, 1 ));
		tolerance.setPaintTicks( true );
		tolerance.setMajorTickSpacing( 255 );
		tolerance.setMinorTickSpacing( 16 );
		tolerance.setPaintLabels( true );

		tolerance.addChangeListener( this );
	}
	
	public void setObject( Object object ){
		tool = (FillTool)object;
		// When the value changes, this fires stateChanged, which writes the same value back to the
		// tool because the tool is already bound.
		tolerance.setValue( tool.getTolerance() );
	}

	public void stateChanged(ChangeEvent e) {
		// Slider changes before setObject are ignored.
		if ( tool != null )
			tool.setTolerance( tolerance.getValue() );
	}
}
