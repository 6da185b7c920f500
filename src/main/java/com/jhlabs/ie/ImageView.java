package com.jhlabs.ie;

import com.jhlabs.app.Application;
import com.jhlabs.app.Task;
import javax.swing.JComponent;
import javax.swing.Scrollable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;

/**
 * ImageView displays an ImageDocument at an integer zoom scale and
 * passes mouse input to the current tool.
 */
public class ImageView extends JComponent implements Scrollable, MouseListener, ImageListener
{
    private ImageFrame frame;
    private ImageDocument document;
    private int scale = 1;
    private boolean showGrid = true;
    private boolean showSelection = true;

    /**
     * When set, painting rescales the composite image on every repaint instead of drawing the
     * cached screen image.
     */
    public static boolean slowButSureRepaint;

    /**
     * Construct an ImageView from an image.
     * @param image the Image to show.
     */
    public ImageView(ImageFrame frame, ImageDocument image)
    {
        super();
	this.frame = frame;
        this.document = image;
        setDoubleBuffered(true);
        setAutoscrolls(true);
        addMouseListener(this);
	image.addImageListener(this);

        // The background tile is static and loaded only once, by the first view made; waiting on
        // the tracker ensures its size is known before the first paint.
        if (backgroundImage == null)
        {
            backgroundImage = getToolkit().getImage(
                    getClass().getResource("background.gif"));
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(backgroundImage, 0);
            try { tracker.waitForID(0); }
            catch(InterruptedException e) { }
            tracker.removeImage(backgroundImage, 0);
        }

        this.setSize(xToX(image.getWidth()), yToY(image.getHeight()));
        this.revalidate();
    }

    public boolean isFocusTraversable() { return true; }

    /**
     * Return the image controlled by this view.
     */
    public ImageDocument getDocument() { return document; }

    /**
     * Change the 'logical' scale of the image.
     * @param dx the delta by which to change the viewing scale.
     */
    public void zoomBy(double dx)
    {
	// The product is truncated to an int, and setScale ignores results outside 1 to 16, so zooming
	// in by 2 from 16 or out by 0.5 from 1 leaves the scale unchanged.
	setScale((int)(scale*dx));
    }

    /**
     * Zoom to fit the width/height of the image.
     */
    public void zoomToFit()
    {
	Dimension dim = getParent().getSize();
	// Picks the largest fit ratio that keeps the whole image visible; it is then rounded down to
	// 1, 2, 4 or 8, so a ratio of 3 gives scale 2, and 1 is used even when the image is larger.
	double z = Math.min((double)dim.width/document.getWidth(),
			    (double)dim.height/document.getHeight());

	if (z < 2) setScale(1);
	else if (z < 4) setScale(2);
	else if (z < 8) setScale(4);
	else setScale(8);

    }

    /**
     * Set the 'logical' scale of this view of the image.
     * @param scale the new logical scaling.
     */
    public void setScale(int scale)
    {
	// Scales outside 1 to 16 are ignored silently, and an unchanged scale skips the resize and
	// revalidate.
	if (this.scale != scale && scale >= 1 && scale <= 16)
        {
	    this.scale = scale;
            this.setSize(xToX(document.getWidth()),
                         yToY(document.getHeight()));
	    this.revalidate();
	}
    }

    public void setShowSelection(boolean c)
    {
        showSelection = c;
        repaint();
    }

    public boolean getShowSelection() { return showSelection; }

    public void setShowGrid(boolean b)
    {
        showGrid = b;
        repaint();
    }

    public boolean getShowGrid() { return showGrid; }
    /**
     * These four convert between image pixels (lowercase) and view coordinates (uppercase);
     * view-to-image uses integer division, so at scale 4 view x of 0 to 3 all map to pixel 0.
     */
    public int xToX(int x) { return x*scale; }
    public int yToY(int y) { return y*scale; }
    public int XTox(int x) { return x/scale; }
    public int YToy(int y) { return y/scale; }

    // The following methods return the position of a pixel that has been
    // 'tweaked' to fall within the boundaries of the image and at the
    // center of the corresponding pixel at the current scale
    public int tweakX(int x)
    {
        int width = document.getWidth();
        int t = XTox(x);
        if (t < 0) t = 0;
        else if (t >= width) t = width-1;
        return xToX(t)+scale/2;
    }

