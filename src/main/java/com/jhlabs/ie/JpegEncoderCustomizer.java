/*
 * Builds a panel with one text field for a JPEG encoder's quality percentage. setObject loads the
 * encoder's current quality into the field, and each later edit to the field is parsed and written
 * back to the encoder.
 */
package com.jhlabs.ie;

import com.jhlabs.image.FilterCustomizer;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import unnamed.JpegEncoder;

/**
 * Customizer for a JpegEncoder object
 */
public class JpegEncoderCustomizer extends FilterCustomizer implements DocumentListener
{
    private JTextField qualityText;

    private JpegEncoder encoder;

    public JpegEncoderCustomizer()
    {
        JPanel mainPane = new JPanel();
        add(mainPane, BorderLayout.CENTER);

        mainPane.setLayout(new FlowLayout());

        mainPane.add(new JLabel("Quality (%):", JLabel.RIGHT));
        mainPane.add(qualityText = new JTextField(3));

        qualityText.getDocument().addDocumentListener(this);
    }

    public void setObject(Object o)
    {
        super.setObject(o);

        // Assigned before the field is filled, so the document events raised by setText write the
        // same quality straight back to the encoder.
        encoder = (JpegEncoder)o;

        qualityText.setText(Integer.toString(encoder.getQuality()));
    }

    public void insertUpdate(DocumentEvent e)
    {
        textValueChanged(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        textValueChanged(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        textValueChanged(e);
    }

    public void textValueChanged(DocumentEvent e)
    {
        // Edits made before setObject are ignored. A blank or non-numeric field throws
        // NumberFormatException, which is dropped, so partial entries keep the last valid quality.
        if (encoder != null) try
        {
            int level =
                Integer.parseInt(qualityText.getText());

            // Only accept quality values from 1 to 100
            if (level < 1 || level > 100) return;

            encoder.setQuality(level);
        }
        catch(NumberFormatException nfe) { return; }
    }
}
