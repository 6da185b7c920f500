/*
 * Preferences panel for look and feel and display quality. The combo box lists the installed looks
 * and feels with the current one selected, and choosing one applies it to the application frame at
 * once. The checkbox sets the static ImageView.slowButSureRepaint flag and repaints the frame.
 * setPreferences writes the chosen look and feel class name under "lookAndFeel"; getPreferences
 * reads nothing.
 */
package com.jhlabs.ie;

import com.jhlabs.app.SuperGridLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class GeneralPanel extends JPanel implements ItemListener {
	private ImageApplication application;
	private JComboBox ui;
	private JCheckBox slowRepaint;
	private UIManager.LookAndFeelInfo[] lookAndFeelInfo;

	public GeneralPanel( ImageApplication application ) {
		this.application = application;

		setLayout( new SuperGridLayout( 2, 2 ) );

		add( new JLabel( "Look and Feel:" ) );
		add( ui = new JComboBox() );
		lookAndFeelInfo = UIManager.getInstalledLookAndFeels();
		// If the current look and feel is not among the installed ones, the first entry is shown
		// as selected.
		int selected = 0;
		String name = UIManager.getLookAndFeel().getClass().getName();
		for ( int i = 0; i < lookAndFeelInfo.length; i++ ) {
			ui.addItem( lookAndFeelInfo[i].getName() );
			if( lookAndFeelInfo[i].getClassName().equals( name ) )
				selected = i;
		}
		ui.setSelectedIndex( selected );

		add( slowRepaint = new JCheckBox( "Higher quality display (slow)" ) );
		slowRepaint.setSelected( ImageView.slowButSureRepaint );
		
		// Listeners are added after the initial selection, so setting it does not apply a look and
		// feel.
		ui.addItemListener( this );
		slowRepaint.addItemListener( this );
	}

	public void itemStateChanged( ItemEvent event ) {
		if ( event.getSource() == ui ) {
			int index = ui.getSelectedIndex();
			// Saved so it can be restored whether the switch succeeds or fails.
			String osName = System.getProperty( "os.name" );
			// Any failure leaves the current look and feel and os.name in place without reporting an
			// error.
			try {
				// os.name is set to "Windows" or "Mac OS" while the look and feel is set and the
				// frame is updated, and is restored afterwards.
				if ( lookAndFeelInfo[index].getClassName().indexOf( "Windows") != -1 ) {
					System.getProperties().put( "os.name", "Windows" );
				} else if ( lookAndFeelInfo[index].getClassName().indexOf( "Mac" ) != -1 ) {
					System.getProperties().put( "os.name", "Mac OS" );
				}
				UIManager.setLookAndFeel( lookAndFeelInfo[index].getClassName() );
				SwingUtilities.updateComponentTreeUI( application.getFrame() );
				System.getProperties().put( "os.name", osName );
			} catch ( Exception e ) {
				System.getProperties().put( "os.name", osName );
			}
		} else if ( event.getSource() == slowRepaint ) {
			ImageView.slowButSureRepaint = slowRepaint.isSelected();
			application.getFrame().repaint();
		}
	}

	public void getPreferences( Properties preferences ) {
	}

	public void setPreferences( Properties preferences ) {
		int selected = ui.getSelectedIndex();
		// An index of -1 means nothing is selected, and then no key is written.
		if ( selected != -1 )
			preferences.put( "lookAndFeel", lookAndFeelInfo[selected].getClassName() );
	}
}