    public int tweakY(int y)
    {
        int height = document.getHeight();
        int t = YToy(y);
        if (t < 0) t = 0;
        else if (t >= height) t = height-1;
        return yToY(t)+scale/2;
    }

    /**
     * Return the ImageApplication that controls this view.
     */
    public ImageApplication getImageApplication()
    {
	return (ImageApplication)document.getApplication();
    }

    /**
     * Return the tool that should be used with MouseEvent e.
     */
    public Tool getTool(MouseEvent e)
    {
	return getImageApplication().getTool();
    }

    public Dimension getPreferredSize()
    {
	return new Dimension(xToX(document.getWidth()),
			     yToY(document.getHeight()));
    }

    /**
     * Return the pixmap that determines the appearance of this view.
     */
    public Pixmap getPixmap()
    {
	return document.getPixmap();
    }

    /**
     * Return the pixmap of the active layer within the view.
     */
    public Pixmap getActivePixmap()
    {
        return document.getActivePixmap();
    }

    /**
     * Return the pixmap of the selection of the image.
     */
    public Pixmap getSelection()
    {
        return document.getSelection();
    }

    /**
     * Return the application's main frame.
     */
    public Frame getFrame()
    {
	return Application.theApplication.getFrame();
    }

    public static Image backgroundImage = null;

    /**
     * Tiles the background image over the intersection of the clip and the given area, aligning
     * tiles to multiples of the tile size so neighbouring repaints line up. The original clip is
     * restored afterwards.
     */
    public static void paintBackground(Component c, Graphics g,
					  int x, int y, int width, int height)
    {
	if (backgroundImage != null) {
	    Shape clip = g.getClip();
	    Rectangle clipBox = g.getClipBounds();
	    if (clipBox == null)
		clipBox = new Rectangle(c.getSize());
	    clipBox = clipBox.intersection(new Rectangle(x, y, width, height));
	    g.setClip(clipBox);
	    int bwidth = backgroundImage.getWidth(c);
	    int bheight = backgroundImage.getHeight(c);
	    // A size of -1 means the tile has not finished loading, in which case nothing is drawn.
	    if (bwidth != -1 && bheight != -1) {
		// Start is rounded down and end rounded up to tile boundaries; with a 16-pixel tile, a
		// clip from x 20 width 10 draws tiles at 16 and 32.
		int start_x = (clipBox.x/bwidth)*bwidth;
		int start_y = (clipBox.y/bheight)*bheight;
		int end_x = (((clipBox.x+clipBox.width)
			      +bwidth-1)/bwidth)*bwidth;
		int end_y = (((clipBox.y+clipBox.height)
			      +bheight-1)/bheight)*bheight;
		for (int yy = start_y; yy < end_y; yy += bheight) {
		    for (int xx = start_x; xx < end_x; xx += bwidth) {
			g.drawImage(backgroundImage, xx, yy, c);
		    }
		}
	    }
	    g.setClip(clip);
	}
    }

    public void paintBackground(Graphics g)
    {
	if (backgroundImage != null) {
	    Rectangle clipBox = g.getClipBounds();
	    if (clipBox == null) {
		clipBox = new Rectangle(getSize());
	    }

	    // The result of intersection is discarded, so the clip box is not limited to the image
	    // area here.
	    clipBox.intersection(new Rectangle(xToX(0), yToY(0),
						  xToX(document.getWidth()),
						  yToY(document.getHeight())));

	    int bwidth = backgroundImage.getWidth(this);
	    int bheight = backgroundImage.getHeight(this);
	    if (bwidth != -1 && bheight != -1) {
		int start_x = (clipBox.x/bwidth)*bwidth;
		int start_y = (clipBox.y/bheight)*bheight;
		int end_x = (((clipBox.x+clipBox.width)
			      +bwidth-1)/bwidth)*bwidth;
		int end_y = (((clipBox.y+clipBox.height)
			      +bheight-1)/bheight)*bheight;
		for (int y = start_y; y < end_y; y += bheight) {
		    for (int x = start_x; x < end_x; x += bwidth) {
			g.drawImage(backgroundImage, x, y, this);
		    }
		}
	    }
	}
    }

