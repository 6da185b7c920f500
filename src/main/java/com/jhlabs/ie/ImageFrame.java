package com.jhlabs.ie;

import com.jhlabs.app.Application;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentController;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.image.FillFilter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageFilter;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The controller of all image documents. It makes their windows, and holds the actions of the
 * document menus, which act on the current document and its view.
 */
public class ImageFrame extends DocumentController
{
    /**
     * The labels of the image editor's own menu items and buttons.
     */
    static ResourceBundle imageResources = ResourceBundle.getBundle("com.jhlabs.ie.ImageResourceBundle");

    /**
     * The actions that ImageFrame handles itself, by name.
     */
    private static final String[] IMAGE_ACTIONS = {
	"cut", "copy", "paste", "clear", "selectAll", "selectNone",
	"floatSelection", "dropSelection", "fillSelection", "cropImage",
	"repeatFilter", "showLastFilter",
	"zoom-1", "zoom-2", "zoom-4", "zoom-8", "zoom-16", "zoomIn", "zoomOut", "zoomToFit",
	"showGrid", "newView", "editTool"
    };

    /**
     * Set while Save As runs, so that the format is chosen anew from the file's name.
     */
    private boolean choosingFormat;

    public ImageFrame(ImageApplication application)
    {
	super(application);
    }

    /**
     * Called from the DocumentController constructor, before this class's fields are set.
     */
    protected void registerActions()
    {
	super.registerActions();
	for (int i = 0; i < IMAGE_ACTIONS.length; i++)
	    registerAction(new ImageAction(this, IMAGE_ACTIONS[i]));
	for (int i = 0; i <= 14; i++)
	    registerAction(new ImageAction(this, "paint" + i));
    }

    public DocumentWindow makeDocumentWindow(Document document)
    {
	return new ImageWindow((ImageDocument)document, this);
    }

    protected String getResourceString(String key)
    {
	try {
	    return imageResources.getString(key);
	} catch (MissingResourceException e) {
	    return super.getResourceString(key);
	}
    }

