/*
 * Holds a layered raster image with a selection mask and an optional floating layer, flattens the
 * visible layers into a composite pixmap and pushes it to the screen through a MemoryImageSource.
 * Changes are bracketed by startUpdate and endUpdate: between them update and updateSelection grow
 * dirty rectangles, and endUpdate recomposites the dirty image area, repaints and notifies
 * ImageListeners. readFile picks a FileFormat by extension or header bytes and falls back to the
 * AWT toolkit; writeFile writes to a temporary file in the target's folder, then renames it over
 * the target. Crop, paste, clear, move and filter edits run as ImageTask subclasses through
 * doTask; a filter that has a matching customizer bean is applied only when its dialog is
 * confirmed.
 */
package com.jhlabs.ie;

import com.jhlabs.app.AppInternalFrame;
import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.SimpleClassLoader;
import com.jhlabs.app.VectorListModel;
import com.jhlabs.image.FillFilter;
import com.jhlabs.image.FilterContext;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.PreviewFilterCustomizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.beans.Beans;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Layer 0 is the background: its pixmap defines the document size, and most size queries fail with
 * no layers present.
 */
public class ImageDocument extends Document
{
    /**
     * Ordered bottom to top; layersModel wraps this vector, and changes go through the model while
     * getTopLayer, getBottomLayer and updateImage read the vector directly.
     */
    private Vector layers = new Vector();
    /**
     * Flattened result of all visible layers; it is resized on every size change, and its source
     * is the MemoryImageSource shown on screen.
     */
    public Pixmap compositeImage;
    /**
     * Mask kept at the document size, holding Pixmap.SELECTED or Pixmap.UNSELECTED per pixel.
     */
    public Layer documentSelection;
    /**
     * Mask for the floating layer, placed at the floating layer's position; getSelectionLayer
     * returns it instead of documentSelection while it is set.
     */
    public Layer floatingSelection;
    /**
     * Pixels lifted above the stack; while set, this layer is also the last element of layers.
     */
    public Layer floatingLayer;
    /**
     * Reassigned to the top layer by every getActiveLayer call.
     */
    public Layer activeLayer;
    /**
     * Built lazily by getScreenImage; null means the next call creates a new one.
     */
    private Image screenImage;
    /**
     * Taken from compositeImage; setting it animated lets newPixels push later changes.
     */
    private MemoryImageSource screenSource;
    /**
     * Created on the first addImageListener call, so a document with no listeners keeps it null.
     */
    private transient Vector listeners;
    /**
     * Union of image areas changed since startUpdate; null means none. Only this region is
     * recomposited.
     */
    private Rectangle dirtyRegion;
    /**
     * Union of selection-mask areas changed since startUpdate; it causes a repaint but no
     * recomposite.
     */
    private Rectangle dirtySelectionRegion;
    private int channelMask = -1;
    private boolean drawSelectionOnly;
    /**
     * Filter reused by repeatLastFilter and showLastFilter; set when a filter is applied without a
     * dialog or confirmed in one.
     */
    public ImageFilter lastFilter;
    protected transient VectorListModel layersModel;

    /**
     * Shared by all documents, so each write uses a new name such as "#ietmp1", then "#ietmp2".
     */
    private static int tmpFileIndex = 1;
    /**
     * Size recorded in startUpdate; endUpdate compares it with the current size to detect a
     * resize.
     */
    private int oldWidth, oldHeight;

    /**
     * Chosen by readFile or setFileFormat; writeFile refuses to run while it is null.
     */
    private FileFormat fileFormat;
    /**
     * Opaque per-format data, stored and returned unchanged.
     */
    private Object fileFormatInfo;


    public ImageDocument( Application application )
    {
        // A new empty document is 32 by 32 pixels.
        this( application, 32, 32 );
    }


    public ImageDocument( Application application, int width, int height )
    {
        super( application );
        // The model must exist before setPixmap, because setBottomLayer inserts the background
        // through it.
        layersModel = new VectorListModel( layers );
        Pixmap background = new Pixmap();
        background.setSize( width, height );
        compositeImage = background;

        Pixmap selection = new Pixmap();
        selection.setSize( width, height );
        // The selection must exist before setPixmap, because setBottomLayer resizes it to the new
        // background.
        documentSelection = new Layer( selection );

        Pixmap bottom = new Pixmap();
        bottom.setSize( width, height );
        setPixmap( bottom );
        // Needs compositeImage set, since the screen source is taken from its source.
        createScreenSource();
    }


    public void setFileFormat( FileFormat fileFormat )
    {
        this.fileFormat = fileFormat;
    }


    public FileFormat getFileFormat()
    {
        return fileFormat;
    }


    public void setFileFormatInfo( Object info )
    {
        fileFormatInfo = info;
    }


    public Object getFileFormatInfo()
    {
        return fileFormatInfo;
    }


    /**
     * Must come before any update calls and be paired with endUpdate; it drops any pending dirty
     * areas.
     */
    public void startUpdate()
    {
        dirtyRegion = null;
        dirtySelectionRegion = null;
        oldWidth = getWidth();
        oldHeight = getHeight();
    }


