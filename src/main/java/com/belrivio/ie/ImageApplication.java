/*
 * Runs an image editor. The constructor loads bundled properties, creates a shared clipboard,
 * builds the toolbox and the floating color, swatch and gradient palettes, then creates the
 * ImageFrame controller that owns the document windows. The class is the FilterContext that tools
 * and filters ask for the current foreground and background color and colormap. It is also a
 * PropertyChangeListener that turns "color" and "colormap" events from the choosers into
 * setFgColor and setColormap calls, which fire again through changeSupport. Plugins enter through
 * registerPlugin, which needs registerPlugins to have created its collections first. Much of the
 * UI sits in static fields, so a second instance would overwrite them.
 */
package com.belrivio.ie;

import com.apple.mrj.MRJOSType;
import com.belrivio.app.AppInternalFrame;
import com.belrivio.app.Application;
import com.belrivio.app.ApplicationAction;
import com.belrivio.app.Document;
import com.belrivio.app.DocumentWindow;
import com.belrivio.image.Colormap;
import com.belrivio.image.FilterContext;
import com.belrivio.image.LinearColormap;
import com.belrivio.math.Function2D;
import com.belrivio.math.ImageFunction2D;
import com.sun.java.swing.AbstractAction;
import com.sun.java.swing.Action;
import com.sun.java.swing.DefaultListModel;
import com.sun.java.swing.JLayeredPane;
import com.sun.java.swing.JOptionPane;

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
import java.util.Vector;