    /**
     * "filters" becomes one item for each filter the application holds, and "paintMode" a
     * submenu of the paint modes.
     */
    public void addSpecialMenuItem(JMenu menu, String name)
    {
	if (name.equals("filters")) {
	    for (Enumeration e = ((ImageApplication)application).getFilters().elements(); e.hasMoreElements(); ) {
		final ImageFilter filter = (ImageFilter)e.nextElement();
		JMenuItem item = menu.add(new JMenuItem(filter.toString()));
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
			ImageDocument document = (ImageDocument)application.getCurrentDocument();
			if (document != null)
			    document.filterImage(filter);
		    }
		});
	    }
	} else if (name.equals("paintMode")) {
	    JMenu paintMenu = new JMenu(getResourceString(name));
	    for (int i = 0; i <= 14; i++)
		addMenuItem(paintMenu, getAction("paint" + i), '\0', '\0');
	    menu.add(paintMenu);
	}
    }

    /**
     * Do one of this controller's actions on the current document and its view.
     */
    public void doImageAction(String name)
    {
	ImageApplication app = (ImageApplication)application;
	if (name.equals("editTool")) {
	    if (app.getTool() != null)
		app.showToolCustomizer(app.getTool());
	    return;
	}
	ImageWindow window = (ImageWindow)app.getCurrentDocumentWindow();
	if (window == null)
	    return;
	ImageDocument document = (ImageDocument)window.getDocument();
	ImageView view = window.getImageView();

	if (name.equals("cut"))
	    document.doCut();
	else if (name.equals("copy"))
	    document.doCopy();
	else if (name.equals("paste"))
	    document.doPaste();
	else if (name.equals("clear"))
	    document.doClear();
	else if (name.equals("fillSelection"))
	    document.filterImage(new FillFilter(app.getFgColor()));
	else if (name.equals("cropImage"))
	    document.crop();
	else if (name.equals("repeatFilter")) {
	    if (document.lastFilter != null)
		document.repeatLastFilter();
	} else if (name.equals("showLastFilter")) {
	    if (document.lastFilter != null)
		document.showLastFilter();
	} else if (name.startsWith("zoom-"))
	    view.setScale(Integer.parseInt(name.substring(5)));
	else if (name.equals("zoomIn"))
	    view.zoomBy(2);
	else if (name.equals("zoomOut"))
	    view.zoomBy(0.5);
	else if (name.equals("zoomToFit"))
	    view.zoomToFit();
	else if (name.equals("showGrid"))
	    view.setShowGrid(!view.getShowGrid());
	else if (name.equals("newView"))
	    app.makeWindow(document, null);
	else if (name.startsWith("paint"))
	    document.setPaintMode(Integer.parseInt(name.substring(5)));
	else {
	    document.startUpdate();
	    if (name.equals("selectAll"))
		document.selectAll();
	    else if (name.equals("selectNone"))
		document.selectNone();
	    else if (name.equals("floatSelection"))
		document.floatSelection();
	    else if (name.equals("dropSelection"))
		document.dropFloatingSelection();
	    document.updateAll();
	    document.endUpdate();
	}
	enableCommands();
    }

    /**
     * Read the document's file again, dropping its changes and their undo.
     */
    public void revertDocument(Document document)
    {
	ImageDocument image = (ImageDocument)document;
	try {
	    image.setFloatingLayer(null);
	    image.readFile(image.getFile());
	    image.undoManager.discardAllEdits();
	    super.revertDocument(document);
	} catch (IOException e) {
	    showMessage(e.getMessage());
	}
    }

    /**
     * Print the window's image on the system's printers, after their print dialog.
     */
    public void doPrint(DocumentWindow window)
    {
	if (window == null)
	    return;
	PrinterJob job = PrinterJob.getPrinterJob();
	job.setPrintable(new ImagePrintable((ImageDocument)window.getDocument()));
	try {
	    if (job.printDialog())
		job.print();
	} catch (PrinterException e) {
	    Object[] args = { e.getMessage() };
	    String message = MessageFormat.format(commonResources.getString("cantPerformTask"), args);
	    JOptionPane.showMessageDialog(getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
	}
    }

    public boolean doSaveAs(Document document)
    {
	choosingFormat = true;
	try {
	    return super.doSaveAs(document);
	} finally {
	    choosingFormat = false;
	}
    }

    /**
     * A document saved under a new name, or with no format yet, takes the format whose file
     * extensions hold the file's extension, and the format's options are asked for: a cancel
     * saves nothing.
     */
    public boolean saveDocument(Document document)
    {
	ImageDocument image = (ImageDocument)document;
	if (choosingFormat || image.getFileFormat() == null) {
	    FileFormat format = getFileFormat(image.getFile());
	    image.setFileFormat(format);
	    if (format != null && !format.showOptionsDialog(getFrame(), image))
		return false;
	}
	return super.saveDocument(document);
    }

    /**
     * The registered format for a file's extension, or null.
     */
    public FileFormat getFileFormat(File file)
    {
	String filename = file.getName();
	int extOffset = filename.lastIndexOf('.');
	String extension = extOffset < 0 ? "" : filename.substring(extOffset).toLowerCase();
	for (Enumeration e = ((ImageApplication)application).fileFormats.elements(); e.hasMoreElements(); ) {
	    FileFormat format = (FileFormat)e.nextElement();
	    if (format.canRead(extension))
		return format;
	}
	return null;
    }

    /**
     * One page holding a document's image as it is composited on screen, with its floating
     * selection, at the top left of the page's imageable area and scaled down to fit it when
     * larger.
     */
    static class ImagePrintable implements Printable
    {
	private ImageDocument document;

	public ImagePrintable(ImageDocument document)
	{
	    this.document = document;
	}

	public int print(Graphics g, PageFormat format, int page)
	{
	    if (page > 0)
		return NO_SUCH_PAGE;
	    Pixmap composite = document.compositeImage;
	    int width = composite.getWidth(), height = composite.getHeight();
	    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	    image.setRGB(0, 0, width, height, composite.getPixels(), 0, width);
	    double scale = Math.min(1, Math.min(format.getImageableWidth() / width,
						format.getImageableHeight() / height));
	    Graphics2D g2 = (Graphics2D)g;
	    g2.translate(format.getImageableX(), format.getImageableY());
	    g2.scale(scale, scale);
	    g2.drawImage(image, 0, 0, null);
	    return PAGE_EXISTS;
	}
    }

    static class ImageAction extends ApplicationAction
    {
	private ImageFrame frame;

	public ImageAction(ImageFrame frame, String name)
	{
	    super(name, frame.commonResources);
	    this.frame = frame;
	}

	public void actionPerformed(ActionEvent event)
	{
	    frame.doImageAction((String)getValue(NAME));
	}
    }
}
