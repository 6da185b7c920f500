/*
 * Panel for choosing a font by family, size, bold and italic. A change in any control updates its
 * field, rebuilds sampleFont from family, style and size, and sends an ActionEvent to each
 * registered listener in registration order. setObject loads a font into the fields and controls.
 * getObject returns the current font, which is null until a font is set or a control changes.
 */
package com.jhlabs.ie;

import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FontChooser extends JPanel implements ItemListener {
	/**
	 * Preset sizes offered in the editable size box; other sizes can be typed.
	 */
	private int[] sizeValues = { 8, 9, 10, 12, 14, 18, 24, 36, 48, 56, 72, 96, 128, 192, 255 };
	private JComboBox families, sizes;
	private JCheckBox bold, italic;

	private Vector listeners;

	private String family;
	private int size, style;
	private Font sampleFont;

	public FontChooser() {
		String[] fonts;

		add( new Label( "Font:", Label.RIGHT ) );
		add( families = new JComboBox() );
		add( sizes = new JComboBox() );
		sizes.setEditable( true );

		// Fills the family box with the toolkit's font names.
		fonts = getToolkit().getFontList();
		for ( int i = 0; i < fonts.length; i++ )
			families.addItem( fonts[i] );

		for ( int i = 0; i < sizeValues.length; i++ )
			sizes.addItem( Integer.toString( sizeValues[i] ) );

		add( bold = new JCheckBox( "Bold" ) );
		add( italic = new JCheckBox( "Italic" ) );

		// Defaults used if a control changes before setObject; style starts at 0, plain.
		family = "Courier";
		size = 48;
		
		families.addItemListener( this );
		sizes.addItemListener( this );
		bold.addItemListener( this );
		italic.addItemListener( this );
	}

	public void setObject( Font object ) {
		sampleFont = object;
		if (sampleFont != null) {
			family = sampleFont.getFamily();
			size = sampleFont.getSize();
			style = sampleFont.getStyle();
			// The fields are set first, so any item events these setters fire rebuild the font
			// from the loaded values.
			families.setSelectedItem( family );
			sizes.setSelectedItem( Integer.toString( size ) );
			bold.setSelected( (style & Font.BOLD) != 0 );
			italic.setSelected( (style & Font.ITALIC) != 0 );
		}
	}

	public Font getObject() {
		return sampleFont;
	}

	public void fontChanged() {
		sampleFont = new Font( family, style, size );
		notifyListeners();
	}

	public void itemStateChanged( ItemEvent e ) {
		Object source = e.getSource();
		
		if ( source == families ) {
			family = (String)families.getSelectedItem();
			fontChanged();
		} else if ( source == sizes ) {
			try {
				// Text that is not an integer, such as "12pt", is ignored and the previous size is
				// kept.
				size = Integer.parseInt( (String)sizes.getSelectedItem() );
				fontChanged();
			} catch ( NumberFormatException ce ) {
			}
		} else if ( source == bold ) {
			// Each style bit is set or cleared on its own so bold and italic combine; BOLD|ITALIC
			// is 3.
			if ( bold.isSelected() )
				style |= Font.BOLD;
			else
				style &= ~Font.BOLD;
			fontChanged();
			
		} else if ( source == italic ) {
			if ( italic.isSelected() )
				style |= Font.ITALIC;
			else
				style &= ~Font.ITALIC;
			fontChanged();
		} 
	}
	
	public void addActionListener( ActionListener listener ) {
		// The listener list is created on the first registration.
		if ( listeners == null )
			listeners = new Vector();
		listeners.addElement( listener );
	}
	
	public void removeActionListener( ActionListener listener ) {
		if ( listeners != null )
			listeners.removeElement( listener );
	}
	
	public void notifyListeners() {
		if ( listeners != null ) {
			Enumeration e = listeners.elements();
			while ( e.hasMoreElements() )
				((ActionListener)e.nextElement()).actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) );
		}
	}
}
