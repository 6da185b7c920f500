/*
 * Swing panel that edits a WandTool's tolerance with a 0–255 slider: setObject binds the tool and
 * loads its tolerance into the slider, and every slider change writes the new value back to the
 * bound tool.
 */
package com.jhlabs.ie;

import com.jhlabs.app.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * WandToolCustomizer
 */
public class WandToolCustomizer extends FilterCustomizer implements ChangeListener {
    private WandTool tool;

    private JSlider tolerance;

    public WandToolCustomizer() {
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        SuperGridLayout layout;
        setLayout(layout = new SuperGridLayout(2, 1));
        layout.setColWeight(0, 1);

        add(new JLabel("Tolerance: ", SwingConstants.LEFT));
        // The initial value of 1 is shown only until setObject loads the tool's own tolerance.
        tolerance = new JSlider(JSlider.HORIZONTAL, 0, 255, 1);
        tolerance.setPaintTicks(true);
        tolerance.setMajorTickSpacing(255);
        tolerance.setMinorTickSpacing(16);
        tolerance.setPaintLabels(true);
        add(tolerance);
        tolerance.addChangeListener(this);
    }

    @Override
        public void setObject(Object object) {
        tool = (WandTool) object;
        // setValue can fire stateChanged, but tool is already assigned at that point, so it only
        // writes back the same value.
        tolerance.setValue(tool.getTolerance());
    }

    @Override
        public void stateChanged(ChangeEvent e) {
        // Slider changes made before any tool is bound are ignored.
        if (tool != null)
            tool.setTolerance(tolerance.getValue());
    }

}
