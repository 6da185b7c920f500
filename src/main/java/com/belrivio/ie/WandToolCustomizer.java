/*
 * WandToolCustomizer is a panel holding a labeled slider for a WandTool's tolerance. setObject
 * binds the tool and loads its current tolerance into the slider. Each later slider change is
 * written back to the bound tool through stateChanged.
 */
package com.belrivio.ie;

import com.belrivio.app.SuperGridLayout;
import com.belrivio.image.FilterCustomizer;
import com.sun.java.swing.BorderFactory;
import com.sun.java.swing.JLabel;
import com.sun.java.swing.JSlider;
import com.sun.java.swing.event.ChangeEvent;
import com.sun.java.swing.event.ChangeListener;

public class WandToolCustomizer extends FilterCustomizer
	                        implements ChangeListener {
    private WandTool tool;
    private JSlider tolerance;

    public WandToolCustomizer() {
	setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	SuperGridLayout gridLayout = new SuperGridLayout(2,1);
	setLayout(gridLayout);
	gridLayout.setColWeight(0, 1);
	add(new JLabel("Tolerance: ", JLabel.LEFT));
	// The slider ranges from 0 to 255 and starts at 1, with labeled major ticks at the ends.
	add(tolerance = new JSlider(JSlider.HORIZONTAL, 0, 255, 1));
	tolerance.setPaintTicks(true);
	tolerance.setMajorTickSpacing(255);
	tolerance.setMinorTickSpacing(16);
	tolerance.setPaintLabels(true);
	tolerance.addChangeListener(this);
    }

    public void setObject(Object object) {
	// Any object that is not a WandTool makes this cast throw ClassCastException.
	tool =(WandTool) object;
	tolerance.setValue(tool.getTolerance());
    }

    public void stateChanged(ChangeEvent e) {
	// Slider changes made before setObject is called are ignored.
	if (tool != null)
	    tool.setTolerance(tolerance.getValue());
    }
}