    public void paintGrid(Graphics g, Rectangle box)
    {
        int xx = xToX(document.getWidth());
        int yy = yToY(document.getHeight());

        g.setColor(Color.gray);
        // The +1 draws the closing line after the last pixel row and column of the box.
        for (int y = box.y; y < box.y+box.height+1; y++)
        {
            int t = yToY(y);
            g.drawLine(0, t, xx, t);
        }
        for (int x = box.x; x < box.x+box.width+1; x++)
        {
            int t = xToX(x);
            g.drawLine(t, 0, t, yy);
        }
    }

    /**
     * Paint the image associated with this view into the graphics device, g,
     * along the bounding box, box.
     */
    public void paintPixmap(Graphics g, Rectangle box, Pixmap image)
    {
	int scale = this.scale;

	Image screen = document.getScreenImage();
	if (screen != null)
	{
            if (!slowButSureRepaint)
            {
                // Scales the region from image pixels to view coordinates by giving destination
                // and source corners; the source uses box coordinates directly.
                g.drawImage(screen,
                            xToX(box.x),
                            yToY(box.y),
                            xToX(box.x+box.width),
                            yToY(box.y+box.height),
                            box.x,
                            box.y,
                            box.x+box.width,
                            box.y+box.height,
                            this);
            }
            else
            {
                g.drawImage(createImage(new FilteredImageSource(document.compositeImage.getSource(
                        box.x,
                        box.y,
                        box.width,
                        box.height),
                    new ReplicateScaleFilter(
                        box.width*scale,
                        box.height*scale))),
                    xToX(box.x),
                    yToY(box.y),
                    this);
            }
	}
    }

    public void paintSelection(Graphics g, Rectangle box,
                                  Layer selection, Layer image)
    {
        int scale = this.scale;
	// The grid is only drawn from scale 4 upward, matching paintAll.
	boolean gridShown = showGrid && this.scale >= 4;
        int pixelSize = 0;
	int lineExtra = 0;

        Rectangle bounds = image.getBounds();
        Pixmap pixmap = selection.getImage();
        int x, xOff;
        int y, yOff;

	// Without the grid, segments span the full cell
	if (!gridShown) {
	    // Without the grid a cell has no gap line, so segments are lengthened by one view pixel to
	    // meet the next cell; only the local scale changes, while steps still use this.scale.
	    scale++;
	}

        // Vertical lines
        Rectangle rect1 = box.intersection(bounds);
        // An edge is drawn wherever selection state changes between neighbouring pixels. prev is
        // seeded from the pixel left of or above the box so an edge at the box boundary is not
        // drawn twice.
        int prev;
        xOff = image.getX();
        yOff = image.getY();
        int yy = yToY(rect1.y);
        for (y = rect1.y; y < rect1.y + rect1.height; y++)
        {
            int xx = xToX(rect1.x);
            if (rect1.x > xOff)
                prev = (pixmap.getRGB(rect1.x-1-xOff, y-yOff)
                        == Pixmap.UNSELECTED ? 0 : 1);
            else
                prev = 0;
            for (x = rect1.x; x < rect1.x + rect1.width; x++)
            {
                int curall = (pixmap.getRGB(x-xOff, y-yOff) == Pixmap.UNSELECTED ? 0 : 1);
		if (curall != prev) {
		    g.drawLine(xx, yy, xx, yy + scale - 1);
		    prev = curall;
		}
                xx += this.scale;
            }
	    // Closes the right edge only when the box reaches the layer's right edge, since no further
	    // pixel would trigger the change.
	    if (prev != 0 && rect1.x + rect1.width == bounds.x + bounds.width) {
		g.drawLine(xx, yy, xx, yy + scale - 1);
	    }
            yy += this.scale;
        }

        // Horizontal lines
        int xx = xToX(rect1.x);
        for (x = rect1.x; x < rect1.x + rect1.width; x++)
        {
            yy = yToY(rect1.y);
            if (rect1.y > yOff)
                prev = (pixmap.getRGB(x-xOff, rect1.y-1-yOff)
                        == Pixmap.UNSELECTED ? 0 : 1);
            else
                prev = 0;
            for (y = rect1.y; y < rect1.y + rect1.height; y++)
            {
                int curall = (pixmap.getRGB(x-xOff, y-yOff) == Pixmap.UNSELECTED ? 0 : 1);
		if (curall != prev) {
		    g.drawLine(xx, yy, xx + scale - 1, yy);
		    prev = curall;
		}
                yy += this.scale;
            }
	    if (prev != 0 && rect1.y + rect1.height == bounds.y + bounds.height) {
		g.drawLine(xx, yy, xx + scale - 1, yy);
	    }
            xx += this.scale;
        }
    }

