/*
 * Builds and runs the image editor's main window: a toolbox on the left, floating palette frames
 * for colors, swatches, gradients and textures, and one shared ImageFrame controller that every
 * document window is attached to. The application holds the current tool, foreground and
 * background colors and colormap. The color chooser, swatch grid and gradients palette report
 * picks through propertyChange, and the setters fire property events back out to listeners such as
 * the toolbox color patches. registerPlugins must run before registerPlugin, because it creates
 * the filter, file-format and colormap collections that plugin objects are sorted into. Documents
 * come from readDocument or doNew and are shown through makeWindow, and the choose methods let the
 * user pick an open document's active layer.
 */
package com.jhlabs.ie;

import com.apple.mrj.MRJOSType;
import com.jhlabs.app.AppInternalFrame;
import com.jhlabs.app.Application;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.FilterContext;
import com.jhlabs.image.LinearColormap;
import com.jhlabs.math.Function2D;
import com.jhlabs.math.ImageFunction2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageFilter;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;

public class ImageApplication extends Application implements FilterContext, PropertyChangeListener {

	/**
	 * Set by the constructor to this instance's palettes and clipboard. Being static, they can be
	 * reached without a reference to the application, and a second instance would overwrite them.
	 */
	public static Toolbox toolbox;
	public static ColorChooser colorChooser;
	public static AppInternalFrame colorChooserIFrame;
	public static AppInternalFrame paletteChooserIFrame;
	public static TextureChooser textureChooser;
	public static AppInternalFrame textureChooserFrame;
    public static ColormapChooser colormapChooser;
    public static AppInternalFrame colormapChooserFrame;
	public static Clipboard clipboard;

	/**
	 * Filled by registerPlugins and by registerPlugin.
	 */
	public Vector fileFormats;

	/**
	 * Created only in registerPlugins. registerPlugin appends ImageFilter plugins here, and
	 * getFilters returns this same Vector.
	 */
	private Vector filters;
	private PreferencesDialog preferencesDialog;
	/**
	 * Single controller shared by every document window. makeWindow and getDocuments delegate to
	 * it, so it must exist before either is called.
	 */
	private ImageFrame imageController;
	private Tool tool;