    /**
     * Runs in this order: a size change resizes the composite, rebuilds the screen image and sends
     * RESIZE; then pending dirty areas are recomposited and repainted. Example: dirtyRegion
     * (0,0,10,10) and dirtySelectionRegion (5,5,10,10) give a REPAINT event for (0,0,15,15), but
     * only the 10 by 10 image area is recomposited. Exceptions are printed and not rethrown, so
     * callers never see a failure here.
     */
    public void endUpdate()
    {
        try
        {
            if ( oldWidth != getWidth() || oldHeight != getHeight() )
            {
                compositeImage.setSize( getWidth(), getHeight() );
                invalidateScreenImage();
                notifyListeners( new ImageEvent( this, ImageEvent.RESIZE ) );
            }
            if ( dirtyRegion != null || dirtySelectionRegion != null )
            {
                if ( screenSource != null )
                {
                    // The event region covers both image and selection changes, so selection
                    // outlines repaint too.
                    Rectangle notifyRegion = dirtyRegion;
                    if ( notifyRegion == null )
                    {
                        notifyRegion = dirtySelectionRegion;
                    }
                    else if ( dirtySelectionRegion != null )
                    {
                        notifyRegion = notifyRegion.union( dirtySelectionRegion );
                    }
                    if ( dirtyRegion != null )
                    {
                        updateImage( dirtyRegion );
                        // The static flag in ImageView rebuilds the whole screen image instead of
                        // sending only the changed rectangle.
                        if ( ImageView.slowButSureRepaint )
                        {
                            invalidateScreenImage();
                        }
                        else
                        {
                            screenSource.newPixels( dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height );
                        }
                    }
                    notifyListeners( new ImageEvent( this, ImageEvent.REPAINT, notifyRegion ) );
                }
                // The pending areas are cleared and the document marked changed even when there
                // was no screen source to draw into.
                dirtyRegion = null;
                dirtySelectionRegion = null;
                setChanged( true );
            }
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
    }


    /**
     * After this, getScreenImage builds a fresh Image on its next call; the source is fetched
     * again after the composite is resized instead of reusing the old one.
     */
    public void invalidateScreenImage()
    {
        compositeImage.setSize( getWidth(), getHeight() );
        if ( screenImage != null )
        {
            screenImage.flush();
        }
        screenImage = null;
        createScreenSource();
    }


    /**
     * A null region is ignored. The first region is kept as the caller's own object; later ones
     * are merged with union, which returns a new bounding rectangle, so the caller's rectangle is
     * not changed.
     */
    public void update( Rectangle region )
    {
        if ( region != null )
        {
            if ( dirtyRegion != null )
            {
                dirtyRegion = dirtyRegion.union( region );
            }
            else
            {
                dirtyRegion = region;
            }
        }
    }


    public void update( Layer layer )
    {
        if ( layer != null )
        {
            // Uses the layer's bounds, which include its position in document coordinates.
            update( layer.getBounds() );
        }
    }


    private void update( Pixmap pixmap )
    {
        if ( pixmap != null )
        {
            updateAll();
        }
    }


    public void updateFloatingSelection()
    {
        // Does nothing when no layer is floating.
        if ( floatingLayer != null )
        {
            update( floatingLayer );
        }
    }


    public void updateAll()
    {
        // Marks the whole document, whose size comes from the bottom layer.
        update( new Rectangle( 0, 0, getWidth(), getHeight() ) );
    }


    /**
     * Works like update(Rectangle) but only feeds the repaint region, with no recomposite.
     */
    public void updateSelection( Rectangle region )
    {
        if ( region != null )
        {
            if ( dirtySelectionRegion != null )
            {
                dirtySelectionRegion = dirtySelectionRegion.union( region );
            }
            else
            {
                dirtySelectionRegion = region;
            }
        }
    }


    public void updateAllSelection()
    {
        // Uses the floating mask's bounds while a floating selection exists.
        if ( getSelection() != null )
        {
            updateSelection( getSelectionLayer().getBounds() );
        }
    }


    public int getWidth()
    {
        // Requires at least one layer, since the size is read from the bottom layer's pixmap.
        return getPixmap().getWidth();
    }


    public int getHeight()
    {
        return getPixmap().getHeight();
    }


    public ColorModel getColorModel()
    {
        // Always the default ARGB model, whatever the layers hold.
        return ColorModel.getRGBdefault();
    }


    public void setDrawSelectionOnly( boolean drawSelectionOnly )
    {
        // A full update follows, because updateImage draws the mask alone in place of the layers
        // while this flag is set.
        this.drawSelectionOnly = drawSelectionOnly;
        startUpdate();
        updateAll();
        endUpdate();
    }


    public boolean getDrawSelectionOnly()
    {
        return drawSelectionOnly;
    }


    private void createScreenSource()
    {
        screenSource = (MemoryImageSource)compositeImage.getSource();
        // An animated source sends newPixels calls to its consumers; turning off full-buffer
        // updates lets endUpdate send just the dirty rectangle.
        screenSource.setAnimated( true );
        screenSource.setFullBufferUpdates( false );
    }


    public void readFile( File file ) throws IOException
    {
        String filename = file.getName();
        // Called before reading so endUpdate can compare the loaded size with the old one.
        startUpdate();
        int extOffset = filename.lastIndexOf( '.' );
        // The extension keeps its dot and is lower-cased: "Photo.PNG" gives ".png", and a name
        // with no dot gives "".
        String extension = extOffset < 0 ? "" : filename.substring( extOffset ).toLowerCase();
        Vector fileFormats = ( (ImageApplication)getApplication() ).fileFormats;
        boolean pixmapImported = false;
        InputStream inFile = new FileInputStream( file );
        // The first 8 bytes let a format recognise the file by its content when the extension does
        // not match.
        byte[] header = new byte[8];
        inFile.read( header, 0, 8 );
        inFile.close();
        // Every format is checked with no early exit, so the last matching format in the list is
        // the one used.
        for ( Enumeration e = fileFormats.elements(); e.hasMoreElements(); )
        {
            FileFormat ff = (FileFormat)e.nextElement();
            if ( ff.canRead( extension ) || ff.canRead( header ) )
            {
                fileFormat = ff;
                pixmapImported = true;
            }
        }
        if ( pixmapImported )
        {
            InputStream in = null;
            try
            {
                in = new FileInputStream( file );
                fileFormat.readImage( file, in, this );
                setFileFormat( fileFormat );
            } finally
            {
                in.close();
            }
        }
        else
        {
            // use an AWT Image if possible
            Frame frame = new Frame();
            // The Frame exists only to reach the toolkit and to serve as the MediaTracker's
            // component; it is disposed once loading ends.
            Image img = frame.getToolkit().getImage( file.getPath() );
            MediaTracker tracker = new MediaTracker( frame );
            tracker.addImage( img, 0 );
            try
            {
                // Blocks until the image has loaded or failed; an interrupt becomes an
                // IOException.
                tracker.waitForID( 0 );
            } catch ( InterruptedException e )
            {
                throw new IOException( e.getMessage() );
            }
            // An image the toolkit could not decode leaves pixmapImported false.
            pixmapImported = !tracker.isErrorID( 0 );
            tracker.removeImage( img, 0 );
            frame.dispose();
            if ( pixmapImported )
            {
                setPixmap( new Pixmap( img.getSource() ) );
                // An image read by the toolkit has no FileFormat, so writeFile fails until a
                // format is chosen.
                setFileFormat( null );
            }
        }
        if ( !pixmapImported )
        {
            throw new java.io.IOException( "Can't read this image format" );
        }
        // Replaces the selection with a new mask sized to the loaded image.
        setSelection( new Pixmap( getWidth(), getHeight() ) );
        endUpdate();
        // Runs after endUpdate, which marks the document changed, so a freshly loaded file starts
        // unchanged.
        setChanged( false );
    }


    public void writeFile( File file ) throws IOException
    {
        if ( fileFormat == null )
        {
            throw new java.io.IOException( "This file format is not supported for writing" );
        }
        // The temporary file sits in the target's folder, so the target is only replaced after a
        // complete write.
        File tmpFile = new File( file.getParent(), "#ietmp" + tmpFileIndex++ );
        OutputStream out = null;
        try
        {
            // Merges any floating pixels into the background first, which changes the document
            // itself, not just the saved file.
            dropFloatingSelection();
            out = new BufferedOutputStream( new FileOutputStream( tmpFile ) );
            fileFormat.writeImage( tmpFile, out, this );
            out.close();
            // A false result from renameTo leaves the target as it was and is reported as an
            // IOException.
            if ( !tmpFile.renameTo( file ) )
            {
                throw new java.io.IOException( "Can't replace " + file.getName() );
            }
        } catch ( IOException e )
        {
            e.printStackTrace();
            if ( out != null )
            {
                out.close();
            }
            tmpFile.delete();
            throw e;
        } catch ( NoClassDefFoundError e )
        {
            if ( out != null )
            {
                out.close();
            }
            tmpFile.delete();
            throw new java.io.IOException( "GIF file format is not supported" );
        } catch ( Exception e )
        {
            e.printStackTrace();
            if ( out != null )
            {
                out.close();
            }
            tmpFile.delete();
            throw new java.io.IOException( e.getMessage() );
        }
    }


    public Pixmap getPixmap()
    {
        // Throws NullPointerException when there are no layers, since the bottom layer is then
        // null.
        Layer bottomLayer = getBottomLayer();
        return bottomLayer.getImage();
    }


    public void setBottomLayer( Layer layer )
    {
        // The old background's area is marked dirty so the area it uncovers is redrawn.
        Layer oldBottomLayer = getBottomLayer();
        if ( oldBottomLayer != null )
        {
            removeLayer( oldBottomLayer );
            update( oldBottomLayer );
        }
        if ( layer != null )
        {
            // Index 0 makes the new layer the background under all others.
            layersModel.insertElementAt( layer, 0 );
            // The selection is resized only when the bounds change; for example, replacing 32x32
            // with 640x480 resizes it to 640x480.
            if ( oldBottomLayer == null || !oldBottomLayer.getBounds().equals( layer.getBounds() ) )
            {
                documentSelection.setSize( layer.getWidth(), layer.getHeight() );
            }
            update( layer );
        }
    }


    public void setPixmap( Pixmap pixmap )
    {
        setBottomLayer( new Layer( "Background", pixmap ) );
    }


    public Layer getSelectionLayer()
    {
        // The floating mask takes priority, so selection queries work in the floating layer's own
        // pixels while it floats.
        if ( floatingSelection != null )
        {
            return floatingSelection;
        }
        else
        {
            return documentSelection;
        }
    }


    /**
     * Only swaps the reference; callers must mark the selection dirty and match its size
     * themselves.
     */
    public void setSelection( Layer selection )
    {
        documentSelection = selection;
    }


    public Pixmap getSelection()
    {
        return getSelectionLayer().getImage();
    }


    public void setSelection( Pixmap selection )
    {
        setSelection( new Layer( selection ) );
    }


    /**
     * Selection masks use Pixmap.SELECTED for selected and Pixmap.UNSELECTED for unselected, as
     * selectAll and selectNone show.
     */
    public void selectAllRGB( int color )
    {
        // Always fills the document mask; updateAllSelection then marks the bounds of whichever
        // mask getSelectionLayer returns.
        Pixmap pixmap = documentSelection.getImage();
        ImageGraphics g = pixmap.getImageGraphics();
        g.fillRect( color, 0, 0, pixmap.getWidth(), pixmap.getHeight() );
        updateAllSelection();
    }


    public void selectAll()
    {
        selectAllRGB( Pixmap.SELECTED );
    }


    public void selectNone()
    {
        selectAllRGB( Pixmap.UNSELECTED );
    }


    public void addLayer( Layer layer )
    {
        // New layers go on top of the stack.
        layersModel.addElement( layer );
    }


    public void removeLayer( Layer layer )
    {
        // Clears activeLayer if it is the layer being removed.
        if ( layer == activeLayer )
        {
            activeLayer = null;
        }
        layersModel.removeElement( layer );
    }


    public Layer getTopLayer()
    {
        // Returns null for an empty stack.
        if ( layers.size() > 0 )
        {
            return (Layer)layers.lastElement();
        }
        else
        {
            return null;
        }
    }


    public Layer getActiveLayer()
    {
        // Returns the top layer on every call, replacing any value given to setActiveLayer; while
        // a layer floats, this is the floating layer.
        activeLayer = getTopLayer();
        return activeLayer;
    }


    public void setActiveLayer( Layer activeLayer )
    {
        if ( activeLayer != this.activeLayer )
        {
            this.activeLayer = activeLayer;
        }
    }


    public Enumeration getLayerEnumeration()
    {
        // Enumerates the live vector, so changes made during the walk show up in it.
        return layers.elements();
    }


    public void setLayers( Vector layers )
    {
        // The model is pointed at the new vector so both stay the same list.
        this.layers = layers;
        layersModel.setDelegate( layers );
    }


    public Vector getLayers()
    {
        return layers;
    }


    public VectorListModel getLayersModel()
    {
        return layersModel;
    }


    public int getNumLayers()
    {
        return layersModel.size();
    }


    public Layer getDocumentSelectionLayer()
    {
        return documentSelection;
    }


    public Layer getFloatingSelectionLayer()
    {
        return floatingSelection;
    }


    public Layer getFloatingLayer()
    {
        return floatingLayer;
    }


    public void setFloatingLayer( Layer floatingLayer )
    {
        setFloatingLayer( floatingLayer, null );
    }


    /**
     * Floating layer is appended on top of the list and forced to the NORMAL paint mode; passing
     * null clears both floating fields.
     */
    public void setFloatingLayer( Layer floatingLayer, Layer floatingSelection )
    {
        // The old floating layer is removed and its area marked dirty before any new one is added.
        Layer oldFloatingLayer = getFloatingLayer();
        if ( oldFloatingLayer != null )
        {
            removeLayer( oldFloatingLayer );
            update( oldFloatingLayer );
        }
        if ( floatingLayer != null )
        {
            this.floatingLayer = floatingLayer;
            layersModel.addElement( floatingLayer );
            // Forced to NORMAL; setPaintMode can change it afterwards.
            floatingLayer.setOperation( PixelUtils.NORMAL );
            // May be null here; updateImage then builds a fully selected mask the size of the
            // layer.
            this.floatingSelection = floatingSelection;
            update( floatingLayer );
        }
        else
        {
            // Passing null clears both fields, so no mask stays behind without its layer.
            this.floatingLayer = null;
            this.floatingSelection = null;
        }
    }


    public void addFloatingLayer( Pixmap floatingPixmap, Pixmap floatingSelection, int x, int y )
    {
        Layer floatingLayer = new Layer( "Floating Selection", floatingPixmap );
        floatingLayer.setLocation( x, y );
        // With no mask given, a fully selected mask the size of the pixels is made, so the whole
        // pasted block shows.
        if ( floatingSelection == null )
        {
            floatingSelection = new Pixmap( floatingPixmap.getWidth(), floatingPixmap.getHeight() );
            ImageGraphics srcGraphics = floatingSelection.getImageGraphics();
            srcGraphics.fillRect( Pixmap.SELECTED, 0, 0, floatingSelection.getWidth(), floatingSelection.getHeight() );
        }
        Layer floatingSelectionLayer = new Layer( floatingSelection );
        floatingSelectionLayer.setLocation( x, y );
        setFloatingLayer( floatingLayer, floatingSelectionLayer );
    }


    public Dimension getSize()
    {
        // Same as the bottom layer's size.
        return getBottomLayer().getSize();
    }


    public Layer getBottomLayer()
    {
        if ( layers.size() > 0 )
        {
            return (Layer)layers.firstElement();
        }
        else
        {
            return null;
        }
    }


    public Pixmap getActivePixmap()
    {
        // Reads the top layer, which is the floating layer while one exists.
        return getActiveLayer().getImage();
    }


    public boolean hasSelection()
    {
        // Returns true in every case, since a document selection layer always exists.
        return true;
    }


    public boolean hasFloatingSelection()
    {
        if ( floatingLayer == null )
        {
            return false;
        }

        return true;
    }


    public Layer floatSelection()
    {
        return floatSelection( false );
    }


    /**
     * Only acts when nothing is floating, and returns the floating layer either way. Example:
     * selected bounds (10,20,30,40) give a 30 by 40 floating layer and mask, both placed at
     * (10,20). With nothing selected, the whole background is selected and lifted.
     */
    public Layer floatSelection( boolean clone )
    {
        if ( floatingLayer == null )
        {
            Rectangle selectionBounds = documentSelection.getImage().getSelectedBounds();
            if ( selectionBounds == null ) // none selected so get it all
            {
                selectionBounds = getBottomLayer().getBounds();
                selectAll();
            }
            // The pixmap is read before setFloatingLayer puts the new layer on top, so it refers
            // to the layer below the float.
            Pixmap pixmap = getActivePixmap();
            Layer selectedLayer = new Layer( "Floating Selection", new Pixmap( pixmap, selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height ) );
            selectedLayer.setLocation( selectionBounds.x, selectionBounds.y );
            floatingSelection = new Layer( new Pixmap( documentSelection.getImage(), selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height ) );
            floatingSelection.setLocation( selectionBounds.x, selectionBounds.y );
            setFloatingLayer( selectedLayer, floatingSelection );
            // Unless clone is true, the masked area of the source pixmap is redrawn onto itself
            // with operation 15.
            if ( !clone )
            {
                ImageGraphics g = pixmap.getImageGraphics();
                g.drawMaskedImage( pixmap, floatingSelection.getImage(),
                        selectionBounds.x, selectionBounds.y, 0, 0, 0, 0,
                        selectionBounds.width, selectionBounds.height,
                        15 );
            }
            // Rebuilds the whole screen image instead of only the dirty rectangle.
            invalidateScreenImage();
        }

        return floatingLayer;
    }


    public void dropFloatingSelection()
    {
        Layer floatingLayer = getFloatingLayer();
        if ( floatingLayer != null )
        {
            // Draws the floating pixels through their mask onto the background pixmap, at the
            // layer's position and with its paint mode.
            ImageGraphics g = getPixmap().getImageGraphics();
            g.drawMaskedImage( floatingLayer.getImage(), floatingSelection.getImage(),
                    floatingLayer.getX(), floatingLayer.getY(), 0, 0, 0, 0,
                    floatingLayer.getWidth(), floatingLayer.getHeight(),
                    floatingLayer.getOperation() );
            // Clears the document mask, then stamps the floating mask into it at the same spot, so
            // the dropped pixels stay selected.
            selectNone();
            g = documentSelection.getImage().getImageGraphics();
            g.drawMaskedImage( floatingSelection.getImage(), null,
                    floatingLayer.getX(), floatingLayer.getY(), 0, 0, 0, 0,
                    floatingLayer.getWidth(), floatingLayer.getHeight(),
                    floatingLayer.getOperation() );
            // Removes the floating layer and marks its area dirty.
            setFloatingLayer( null );
            updateAllSelection();
        }
    }


    public Layer layerUnder( Layer layer )
    {
        // Index 0 (the background) or -1 (not in the stack) both give null.
        int layerIndex = layersModel.indexOf( layer );
        if ( layerIndex > 0 )
        {
            return (Layer)layersModel.elementAt( layerIndex - 1 );
        }
        else
        {
            return null;
        }
    }


    /**
     * Merges a layer into the one directly below it using its paint mode and no mask, then removes
     * it. For the background layer or a layer not in the stack, nothing happens.
     */
    public void dropLayer( Layer layer )
    {
        if ( layer != null )
        {
            Layer belowLayer = layerUnder( layer );
            if ( belowLayer != null )
            {
                ImageGraphics g = belowLayer.getImage().getImageGraphics();
                g.drawMaskedImage( layer.getImage(), null,
                        layer.getX(), layer.getY(), 0, 0, 0, 0,
                        layer.getWidth(), layer.getHeight(),
                        layer.getOperation() );
                removeLayer( layer );
                // Another layer dropped leaves the floating selection floating.
                if ( layer == floatingLayer )
                {
                    setFloatingLayer( null );
                }
                updateAllSelection();
            }
        }
    }


    public void addImageListener( ImageListener listener )
    {
        if ( listeners == null )
        {
            listeners = new Vector();
        }
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.addElement( listener );
    }


    public void removeImageListener( ImageListener listener )
    {
        if ( listeners != null )
        {
            listeners.removeElement( listener );
        }
    }


    /**
     * Listeners are called in the order they were added; an exception from one stops the rest and
     * goes to the caller.
     */
    public void notifyListeners( ImageEvent imageEvent )
    {
        if ( listeners != null )
        {
            for ( Enumeration e = listeners.elements(); e.hasMoreElements(); )
            {
                ImageListener iv = (ImageListener)e.nextElement();
                iv.imageChanged( imageEvent );
            }
        }
    }


    /**
     * Needs the application frame to create the image; newPixels then pushes the full buffer to
     * it.
     */
    public Image getScreenImage()
    {
        if ( screenImage == null )
        {
            screenImage = getApplication().getFrame().
                    createImage( screenSource );
            screenSource.newPixels();
        }

        return screenImage;
    }


    public void updateImage( Rectangle region )
    {
        updateImage( region.x, region.y, region.width, region.height );
    }


    public void updateImage( int x, int y, int width, int height )
    {
        ImageGraphics g = compositeImage.getImageGraphics();

        // Keeps the document mask the same size as the document after resizes.
        if ( documentSelection.getWidth() != getWidth() || documentSelection.getHeight() != getHeight() )
        {
            documentSelection.setSize( getWidth(), getHeight() );
        }

        // A floating layer needs a mask to draw; when none was given a fully selected one is made
        // at the layer's position.
        if ( floatingLayer != null && floatingSelection == null )
        {
            Pixmap selectedPixmap = new Pixmap( floatingLayer.getWidth(), floatingLayer.getHeight() );
            floatingSelection = new Layer( selectedPixmap );
            floatingSelection.setLocation( floatingLayer.getX(), floatingLayer.getY() );
            ImageGraphics srcGraphics = selectedPixmap.getImageGraphics();
            srcGraphics.fillRect( Pixmap.SELECTED, 0, 0, selectedPixmap.getWidth(), selectedPixmap.getHeight() );
        }

        // Matches the floating mask to its layer. A size mismatch resizes the mask and refills it
        // fully selected, which discards its old shape; a position mismatch moves the mask onto
        // the layer.
        if ( floatingLayer != null )
        {
            if ( floatingSelection.getWidth() != floatingLayer.getWidth() || floatingSelection.getHeight() != floatingLayer.getHeight() )
            {
                floatingSelection.setSize( floatingLayer.getWidth(), floatingLayer.getHeight() );
                Pixmap selectedPixmap = floatingSelection.getImage();
                ImageGraphics srcGraphics = selectedPixmap.getImageGraphics();
                srcGraphics.fillRect( Pixmap.SELECTED, 0, 0, selectedPixmap.getWidth(), selectedPixmap.getHeight() );
            }
            if ( floatingSelection.getX() != floatingLayer.getX() || floatingSelection.getY() != floatingLayer.getY() )
            {
                floatingSelection.setLocation( floatingLayer.getX(), floatingLayer.getY() );
            }
        }


        if ( drawSelectionOnly )
        {
            // Draws only the mask over the whole document, whatever region was passed.
            g.drawImage( documentSelection.getImage(), documentSelection.getX(), documentSelection.getY(), documentSelection.getWidth(), documentSelection.getHeight() );
        }
        else
        {
            // Clears only the dirty rectangle to 0; each visible layer is then drawn at its full
            // bounds.
            g.fillRect( 0, x, y, width, height );
            boolean isBottom = true;
            for ( Enumeration e = layers.elements(); e.hasMoreElements(); )
            {
                Layer layer = (Layer)e.nextElement();
                // Hidden layers are skipped and do not count as the bottom, so if the background
                // is hidden, the first visible layer above it draws with REPLACE.
                if ( !layer.isVisible() )
                {
                    continue;
                }
                Rectangle bounds = layer.getBounds();
                Pixmap pixmap = layer.getImage();
                // Bottom layer always draws with REPLACE regardless of its own setting, since
                // there is nothing under it to combine with.
                int operation = isBottom ? PixelUtils.REPLACE : layer.getOperation();
                // Only the floating layer is drawn through a mask; every other layer draws all its
                // pixels.
                if ( layer == floatingLayer )
                {
                    g.drawMaskedImage( pixmap, floatingSelection.getImage(),
                            bounds.x, bounds.y, 0, 0, 0, 0, bounds.width, bounds.height,
                            operation );
                }
                else
                {
                    g.drawMaskedImage( pixmap, null,
                            bounds.x, bounds.y, 0, 0, 0, 0, bounds.width, bounds.height,
                            operation );
                }
                isBottom = false;
            }
        }
    }


    /**
     * Prints the document state, then forces a full recomposite and repaint.
     */
    public void dump()
    {
        System.out.println( "Document: " );
        System.out.println( "Width: " + getWidth() );
        System.out.println( "Height: " + getHeight() );
        System.out.println( "Layers: " );
        for ( Enumeration e = layers.elements(); e.hasMoreElements(); )
        {
            Layer layer = (Layer)e.nextElement();
            System.out.println( " " + layer );
        }
        System.out.println( "Pixmap: " + getPixmap() );
        System.out.println( "Floater: " + getFloatingLayer() );
        System.out.println( "Selection: " + documentSelection );
        System.out.println( "Composite: " + compositeImage );
        System.out.println( "screenImage: " + screenImage );
        System.out.println( "screenSource: " + screenSource );

        startUpdate();
        updateAll();
        endUpdate();
    }


    public void setPaintMode( int paintMode )
    {
        Layer floatingLayer = getFloatingLayer();
        // Only a floating layer's mode is changed; without one this does nothing.
        if ( floatingLayer != null )
        {
            startUpdate();
            floatingLayer.setOperation( paintMode );
            updateAll();
            endUpdate();
        }
    }


    public void moveSelection( int dx, int dy, boolean clone )
    {
        // Runs as a task through doTask, like the other edit commands below.
        doTask( new MoveSelectionTask( this, dx, dy, clone ) );
    }


    public void crop()
    {
        doTask( new CropTask( this ) );
    }


    public void doCut()
    {
        // Copies first, since clearing may remove the floating pixels.
        doCopy();
        doClear();
    }


    /**
     * Copies active pixels and the selection mask cropped to the selected bounds; with nothing
     * selected it selects and copies the whole image.
     */
    public void doCopy()
    {
        Pixmap image = getActivePixmap();
        Pixmap selection = getSelection();
        // When a layer is floating, both the pixels and the mask come from the floating layer.
        Rectangle r = selection.getSelectedBounds();
        if ( r == null ) // none selected so get it all
        {
            selectAll();
            // Bounds are read again from the same selection pixmap after selectAll.
            r = selection.getSelectedBounds();
        }
        // Element 0 holds the pixels and element 1 the mask, both cropped to the same rectangle;
        // PasteTask reads them in this order.
        Pixmap[] clipping =
                {
                        new Pixmap( image, r.x, r.y, r.width, r.height ),
                        new Pixmap( selection, r.x, r.y, r.width, r.height )
                };
        PixmapSelection ts = new PixmapSelection( clipping );
        // The same object is both the contents and the clipboard owner.
        ImageApplication.clipboard.setContents( ts, ts );
    }


    /**
     * Does nothing while the clipboard holds no pixmap data.
     */
    public void doPaste()
    {
        Transferable contents = ImageApplication.clipboard.getContents( this );
        if ( contents != null && contents.isDataFlavorSupported( PixmapSelection.pixmapFlavor ) )
        {
            doTask( new PasteTask( this ) );
        }
    }


    public void doClear()
    {
        // A floating selection is discarded through ClearTask; otherwise the selected area is
        // filled with the background colour, which goes through filterImage and may open a
        // customizer dialog.
        if ( hasFloatingSelection() )
        {
            doTask( new ClearTask( this ) );
        }
        else
        {
            filterImage( new FillFilter( ( (ImageApplication)getApplication() ).getBgColor() ) );
        }
    }


    public void filterImageAndSelection( ImageFilter filter )
    {
        filterImage( filter, true );
    }


    public void filterImage( ImageFilter filter )
    {
        filterImage( filter, false );
    }


    /**
     * Looks for a bean named after the filter class plus "Customizer"; for a class named
     * BlurFilter it would load BlurFilterCustomizer through SimpleClassLoader.ourLoader. If found,
     * the method opens a dialog and returns without filtering. If the class is missing, or setup
     * throws, the filter is applied at once.
     */
    public void filterImage( ImageFilter filter, boolean filterSelection )
    {
        getApplication().busyCursor( true );

        try
        {
            Component custom = (Component)Beans.
                    instantiate( SimpleClassLoader.ourLoader, filter.getClass().getName() + "Customizer" );
            if ( custom instanceof FilterCustomizer )
            {
                ( (FilterCustomizer)custom ).setFilterContext( (FilterContext)getApplication() );
            }
            if ( custom instanceof PreviewFilterCustomizer )
            {
                PreviewFilterCustomizer pCustom = (PreviewFilterCustomizer)custom;
                Layer layer = getActiveLayer();
                Pixmap selection = getSelection();
                Pixmap imageData = layer.getImage();
                Image srcImage = null;
                Rectangle selectedBounds = selection.getSelectedBounds();
                boolean wholeImage = false;
                if ( selectedBounds != null )
                {
                    if ( hasFloatingSelection() )
                    {
                        // With a floating selection, the bounds are moved to 0,0, since the active
                        // layer is then the floating layer.
                        selectedBounds.move( 0, 0 );
                    }
                }
                else
                {
                    selectedBounds = new Rectangle( 0, 0, imageData.getWidth(), imageData.getHeight() );
                    wholeImage = true;
                }
                // Unless the customizer previews the whole image, the preview is clipped to its
                // size; for example, a 300x50 selection with a 100x100 preview size becomes
                // 100x50.
                if ( !pCustom.previewWholeImage() )
                {
                    Dimension previewSize = pCustom.getPreviewSize();
                    selectedBounds.width = Math.min( selectedBounds.width, previewSize.width );
                    selectedBounds.height = Math.min( selectedBounds.height, previewSize.height );
                }
                // With no selection, a plain crop of the layer is used; otherwise the crop is
                // masked by the selection.
                if ( wholeImage )
                {
                    srcImage = custom.createImage( imageData.getSource( selectedBounds.x, selectedBounds.y, selectedBounds.width, selectedBounds.height ) );
                }
                else
                {
                    srcImage = custom.createImage( new Pixmap( imageData, selection, selectedBounds.x, selectedBounds.y, selectedBounds.width, selectedBounds.height ).getSource() );
                }
                pCustom.setBackgroundImage( ImageView.backgroundImage );
                pCustom.setPreviewImage( srcImage );
            }

            ( (Customizer)custom ).setObject( filter );

            FilterCustomizerDialog dialog = new FilterCustomizerDialog( this, filter.toString(), (Customizer)custom, filter );
            // The enclosing class sets the dialog's private field directly, since it is nested
            // here.
            dialog.filterSelection = filterSelection;
            getApplication().getDesktopPane().add( dialog, JLayeredPane.MODAL_LAYER );
            dialog.setVisible( true );
            // The dialog applies the filter on OK, through filterImageNoCustomizer.
            getApplication().busyCursor( false );
            return;
        } catch ( ClassNotFoundException e )
        {
            // use no custom filter, simply apply
        } catch ( Exception e )
        {
            System.out.println( "Exception in Customizer: " + e );
            e.printStackTrace();
        }
        // Records the filter only on this direct path; the dialog records it itself when OK is
        // pressed.
        lastFilter = filter;
        filterImageNoCustomizer( filter, filterSelection );
    }


    public void filterImageNoCustomizer( ImageFilter filter, boolean filterSelection )
    {
        // The busy cursor is shown only while the task runs.
        getApplication().busyCursor( true );
        doTask( new FilterTask( this, filter, filterSelection ) );
        getApplication().busyCursor( false );
    }


    public void repeatLastFilter()
    {
        // Applies the last filter again with no dialog, and never to the selection mask.
        filterImageNoCustomizer( lastFilter, false );
    }


    public void showLastFilter()
    {
        filterImage( lastFilter, false );
    }


    public void filterSelection( ImageFilter filter )
    {
        startUpdate();
        // Drops any floating pixels first, so the document mask is the one that gets filtered.
        dropFloatingSelection();
        Pixmap selection = getSelection();
        // The filtered mask replaces the old one, and only the selection is marked dirty.
        selection = new Pixmap( new FilteredImageSource( selection.getSource(), filter ) );
        setSelection( selection );
        updateAllSelection();
        endUpdate();
    }


    static class CropTask extends ImageTask
    {
        private ImageDocument document;


        public CropTask( ImageDocument document )
        {
            super( document );
            this.document = document;
        }


        /**
         * Crops the document to the selected bounds of the active pixmap; for example, a selection
         * at (10,10) sized 50x40 gives a 50 by 40 background. endUpdate then sees the size change
         * and sends RESIZE.
         */
        public void doTask()
        {
            Pixmap selection = document.getSelection();
            Pixmap image = document.getActivePixmap();
            Rectangle r = selection.getSelectedBounds();
            // The state is saved even with nothing selected, since the task is recorded either way.
            super.doTask();
            if ( r != null )
            {
                if ( document.hasFloatingSelection() )
                {
                    // While a layer floats, the image is the floating layer, so the crop starts at
                    // its own origin.
                    r.move( 0, 0 );
                }
                document.startUpdate();
                document.setPixmap( new Pixmap( image, r.x, r.y, r.width, r.height ) );
                // Removes the floating layer, since its pixels were the source of the crop.
                document.setFloatingLayer( null );
                document.endUpdate();
            }
        }


        public String getPresentationName()
        {
            return "Crop";
        }
    }


    static class PasteTask extends ImageTask
    {
        private ImageDocument document;
        private Pixmap[] clipping;


        /**
         * Made only while the clipboard holds pixmap data; see doPaste.
         */
        public PasteTask( ImageDocument document )
        {
            super( document );
            this.document = document;
            // Reads the clipboard once, when the task is built; if the flavor is missing or the
            // transfer throws, clipping stays null.
            Transferable contents = ImageApplication.clipboard.getContents( this );
            if ( contents.isDataFlavorSupported( PixmapSelection.pixmapFlavor ) )
            {
                try
                {
                    clipping = (Pixmap[])contents.getTransferData( PixmapSelection.pixmapFlavor );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                    return;
                }
            }
        }


        public void doTask()
        {
            document.startUpdate();
            super.doTask();
            // Copies the clipboard pixmaps so repeated pastes do not share them.
            Pixmap pixmap = new Pixmap( clipping[0] );
            Pixmap selection = new Pixmap( clipping[1] );
            Layer layer = new Layer( pixmap );

            // center in document
            layer.setLocation( ( document.getWidth() - pixmap.getWidth() ) / 2, ( document.getHeight() - pixmap.getHeight() ) / 2 );
            Layer selectedLayer = new Layer( selection );
            selectedLayer.setLocation( layer.getLocation() );
            document.startUpdate();
            // Any earlier floating selection is merged down before the new one takes its place.
            document.dropFloatingSelection();
            // This mask layer starts unpositioned; updateImage moves it onto the floating layer's
            // location.
            document.setFloatingLayer( layer, new Layer( selection ) );
            document.endUpdate();
        }


        public String getPresentationName()
        {
            return "Paste";
        }
    }


    static class ClearTask extends ImageTask
    {
        private ImageDocument document;


        public ClearTask( ImageDocument document )
        {
            super( document );
            this.document = document;
        }


        public void doTask()
        {
            document.startUpdate();
            super.doTask();
            // Only floating pixels are discarded; when nothing floats, the task changes nothing.
            if ( document.hasFloatingSelection() )
            {
                document.update( document.getFloatingLayer() );
                document.setFloatingLayer( null );
            }
            document.endUpdate();
        }


        public String getPresentationName()
        {
            return "Clear";
        }
    }


    static class FilterTask extends ImageTask
    {
        private ImageDocument document;
        private ImageFilter filter;
        private Rectangle bounds;
        private Rectangle repaintBounds;
        private boolean filterSelection;


        public FilterTask( ImageDocument document, ImageFilter filter, boolean filterSelection )
        {
            super( document );
            this.document = document;
            this.filter = filter;
            this.filterSelection = filterSelection;
        }


        /**
         * Filters the floating layer, the selected part of the active layer, or the whole active
         * layer when nothing is selected. A result of a different size, or filtering the mask
         * along with the pixels, ends up in a floating layer; otherwise the result is drawn back
         * in place through the mask. Example: a filter that doubles size on a 20x20 selection at
         * (5,5) gives a 40 by 40 floating layer at (5,5).
         */
        public void doTask()
        {
            boolean noSelection = false;
            boolean floatSelection = false;
            super.doTask();
            document.startUpdate();

            Layer activeLayer = document.getActiveLayer();
            Layer source = null;
            Layer floatingLayer = document.getFloatingLayer();

            Pixmap selection = document.getSelection();
            if ( floatingLayer != null )
            {
                bounds = floatingLayer.getBounds();
                source = floatingLayer;
                // The floating layer is filtered in its own coordinates, starting at 0,0.
                bounds.y = bounds.x = 0;
            }
            else
            {
                source = activeLayer;
                bounds = selection.getSelectedBounds();
                if ( bounds == null )
                {
                    noSelection = true;
                    // With no selection there is no mask to filter, so the flag is turned off.
                    filterSelection = false;
                    bounds = activeLayer.getBounds();
                }
                else
                {
                    // Filtering the mask along with the pixels sends the result to a floating
                    // layer.
                    floatSelection = filterSelection;
                }
            }
            Pixmap srcPixmap = source.getImage();

            ImageProducer src = null;
            if ( noSelection )
            {
                src = srcPixmap.getSource( bounds.x, bounds.y, bounds.width, bounds.height );
            }
            else
            {
                // The source is masked by the selection, so only selected pixels reach the filter.
                Pixmap maskedSrc = new Pixmap( srcPixmap, selection, bounds.x, bounds.y, bounds.width, bounds.height );
                src = maskedSrc.getSource();
            }

            FilteredImageSource filteredSrc = new FilteredImageSource( src, filter );
            Pixmap result = new Pixmap( filteredSrc );
            Rectangle filteredBounds = new Rectangle( result.getWidth(), result.getHeight() );

            Pixmap filteredSelection = selection;
            if ( filterSelection )
            {
                ImageProducer selectionSrc = selection.getSource( bounds.x, bounds.y, bounds.width, bounds.height );
                FilteredImageSource filteredSelectionSrc = new FilteredImageSource( selectionSrc, filter );
                filteredSelection = new Pixmap( filteredSelectionSrc );
            }

            // A size change cannot be drawn back in place, so the result is made to float.
            if ( filteredBounds.width != bounds.width || filteredBounds.height != bounds.height )
            {
                floatSelection = true;
            }

            if ( floatingLayer != null || floatSelection )
            {
                if ( noSelection )
                {
                    // Only reached when there is no selection and the size changed: the layer's
                    // image is replaced and the selection resized to match.
                    source.setImage( result );
                    document.setSelection( new Pixmap( result.getWidth(), result.getHeight() ) );
                }
                else if ( floatingLayer != null )
                {
                    // Keeps the old position; the mask is the filtered one, or the current mask
                    // unchanged when the selection is not filtered.
                    document.addFloatingLayer( result, filteredSelection, floatingLayer.getX(), floatingLayer.getY() );
                }
                else
                {
                    // The selection becomes a new floating layer at its old origin, with a fully
                    // selected mask.
                    document.addFloatingLayer( result, null, bounds.x, bounds.y );
                }
            }
            else
            {
                // The original pixels in the area are saved before they are overwritten in place.
                saveArea( bounds, srcPixmap );
                if ( noSelection )
                {
                    filteredSelection = null;
                }
                ImageGraphics g = srcPixmap.getImageGraphics();
                g.drawMaskedImage( result, filteredSelection, bounds.x, bounds.y, 0, 0, bounds.x, bounds.y, bounds.width, bounds.height, 0 );
                // Writes the filtered mask back over the selection at the same bounds.
                if ( filterSelection )
                {
                    g = selection.getImageGraphics();
                    g.drawImage( filteredSelection, bounds.x, bounds.y, bounds.width, bounds.height );
                }
            }

            // Covers both the filtered area and the source layer, so a layer that grew or shrank
            // is fully repainted.
            repaintBounds = bounds.union( source.getBounds() );
            document.update( repaintBounds );
            document.endUpdate();
        }


        public String getPresentationName()
        {
            return "Filter";
        }
    }


    /**
     * Internal frame that shows a filter's customizer with OK and Cancel; OK records the filter
     * and applies it to the document.
     */
    public static class FilterCustomizerDialog extends AppInternalFrame implements ActionListener
    {
        private ImageDocument document;
        private Customizer customizer;
        private ImageFilter filter;
        private JButton okButton, cancelButton;
        private boolean ok;
        private boolean filterSelection;


        public FilterCustomizerDialog( ImageDocument document, String title, Customizer customizer, ImageFilter filter )
        {
            super( title, true );

            this.document = document;
            ok = false;
            this.customizer = customizer;
            this.filter = filter;

            getContentPane().setLayout( new BorderLayout() );
            getContentPane().add( (java.awt.Component)customizer, "Center" );
            JPanel buttonPanel = new JPanel();
            getContentPane().add( buttonPanel, "South" );

            buttonPanel.add( okButton = new JButton( "OK" ) );
            buttonPanel.add( cancelButton = new JButton( "Cancel" ) );
            // Enter triggers OK.
            getRootPane().setDefaultButton( okButton );
            okButton.addActionListener( this );
            cancelButton.addActionListener( this );

            pack();
            setLocation( 100, 16 );

            // A customizer that listens for property changes is registered with the application
            // while the frame is open, and removed when either button is pressed.
            if ( customizer instanceof PropertyChangeListener )
            {
                document.getApplication().addPropertyChangeListener( (PropertyChangeListener)customizer );
            }
        }


        public boolean showDialog()
        {
            setVisible( true );
            // Returns the ok flag as it stands right after setVisible.
            return ok;
        }


        public void actionPerformed( ActionEvent event )
        {
            Object source = event.getSource();
            if ( source == cancelButton )
            {
                if ( customizer instanceof PropertyChangeListener )
                {
                    document.getApplication().removePropertyChangeListener( (PropertyChangeListener)customizer );
                }
                setVisible( false );
            }
            else if ( source == okButton )
            {
                ok = true;
                if ( customizer instanceof PropertyChangeListener )
                {
                    document.getApplication().removePropertyChangeListener( (PropertyChangeListener)customizer );
                }
                setVisible( false );
                // Records the filter for repeatLastFilter before applying it, using the
                // filterSelection flag the document set.
                document.lastFilter = filter;
                document.filterImageNoCustomizer( filter, filterSelection );
            }
        }
    }
}