public class ImageApplication extends Application 
                              implements FilterContext, PropertyChangeListener {

  /**
   * ImageFilter plugins collected by registerPlugin; null until registerPlugins creates the
   * Vector.
   */
  private Vector filters;
  private PreferencesDialog preferencesDialog;
  /**
   * Shared controller set on every document in makeWindow; it builds document windows and
   * enumerates the open documents.
   */
  private ImageFrame imageController;
  private Tool tool;
  /**
   * Static, so callers see the toolbox of the most recently built application; its colorPatches
   * also listens to this application's property changes.
   */
  public static Toolbox toolbox;

  public static ColorChooser colorChooser;
  public static AppInternalFrame colorChooserIFrame, paletteChooserIFrame;

  public static TextureChooser textureChooser;
  public static AppInternalFrame textureChooserFrame;

  public static ColormapChooser colormapChooser;
  public static AppInternalFrame colormapChooserFrame;

  /**
   * A single clipboard shared by all documents, created fresh in each constructor.
   */
  public static Clipboard clipboard;

  /**
   * FileFormat plugins collected by registerPlugin once registerPlugins has created the Vector.
   */
  public Vector fileFormats;

  /**
   * Packed ARGB ints with full alpha: the foreground starts as opaque black and the background as
   * opaque white.
   */
  public int fgColor = 0xff000000, bgColor = 0xffffffff;
  private Colormap colormap;
  /**
   * List model of available colormaps; registerPlugins seeds two linear ones when no plugin
   * supplies any.
   */
  private DefaultListModel colormaps;

  public static final String CURRENT_FGCOLOR_PROPERTY = "fgColor";
  public static final String CURRENT_BGCOLOR_PROPERTY = "bgColor";
  public static final String CURRENT_COLORMAP_PROPERTY = "colormap";
  public static final String CURRENT_BRUSH_PROPERTY = "brush";
  public static final String CURRENT_TOOL_PROPERTY = "tool";

  /**
   * The palettes are built before tidyWindows runs, so it can stack them. An exception while
   * building the toolbox or the color and swatch palettes is only printed, and construction goes
   * on with the gradient palette and the controller.
   */
  public ImageApplication() {
    loadProperties();
    clipboard = new Clipboard("IE");

    registerAction(new TidyWindowsAction(this));

    // Main application window
    getFrame().setSize(720,550);

    // Initialise toolbox
    try {
      // The desktop pane hosts the floating palettes as internal frames on the palette layer.
      Container ifArea = getDesktopPane();
      toolbox = new Toolbox(this);

      // Lets the toolbox's color patches receive the color, colormap and tool changes fired
      // through changeSupport.
      addPropertyChangeListener(toolbox.colorPatches);
      getFrame().getContentPane().add(toolbox, BorderLayout.WEST);
      getFrame().invalidate();
      getFrame().validate();

      //---Color chooser
      colorChooser = new ColorChooser(Color.black);
      colorChooserIFrame = new AppInternalFrame("Colors", false, false, false, true);
      ifArea.add(colorChooserIFrame, JLayeredPane.PALETTE_LAYER);
      colorChooserIFrame.getContentPane().add(colorChooser);
      colorChooserIFrame.pack();
      // Pins the color palette to the top-right corner, using the width of the main frame.
      colorChooserIFrame.setLocation(getFrame().getSize().width - colorChooserIFrame.getSize().width, 0);
      colorChooserIFrame.setVisible(true);
      // Picks in the color chooser return through propertyChange as "color" events and become the
      // foreground color.
      colorChooser.addPropertyChangeListener(this);
      registerAction(new ShowWindowAction(this, "showColors", colorChooserIFrame));

      //---Palette chooser
      PaletteColorChooser pc = new PaletteColorChooser(this);
      paletteChooserIFrame = new AppInternalFrame("Swatches", false, false, false, true);
      ifArea.add(paletteChooserIFrame, JLayeredPane.PALETTE_LAYER);
      paletteChooserIFrame.getContentPane().add(pc);
      paletteChooserIFrame.pack();
      // Placed just below the color palette and 80 pixels in from the right edge of the desktop.
      paletteChooserIFrame.setLocation(getDesktopPane().getSize().width - paletteChooserIFrame.getSize().width - 80, colorChooserIFrame.getHeight());
      paletteChooserIFrame.setVisible(true);
      registerAction(new ShowWindowAction(this, "showSwatches", paletteChooserIFrame));
      // Swatch clicks arrive through the palette grid's property events rather than through the
      // PaletteColorChooser itself.
      pc.paletteGrid.addPropertyChangeListener(this);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Colormap chooser
    colormapChooser = new ColormapChooser(this);
    colormapChooserFrame = new AppInternalFrame("Gradients", true, false, false, true);
    colormapChooserFrame.getContentPane().add(colormapChooser);
    colormapChooserFrame.setLocation(460, colorChooser.getLocation().y);
    getDesktopPane().add(colormapChooserFrame, JLayeredPane.PALETTE_LAYER);
    colormapChooserFrame.pack();
    // Selecting a gradient fires a "colormap" event, which propertyChange turns into the current
    // colormap.
    colormapChooser.addPropertyChangeListener(this);
    registerAction(new ShowWindowAction(this, "showColormaps", colormapChooserFrame));

    // Initialise MDI interface
    imageController = new ImageFrame(this);

    //---Finish up
    tidyWindows();
    // The main frame is shown only after tidyWindows has stacked the palettes; the splash screen
    // is hidden last.
    getFrame().show();

    hideSplashScreen();
  }

  /**
   * Toggles the visibility of one palette frame; the name passed to super becomes the action's
   * NAME value.
   */
  static class ShowWindowAction extends AbstractAction {
    private ImageApplication application;
    private AppInternalFrame frame;
    public ShowWindowAction(ImageApplication application, String name, AppInternalFrame frame) {
      super(name);
      this.application = application;
      this.frame = frame;
    }
    public void actionPerformed(ActionEvent e) {
      frame.setVisible(!frame.isVisible());
    }
  }

  /**
   * Exposes tidyWindows as an action named "tidyWindows".
   */
  static class TidyWindowsAction extends AbstractAction {
    private ImageApplication application;
    public TidyWindowsAction(ImageApplication application) {
      super("tidyWindows");
      this.application = application;
    }
    public void actionPerformed(ActionEvent e) {
      application.tidyWindows();
    }
  }

  /**
   * Stacks the visible palettes down the right edge of the desktop in a fixed order: colors, then
   * swatches, then gradients, each one below the last. A hidden or null palette takes no space.
   * For example, if the colors palette is 200 high and the swatches are hidden, the gradients
   * palette goes to y = 200.
   */
  public void tidyWindows() {
    int rx = getDesktopPane().getSize().width;

    int y = 0;
    if (colorChooserIFrame != null && colorChooserIFrame.isVisible()) {
      colorChooserIFrame.setLocation(rx - colorChooserIFrame.getSize().width, y);
      y += colorChooserIFrame.getSize().height;
    }

    if (paletteChooserIFrame != null && paletteChooserIFrame.isVisible()) {
      paletteChooserIFrame.setLocation(rx - paletteChooserIFrame.getSize().width, y);
      y += paletteChooserIFrame.getSize().height;
    }

    if (colormapChooserFrame != null && colormapChooserFrame.isVisible()) {
      colormapChooserFrame.setLocation(rx - colormapChooserFrame.getSize().width, y);
      y += colormapChooserFrame.getSize().height;
    }
  }

  /**
   * The tool must be non-null, because its help text is shown at once. The "tool" change is fired
   * with a null old value, so listeners are told even when the same tool is chosen again.
   */
  public void setTool(Tool tool) {
    this.tool = tool;
    showMessage(tool.getHelpText());
    changeSupport.firePropertyChange(CURRENT_TOOL_PROPERTY, null, tool);
  }

  public Tool getTool() {
    return tool;
  }

  /*** FilterContext interface */

  /** Returns the color to use for painting (usually fgColor, bgColor if ctrl key is pressed) */
  public int getPaintColor(MouseEvent ev) {
    // For example, a control-click paints with bgColor, which is opaque white by default.
    return ev.isControlDown() ? getBgColor() : getFgColor();
  }

  /**
   * Stores the color, repaints the toolbox patches, and fires it again as a "color" change
   * carrying a java.awt.Color. The null old value means the change is fired every time.
   */
  public void setFgColor(int color) {
    fgColor = color;
    toolbox.colorPatches.repaint();
    changeSupport.firePropertyChange("color", null, new Color(fgColor));
  }

  public int getFgColor() {
    return fgColor;
  }

  public void setBgColor(int color) {
    bgColor = color;
  }

  public int getBgColor() {
    return bgColor;
  }

  /**
   * The previous colormap is passed as the old value, so PropertyChangeSupport skips the event
   * when an equal, non-null colormap is set again.
   */
  public void setColormap(Colormap colormap) {
    Colormap oldColormap = this.colormap;
    this.colormap = colormap;
    changeSupport.firePropertyChange(CURRENT_COLORMAP_PROPERTY, oldColormap, colormap);
  }

  public Colormap getColormap() {
    return colormap;
  }

  public void setColormaps(DefaultListModel colormaps) {
    this.colormaps = colormaps;
  }

  public DefaultListModel getColormaps() {
    return colormaps;
  }

  /**
   * Delegates to the controller; chooseFunction2D and chooseImage cast each element to
   * ImageDocument.
   */
  public Enumeration getDocuments() {
    return imageController.getDocuments();
  }

  /**
   * Routes chooser events. "colormap" sets the current colormap, and "color" turns the Color into
   * a packed ARGB int through getRGB and makes it the foreground. Any other property is ignored.
   * The new value must have the matching type, or a ClassCastException is thrown.
   */
  public void propertyChange(PropertyChangeEvent ev) {
    String propName = ev.getPropertyName();

    if (CURRENT_COLORMAP_PROPERTY.equals(propName))
      setColormap((Colormap) ev.getNewValue());
    else if ("color".equals(propName))
      setFgColor(((Color) ev.getNewValue()).getRGB());
  }

  private void registerTool(Tool t) {
  }

  /**
   * Dispatches by type, and the first matching branch wins: an object that is both an ImageFilter
   * and a Tool is only added as a filter. A Vector or an Object array is flattened recursively, so
   * one plugin can supply several items. Anything not recognized goes to the base Application.
   */
  public void registerPlugin(Object pluginObject) {
    if (pluginObject instanceof ImageFilter)
      filters.addElement(pluginObject);

    else if (pluginObject instanceof ApplicationAction)
      registerAction((Action) pluginObject);

    else if (pluginObject instanceof Tool)
      registerTool((Tool) pluginObject);

    else if (pluginObject instanceof FileFormat) {
      fileFormats.addElement(pluginObject);

    } else if (pluginObject instanceof Colormap)
      colormaps.addElement(pluginObject);

    else if (pluginObject instanceof Vector) {
      Enumeration elements = ((Vector)pluginObject).elements();
      while (elements.hasMoreElements()) {
        registerPlugin(elements.nextElement());
      }
    }    
    else if (pluginObject instanceof Object[]) {
      Object objArray[] = (Object [])pluginObject;
      for (int i = 0; i < objArray.length; i++)
        registerPlugin(objArray[i]);
    }
    else
      super.registerPlugin(pluginObject);
  }

  /**
   * Creates fresh collections, so a second call drops the earlier registrations. It then passes
   * the "filters" and "fileFormats" property lists (empty by default) to the inherited
   * registerPlugins, and lets the base class register its own plugins.
   */
  public void registerPlugins() {
    filters = new Vector();
    fileFormats = new Vector();
    colormaps = new DefaultListModel();

    registerPlugins(getStringListProperty("filters", ""));
    registerPlugins(getStringListProperty("fileFormats", ""));
    super.registerPlugins();
    // Defaults are added only when no plugin supplied a colormap, so the gradient list is never
    // left empty.
    if (colormaps.size() == 0) {
      colormaps.addElement(new LinearColormap());
      colormaps.addElement(new LinearColormap(0xffffffff, 0xff000000)); // White->black
    }
  }

  public Vector getFilters() {
    return filters;
  }
  
  /*** Application implementation */

  protected String getPreferencesFileName() {
    // The Macintosh check comes first; otherwise an os.name starting with "Windows" picks the .prf
    // name, and every other system gets a dot-file name.
    String os = System.getProperty("os.name");
    if (isMacintosh())
      return "Image Editor Prefs";
    else if (os.startsWith("Windows"))
      return "ImageEditor.prf";
    else
      return ".imageeditor";
  }

  public String getApplicationName() {
    return "Image Editor";
  }
  public MRJOSType getApplicationSignature() {
    return new MRJOSType("VsIm");
  }

  /**
   * Always builds an ImageDocument; read errors propagate as IOException.
   */
  public Document readDocument(File file) throws IOException {
    Document doc = new ImageDocument(this);
    doc.readFile(file);
    return doc;
  }

  /**
   * Reads defaults from the resource "imageold.prp", next to this class, into properties. Any
   * failure, including a missing resource, is swallowed and leaves properties unchanged.
   */
  public void loadProperties() {
    try {
      BufferedInputStream bs;
      bs = new BufferedInputStream(getClass().getResourceAsStream("imageold.prp"));
      properties.load(bs);
      bs.close();
    } catch (Exception ex) {
    } 
  }

  /**
   * Binds the document to the shared controller before the controller builds its window, then
   * registers the window. When visible is false, the caller must show the window itself.
   */
  public DocumentWindow makeWindow(Document doc, Object object, boolean visible) {
    doc.setController(imageController);
    DocumentWindow dw = imageController.makeDocumentWindow(doc);
    addWindow(dw);
    if (visible)
      dw.setVisible(true);
    return dw;
  }

  public void doNew() {
    // The dialog proposes 32x32; a null result means the user cancelled, and nothing is created.
    Dimension size = new NewImageDialog(getFrame(), 32, 32).showDialog();
    if (size != null)
      makeWindow(new ImageDocument(this, size.width, size.height), null);
  }

  public void doPreferences() {
    // Created on first use and reused afterward.
    if (preferencesDialog == null)
      preferencesDialog = new PreferencesDialog(this);
    preferencesDialog.setVisible(true);
  }

  /**
   * One customizer frame per tool, kept so that reopening shows the same frame.
   */
  private Hashtable toolDialogs = new Hashtable();
  /**
   * Finds the customizer by naming: the tool's class name plus "Customizer", for example
   * a.b.PenTool gives a.b.PenToolCustomizer. The class is created reflectively and bound to the
   * tool. If that class is missing, or is not a Customizer and Component, dialog stays null and
   * nothing is shown, but the busy cursor is still reset. A new frame goes on the modal layer; a
   * cached frame that was closed is added again on the palette layer and reopened.
   */
  public void showToolCustomizer(Tool tool) {
    AppInternalFrame dialog = (AppInternalFrame) toolDialogs.get(tool);
    if (dialog == null) {
      Customizer c;
      try {
        busyCursor(true);
        c = (Customizer) Class.forName(tool.getClass().getName() + "Customizer").newInstance();
        c.setObject(tool);
        dialog = new AppInternalFrame(tool.getToolTipText(), true, true);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add((Component)c, BorderLayout.CENTER);
        getDesktopPane().add(dialog, JLayeredPane.MODAL_LAYER);
        dialog.pack();
        dialog.setLocation(50, 16);
        dialog.setSize(200, 200);
        dialog.pack();
        toolDialogs.put(tool, dialog);
      } catch (Exception ex) {
      }
    }
    if (dialog != null) {
      if (dialog.isClosed()) {
        getDesktopPane().add(dialog, JLayeredPane.PALETTE_LAYER);
        try {
          dialog.setClosed(false);
        } catch (PropertyVetoException ex) {
        }
      }
      dialog.setVisible(true);
      dialog.moveToFront();
      dialog.revalidate();
    }
    busyCursor(false);
  }

  /**
   * Offers every open document, each of which must be an ImageDocument, in a selection dialog that
   * defaults to the first. Returns null when no document is open or the user cancels. Otherwise
   * the active layer's pixmap of the chosen document is wrapped as an ImageFunction2D.
   */
  public Function2D chooseFunction2D() {
    Vector imageDocs = new Vector();
    Enumeration e = getDocuments();
    while (e.hasMoreElements())
      imageDocs.addElement((ImageDocument) e.nextElement());

    Object docs[] = new Object[imageDocs.size()];
    imageDocs.copyInto(docs);
    if (docs.length == 0)
      return null;

    Object doc = JOptionPane.showInputDialog(getFrame(), "Choose an image:", "Bump Map", 
       JOptionPane.QUESTION_MESSAGE, null, docs, docs[0]);

    if (doc != null) {
      Pixmap image = ((ImageDocument) doc).getActiveLayer().getImage();
      return new ImageFunction2D(image, 2);
    } else 
      return null;
  }

  /**
   * Same selection flow as chooseFunction2D, but returns the active layer's image directly.
   */
  public Image chooseImage() {
    Vector imageDocs = new Vector();
    Enumeration e = getDocuments();
    while (e.hasMoreElements())
      imageDocs.addElement((ImageDocument) e.nextElement());

    Object docs[] = new Object[imageDocs.size()];
    imageDocs.copyInto(docs);
    if (docs.length == 0)
      return null;

    Object doc = JOptionPane.showInputDialog(getFrame(), "Choose an image:", "Bump Map", 
       JOptionPane.QUESTION_MESSAGE, null, docs, docs[0]);

    if (doc != null) {
      Image image = ((ImageDocument) doc).getActiveLayer().getImage();
      return image;
    } else 
      return null;
  }

  /*** Main */
  public static void main(String args[]) {
    // Startup is handed to StartThread together with the command-line arguments.
    new StartThread(args).start();
  }
}