	public ImageApplication() {
		super();

		// Properties are read from image.prp before anything else in the constructor.
		loadProperties();

		// A private clipboard for the editor, separate from the system clipboard.
		clipboard = new Clipboard( "IE" );

        registerAction( new TidyWindowsAction( this ) );

		getFrame().setSize( 720, 550 );
		// An exception while building the toolbox, colors or swatches palette is printed, and
		// construction carries on with the rest.
		try {
			Container desktop = getDesktopPane();
			toolbox = new Toolbox(this);
			addPropertyChangeListener( toolbox.colorPatches );
			getFrame().getContentPane().add( toolbox, BorderLayout.WEST );
			getFrame().invalidate();
			getFrame().validate();

			colorChooser = new ColorChooser(Color.black);
			colorChooserIFrame = new AppInternalFrame( "Colors", false, false, false, true );
			desktop.add( colorChooserIFrame, JLayeredPane.PALETTE_LAYER );
			colorChooserIFrame.getContentPane().add( colorChooser );
			colorChooserIFrame.pack();
			// Top-right corner of the main frame: with the 720-pixel frame and a palette 200 wide,
			// x is 520 and y is 0.
			colorChooserIFrame.setLocation(
					getFrame().getSize().width - colorChooserIFrame.getSize().width, 0);
			colorChooserIFrame.setVisible( true );
			colorChooser.addPropertyChangeListener( this );
			registerAction( new ShowWindowAction( this, "showColors", colorChooserIFrame ) );

			PaletteColorChooser pcc = new PaletteColorChooser(this);
			paletteChooserIFrame = new AppInternalFrame(
					"Swatches", false, false, false, true );
			desktop.add( paletteChooserIFrame, JLayeredPane.PALETTE_LAYER );
			paletteChooserIFrame.getContentPane().add( pcc );
			paletteChooserIFrame.pack();
			// Swatches sit 80 pixels in from the desktop's right edge, just below the colors
			// palette.
			paletteChooserIFrame.setLocation( getDesktopPane().getSize().width
							- paletteChooserIFrame.getSize().width - 80,
					colorChooserIFrame.getHeight() );
			paletteChooserIFrame.setVisible( true );
			registerAction( new ShowWindowAction( this, "showSwatches", paletteChooserIFrame ) );
			// Property changes from the swatch grid reach propertyChange, which acts only on color
			// and colormap events.
			pcc.paletteGrid.addPropertyChangeListener( this );
		}
		catch (Exception e) {
			e.printStackTrace();
		}

        colormapChooser = new ColormapChooser(this);
        colormapChooserFrame = new AppInternalFrame(
                "Gradients", true, false, false, true );
        colormapChooserFrame.getContentPane().add( colormapChooser );
        // x is fixed at 460, and y follows the color chooser's own y position.
        colormapChooserFrame.setLocation( 460, colorChooser.getLocation().y );
        getDesktopPane().add( colormapChooserFrame, JLayeredPane.PALETTE_LAYER );
        colormapChooserFrame.pack();
        colormapChooserFrame.setVisible( true );
        colormapChooser.addPropertyChangeListener( this );
        registerAction( new ShowWindowAction( this, "showColormaps", colormapChooserFrame ) );

        textureChooser = new TextureChooser(this);
        textureChooserFrame = new AppInternalFrame(
                "Textures", true, false, false, true );
        textureChooserFrame.getContentPane().add( textureChooser );
        getDesktopPane().add( textureChooserFrame, JLayeredPane.PALETTE_LAYER );
        textureChooserFrame.pack();
        // The textures palette is packed but left hidden. Only the showTextures action toggles it
        // on, and tidyWindows does not arrange it.
        registerAction( new ShowWindowAction( this, "showTextures", textureChooserFrame ) );

        // Created after the palettes and before the menu bar is rebuilt and the frame shown.
        imageController = new ImageFrame(this);

        // The palettes' actions are registered only now, so the application menu bar is made again.
        getFrame().setJMenuBar( menubar = makeMenuBar( this, "applicationMenuBar" ) );

        // Palettes are stacked against the desktop's right edge before the frame first appears.
        tidyWindows();
        getFrame().show();

		hideSplashScreen();
	}

	/**
	 * Stacks the visible colors, swatches and gradients palettes, in that order, flush against the
	 * desktop's right edge, each below the previous one. Hidden or not-yet-created palettes are
	 * skipped and take no space. With a colors palette 150 high and swatches 100 high, swatches
	 * land at y 150 and gradients at y 250.
	 */
	public void tidyWindows() {
		Container desktop = getDesktopPane();
		int dx = desktop.getSize().width;
		int dy = 0;
		if ( colorChooserIFrame != null && colorChooserIFrame.isVisible() ) {
			colorChooserIFrame.setLocation( dx-colorChooserIFrame.getSize().width, dy );
			dy += colorChooserIFrame.getSize().height;
		}
		if ( paletteChooserIFrame != null && paletteChooserIFrame.isVisible() ) {
			paletteChooserIFrame.setLocation( dx-paletteChooserIFrame.getSize().width, dy );
			dy += paletteChooserIFrame.getSize().height;
		}
		if ( colormapChooserFrame != null && colormapChooserFrame.isVisible() ) {
			colormapChooserFrame.setLocation( dx-colormapChooserFrame.getSize().width, dy );
			dy += colormapChooserFrame.getSize().height;
		}
	}

	/**
	 * Action that toggles one palette frame between shown and hidden; the name passed in becomes
	 * the action's name.
	 */
	static class ShowWindowAction extends AbstractAction {
		private ImageApplication application;
		private AppInternalFrame frame;

		public ShowWindowAction(ImageApplication application, String name,
				AppInternalFrame frame) {
			super( name );
			this.application = application;
			this.frame = frame;
		}

		public void actionPerformed(ActionEvent e) {
			frame.setVisible( !frame.isVisible() );
		}
	}