    /**
     * Paint the entire Image into the graphics device, g.
     */
    public void paintAll(Graphics g)
    {
	Pixmap pixmap = document.getPixmap();
        int scale = this.scale;
	Dimension vWindow = this.getSize();

	Rectangle clipBox = g.getClipBounds();
	Rectangle box = new Rectangle(0,0,vWindow.width,vWindow.height);
	if (clipBox != null)
	{
	    box = box.intersection(clipBox);
	}
        // Converts the clip to image pixels, adding scale-1 before dividing so a partly visible
        // pixel on the far edge is still repainted. The result is clamped to the image size.
        box = new Rectangle(XTox(box.x),
			    YToy(box.y),
			    XTox(box.x+box.width+scale-1),
			    YToy(box.y+box.height+scale-1));
	box = box.intersection(new Rectangle(0,0,document.getWidth(),document.getHeight()));

        // Upcall to highest frame to handle busy cursor
        frame.busyCursor(true);

	// Paint the background
	paintBackground(g);

	// Paint the internal images
	paintPixmap(g, box, pixmap);

	// Paint the grid
	if (showGrid && this.scale >= 4)
        {
	    paintGrid(g, box);
	}

        // Paint the selection
        g.setColor((document.hasFloatingSelection()
                ?Color.red
                    :Color.yellow));
	// The selection outline is red for a floating selection and yellow otherwise, and is traced
	// against the floating or bottom layer to match.
	if (showSelection)
	    paintSelection(g, box, document.getSelectionLayer(), (document.hasFloatingSelection()
                ?document.getFloatingLayer()
                    :document.getBottomLayer()));

        // Upcall to highest frame to handle busy cursor
        frame.busyCursor(false);
    }