	/**
	 * Action named tidyWindows that restacks the palettes.
	 */
	static class TidyWindowsAction extends AbstractAction {
		private ImageApplication application;

		public TidyWindowsAction(ImageApplication application) {
			super( "tidyWindows" );
			this.application = application;
		}

		public void actionPerformed(ActionEvent e) {
			application.tidyWindows();
		}
	}

	/**
	 * The tool must not be null. Shows the tool's help text, then fires tool with a null old
	 * value, so listeners are told even when the same tool is chosen again.
	 */
	public void setTool(Tool tool) {
		this.tool = tool;
		showMessage( tool.getHelpText() );
		changeSupport.firePropertyChange( "tool", null, this.tool );
	}

	public Tool getTool() {
		return tool;
	}

	/**
	 * Holding Control paints with the background color; otherwise the foreground color is used.
	 */
	public int getPaintColor(MouseEvent event) {
		return ( event.isControlDown() ? getBgColor() : getFgColor() );
	}

	/**
	 * Colors are packed ARGB ints; the defaults are opaque black and opaque white.
	 */
	public int fgColor = 0xff000000;
	public int bgColor = 0xffffffff;

	/**
	 * Repaints the toolbox color patches, so the toolbox must already exist. Then fires color with
	 * a null old value, so every call notifies, even for an unchanged color.
	 */
	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
		toolbox.colorPatches.repaint();
		changeSupport.firePropertyChange( "color",
				null, new Color(this.fgColor) );
	}

	public int getFgColor() {
		return fgColor;
	}

	/**
	 * Unlike setFgColor, sends no event and triggers no repaint.
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getBgColor() {
		return bgColor;
	}

	private Colormap colormap;

	/**
	 * The old value is passed, so PropertyChangeSupport skips the event when the same non-null
	 * colormap is set again.
	 */
	public void setColormap(Colormap colormap) {
		Colormap oldColormap = this.colormap;
		this.colormap = colormap;
		changeSupport.firePropertyChange( CURRENT_COLORMAP_PROPERTY,
				oldColormap, colormap );
	}

	public Colormap getColormap() {
		return colormap;
	}

	/**
	 * List model created by registerPlugins, filled from plugins, and given two defaults if it
	 * ends up empty.
	 */
	private DefaultListModel colormaps;

	public void setColormaps(DefaultListModel colormaps) {
		this.colormaps = colormaps;
	}

	public DefaultListModel getColormaps() {
		return colormaps;
	}

    public Enumeration getDocuments() {
        return imageController.getDocuments();
    }

    /**
     * Receives picks from the color chooser, swatch grid and gradients palette. A colormap event
     * becomes the current colormap, and a color event's Color is converted with getRGB into the
     * ARGB foreground color. Other property names are ignored.
     */
    public void propertyChange(PropertyChangeEvent pce) {
		String property = pce.getPropertyName();
		if ( CURRENT_COLORMAP_PROPERTY.equals( property ) ) {
			setColormap( (Colormap) pce.getNewValue() );
		}
        else if ( "color".equals(property) ) {
            setFgColor( ((Color) pce.getNewValue()).getRGB() );
        }
    }

	/**
	 * The tool and colormap values match the names that setTool and setColormap fire.
	 */
	public static final String CURRENT_FGCOLOR_PROPERTY = "fgColor";
	public static final String CURRENT_BGCOLOR_PROPERTY = "bgColor";
	public static final String CURRENT_COLORMAP_PROPERTY = "colormap";
	public static final String CURRENT_BRUSH_PROPERTY = "brush";
	public static final String CURRENT_TOOL_PROPERTY = "tool";

	private void registerTool(Tool tool) {
	}

	/**
	 * Sorts one plugin object by its type, testing in this order, so an object that is both an
	 * ImageFilter and an action goes to filters only. Vectors and Object arrays are walked
	 * recursively, so nested groups are flattened. Anything unmatched is passed to the superclass.
	 * The collections must already have been created by registerPlugins.
	 */
	public void registerPlugin(Object o) {
		if ( o instanceof ImageFilter ) {
			filters.addElement( o );
		}
		else if ( o instanceof ApplicationAction ) {
			registerAction( (Action) o );
		}
		else if ( o instanceof Tool ) {
			registerTool( (Tool) o );
		}
		else if ( o instanceof FileFormat ) {
			fileFormats.addElement( o );
		}
		else if ( o instanceof Colormap ) {
			colormaps.addElement( o );
		}
		else if ( o instanceof Vector ) {
			Enumeration e = ((Vector) o).elements();
			while ( e.hasMoreElements() ) {
				registerPlugin( e.nextElement() );
			}
		}
		else if ( o instanceof Object[] ) {
			Object[] objects = (Object[]) o;
			for ( int i = 0; i < objects.length; i++ ) {
				registerPlugin( objects[i] );
			}
		}
		else {
			super.registerPlugin( o );
		}
	}

	/**
	 * Creates fresh collections and registers the entries listed in the filters and fileFormats
	 * properties, then lets the superclass register its own. If no colormap was registered, two
	 * defaults are added: a default LinearColormap and one built from opaque white and opaque
	 * black.
	 */
	public void registerPlugins() {
		filters = new Vector();
		fileFormats = new Vector();
		colormaps = new DefaultListModel();

		registerPlugins(
				getStringListProperty("filters", "") );
		registerPlugins(
				getStringListProperty("fileFormats", "") );
		super.registerPlugins();

		if ( colormaps.size() == 0 ) {
			colormaps.addElement( new LinearColormap() );
			colormaps.addElement( new LinearColormap(
					0xffffffff, 0xff000000 ) );
		}
	}

	public Vector getFilters() {
		return filters;
	}

	/**
	 * The Mac check comes first, then any os.name starting with Windows. Every other system gets a
	 * dot-prefixed name, which Unix-like systems hide by default.
	 */
	protected String getPreferencesFileName() {
		String os = System.getProperty( "os.name" );
		if ( Application.isMacintosh() )
			return "Image Editor Prefs";
		else if ( os.startsWith( "Windows" ) )
			return "ImageEditor.prf";
		else
			return ".imageeditor";
	}

	/**
	 * Menu labels come from the image editor's bundle, then the common one.
	 */
	protected String getResourceString(String name) {
		try {
			return ImageFrame.imageResources.getString( name );
		}
		catch ( MissingResourceException e ) {
			return super.getResourceString( name );
		}
	}

	public String getApplicationName() {
		return "Image Editor";
	}

	public MRJOSType getApplicationSignature() {
		return new MRJOSType("VsIm");
	}

	/**
	 * Reads into a new ImageDocument. An IOException from readFile propagates, and no document is
	 * returned.
	 */
	public Document readDocument(File file) throws IOException {
		Document doc = new ImageDocument( this );
		doc.readFile(file);
		return doc;
	}

	public void loadProperties() {
		// image.prp is looked up next to this class. Any exception while opening or loading is
		// swallowed, leaving properties as they were, and try-with-resources closes the stream.
		try ( BufferedInputStream in = new BufferedInputStream( getClass().getResourceAsStream( "image.prp" ) ) ) {
			properties.load( in );
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * Attaches the shared controller to the document before asking it for a window, records the
	 * window with the application, and shows it only when visible is true.
	 */
	public DocumentWindow makeWindow(Document document, Object context, boolean visible) {
		document.setController( imageController );
		DocumentWindow window = imageController.makeDocumentWindow( document );
		addWindow( window );
		if ( visible )
			window.setVisible( true );
		return window;
	}

	public void doNew() {
		// A null size means the dialog was dismissed, so no document is made. Otherwise a new
		// ImageDocument of the chosen width and height opens in a window.
		Dimension dim = new NewImageDialog(getFrame(), 32, 32).showDialog();
		if ( dim != null )
			makeWindow( new ImageDocument(this, dim.width, dim.height), null );
	}

    /**
     * The dialog is built on first use and reused after that.
     */
    public void doPreferences() {
        if ( preferencesDialog == null )
            preferencesDialog = new PreferencesDialog(this);
        preferencesDialog.setVisible(true);
    }

	/**
	 * Customizer frames cached per tool, so each tool's customizer is built only once.
	 */
	private Hashtable toolDialogs = new Hashtable();
	/**
	 * Finds a customizer class by appending Customizer to the tool's class name, so a tool of
	 * class a.b.Brush uses a.b.BrushCustomizer. The class is created through its no-argument
	 * constructor and hosted in an internal frame. It must be both a Component and a Customizer;
	 * any failure leaves no frame, and nothing is shown. The busy cursor is cleared on every path.
	 */
	public void showToolCustomizer(Tool tool) {
        AppInternalFrame dialog = (AppInternalFrame) toolDialogs.get(tool);
        if ( dialog == null ) {
            try {
            	busyCursor( true );
                Class c = Class.forName( tool.getClass().getName() + "Customizer" );
                Component toolC = (Component) c.newInstance();
				((Customizer) toolC).setObject(tool);

                dialog = new AppInternalFrame( tool.getToolTipText(), true, true );
                dialog.getContentPane().setLayout( new BorderLayout() );
                dialog.getContentPane().add( toolC, BorderLayout.CENTER );
                // First shown in the modal layer; a reopened frame goes to the palette layer
                // instead.
                getDesktopPane().add( dialog, JLayeredPane.MODAL_LAYER );
                dialog.pack();
                dialog.setLocation( 50, 16 );
                dialog.setSize( 200, 200 );
                dialog.pack();

                toolDialogs.put( tool, dialog );
			}
            catch ( Exception e ) {
            }
        }
        if ( dialog != null ) {
        	// A closed frame is added back to the desktop and reopened before being shown; a veto
        	// is ignored.
        	if ( dialog.isClosed() ) {
                getDesktopPane().add( dialog, JLayeredPane.PALETTE_LAYER );
				try {
					dialog.setClosed( false );
				}
				catch( PropertyVetoException pve ) {
				}
			}
            dialog.setVisible( true );
            dialog.moveToFront();
            dialog.revalidate();
        }
		busyCursor( false );
    }

	/**
	 * Lets the user pick an open document and wraps its active layer as an ImageFunction2D. The
	 * first document is preselected. Returns null on cancel or when no document is open.
	 */
	public Function2D chooseFunction2D() {
		Vector images = new Vector();
		Enumeration documents = getDocuments();
		while ( documents.hasMoreElements() ) {
			images.addElement( documents.nextElement() );
		}
		// The document objects themselves are the dialog's choices, so each is listed by its
		// toString, with the first preselected.
		Object[] array = new Object[images.size()];
		images.copyInto( array );
		if ( array.length == 0 )
			return null;
		Object result = JOptionPane.showInputDialog(
				getFrame(),
				"Choose an image:",
				"Bump Map",
				JOptionPane.QUESTION_MESSAGE, null,
				array, array[0] );
		if ( result != null ) {
			Pixmap image = ((ImageDocument) result).getActiveLayer().getImage();
			// Pixels are read through ImageFunction2D with its WRAP edge mode.
			return new ImageFunction2D( image, ImageFunction2D.WRAP );
		}
		return null;
	}

	/**
	 * Same selection dialog as chooseFunction2D, but returns the active layer's image itself.
	 * Returns null when no document is open or the dialog is cancelled.
	 */
	public Image chooseImage() {
		Vector images = new Vector();
		Enumeration documents = getDocuments();
		while ( documents.hasMoreElements() ) {
			images.addElement( documents.nextElement() );
		}
		Object[] array = new Object[images.size()];
		images.copyInto( array );
		if ( array.length == 0 )
			return null;
		Object result = JOptionPane.showInputDialog(
				getFrame(),
				"Choose an image:",
				"Bump Map",
				JOptionPane.QUESTION_MESSAGE, null,
				array, array[0] );
		if ( result != null )
			return ((ImageDocument) result).getActiveLayer().getImage();
		else
			return null;
	}

	/**
	 * Startup is handed to a StartThread along with the command-line arguments.
	 */
	public static void main(String[] argv) {
		new StartThread(argv).start();
	}
	}