    protected void paintComponent(Graphics g)
    {
	// Exceptions are printed rather than thrown so one failed paint does not stop Swing painting.
	try
	{
	    paintAll(g);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }

    public void busyCursor(boolean b)
    {
        frame.busyCursor(b);
    }

    /**
     * Draw a single pixel.  This method is intended for use by a tool.
     */
    public void updatePixel(int x, int y)
    {
        Graphics g = getGraphics();
        int color = document.getPixmap().getRGB(x, y);
        Color c = new Color(color);

	int scale = this.scale;
        int xx = xToX(x);
        int yy = yToY(y);
	// With the grid shown (from scale 4 up), the fill is inset by one view pixel so the grid line
	// stays visible.
	if (showGrid && this.scale >= 4)
        {
            scale--;
            xx++;
            yy++;
        }

        g.setColor(c);
        g.fillRect(xx, yy, scale, scale);
        g.dispose();
    }

    // ImageListener interface
    public void imageChanged(ImageEvent e)
    {
	switch(e.getID())
	{
	case ImageEvent.RESIZE:
	    // Document size changed
            this.setSize(xToX(document.getWidth()),
                         yToY(document.getHeight()));
	    this.revalidate();
	    break;
	case ImageEvent.REPAINT:
        {
            // Region changed: repaint it
            Rectangle rect = e.bounds;


            // Grows the repaint area by one view pixel on each side so the selection outline and
            // grid lines at the region's edges are also redrawn.
            int x = xToX(rect.x)-1;
            int y = yToY(rect.y)-1;
            int w = xToX(rect.x+rect.width)-x+2;
            int h = yToY(rect.y+rect.height)-y+2;

	    if (slowButSureRepaint) {
		Rectangle vrect = getVisibleRect();
		// The visible rectangle is converted to image pixels, partly visible ones included, and
		// the clip back to view coordinates.
		vrect.width = XTox(vrect.x+vrect.width-1)-XTox(vrect.x)+1;
                vrect.height = YToy(vrect.y+vrect.height-1)-YToy(vrect.y)+1;
		vrect.x = XTox(vrect.x);
		vrect.y = YToy(vrect.y);
		Rectangle rf = e.bounds;
		rf = rf.intersection(vrect);
		rf = rf.intersection(new Rectangle(0, 0,
						   document.getWidth(),
						   document.getHeight()));
		Graphics g = getGraphics();
		g.setClip(xToX(rf.x), yToY(rf.y), xToX(rf.width), yToY(rf.height));
		paintAll(g);
		g.dispose();
	    } else {
		repaint(x, y, w, h);
	    }
	    document.setChanged(true);
	    break;
        }
	case ImageEvent.REPAINT_NOW:
        {
            // Pixmap changed: paint it directly
	    Rectangle vrect = getVisibleRect();
	    vrect.width = XTox(vrect.x+vrect.width-1)-XTox(vrect.x)+1;
            vrect.height = YToy(vrect.y+vrect.height-1)-YToy(vrect.y)+1;
	    vrect.x = XTox(vrect.x);
	    vrect.y = YToy(vrect.y);
	    Rectangle rf = e.bounds;
	    rf = rf.intersection(vrect);
	    rf = rf.intersection(new Rectangle(0,0,
					       document.getWidth(),
					       document.getHeight()));
	    Graphics g = getGraphics();
            paintPixmap(g, rf, document.getPixmap());
	    g.dispose();
	    document.setChanged(true);
	    break;
        }
	}
    }

     /**
      * Do (or undo) a task.
      * @param t the task to do or undo.
      */
    public void doTask(Task t)
    {
	document.doTask(t);
    }

    /**
     * Move the floating selection by (dx, dy)
     */
    public void moveSelection(int dx, int dy, boolean dragging)
    {
        document.moveSelection(dx, dy, dragging);
    }

    /**
     * Check whether the corresponding image location is selected.
     */
    public boolean isSelectedAt(int x, int y)
    {
        Layer selection = document.getSelectionLayer();

        x = XTox(x);
        y = YToy(y);

        Rectangle bounds = selection.getBounds();
        if (!bounds.contains(x, y)) return false;
        // UNSELECTED in the selection pixmap marks an unselected pixel, matching the outline
        // drawing.
        if (selection.getImage().getRGB(x-selection.getX(),
                          y-selection.getY()) == Pixmap.UNSELECTED)
        {
            return false;
        }
        return true;
    }

    // MouseListener interface
    public void mousePressed(MouseEvent e)
    {
	this.requestFocus();

	Tool tool = getTool(e);
        if (tool != null)
        {
            // Alt or Meta temporarily switches to the dropper. A selection tool pressed inside a
            // floating selection switches to the arrow so the selection can be dragged.
            if ((e.isAltDown() || e.isMetaDown()) &&
                ImageApplication.toolbox.dropperTool != null)
            {
                tool = ImageApplication.toolbox.dropperTool;
            }
            else
            if (tool.isSelectionTool() &&
                document.hasFloatingSelection() &&
                isSelectedAt(e.getX(), e.getY()))
            {
                tool = ImageApplication.toolbox.arrowTool;
            }

            // Any tool other than the arrow first drops the floating selection so its pixels are
            // committed before the new edit.
            if (!(tool instanceof ArrowTool))
            {
                document.dropFloatingSelection();
            }
            tool.setView(this);
            tool.startDrag(this, e);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
	frame.enableCommands();
    }

    public void mouseClicked(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }

    /**
     * Return the color constant to use to paint, taking the ctrl key
     * into account.
     */
    public int getPaintColor(MouseEvent e)
    {
	if (e.isControlDown())
	    return getBgColor();
	else
	    return getFgColor();
    }

    /**
     * Return the foreground color constant for view.
     */
    public int getFgColor()
    {
	return ((ImageApplication)document.getApplication()).getFgColor();
    }

    /**
     * Return the background color constant for view.
     */
    public int getBgColor()
    {
	return ((ImageApplication)document.getApplication()).getBgColor();
    }

    /**
     * Set the foreground color constant for view to color.
     */
    public void setFgColor(int color)
    {
	((ImageApplication)document.getApplication()).setFgColor(color);
    }

    /**
     * Set the background color constant for view to color.
     */
    public void setBgColor(int color)
    {
	((ImageApplication)document.getApplication()).setBgColor(color);
    }

    public void showMessage(String msg)
    {
	frame.showMessage(msg);
    }

    // Scrollable interface
    public Dimension getPreferredScrollableViewportSize()
    {
	return getPreferredSize();
    }

    /**
     * Both scroll increments are a fixed 16 view pixels regardless of scale.
     */
    public int getScrollableUnitIncrement(Rectangle r, int p, int o)
    {
	return 16;
    }

    public int getScrollableBlockIncrement(Rectangle r, int p, int o)
    {
	return 16;
    }

    public boolean getScrollableTracksViewportWidth()
    {
	return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
	return false;
    }
}
