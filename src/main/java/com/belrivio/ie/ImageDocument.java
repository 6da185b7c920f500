package com.belrivio.ie;

import com.belrivio.app.AppInternalFrame;
import com.belrivio.app.Application;
import com.belrivio.app.Document;
import com.belrivio.app.SimpleClassLoader;
import com.belrivio.app.VectorListModel;
import com.belrivio.image.FillFilter;
import com.belrivio.image.FilterContext;
import com.belrivio.image.FilterCustomizer;
import com.belrivio.image.PreviewFilterCustomizer;
import com.sun.java.swing.JButton;
import com.sun.java.swing.JLayeredPane;
import com.sun.java.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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

/**
* Class to handle IE specific interaction with application Document
*/

public class ImageDocument extends Document {

    private Vector layers;
	public Pixmap compositeImage;
    public Layer documentSelection; // always here
	public Layer floatingSelection; // only available during floating
	public Layer floatingLayer;
    public Layer activeLayer;

	private Image screenImage;
	private MemoryImageSource screenSource;
	private transient Vector listeners;	// ImageListeners

	private Rectangle dirtyRegion, dirtySelectionRegion;

	// Channel mask, 0xAARRGGBB
    private int channelMask = -1;

	// Don't blit layers, just the selection onto the composite image
	private boolean drawSelectionOnly;

	// The last used image filter
	public ImageFilter lastFilter;

	// List model view over 'layers'
	protected transient VectorListModel layersModel;

	static private int tmpFileIndex = 1;

	/**
	* Document size at startUpdate()
	*/
	private int oldWidth;
	private int oldHeight;

	// Keep track of File Format info
	private FileFormat fileFormat;
	private Object fileFormatInfo;

	/**
	* Create a new document with default size 32x32
	*/
	public ImageDocument(Application a) {
		this(a, 32, 32);
    }

	/**
	* Create a new document with the given size
	*/
    public ImageDocument(Application a, int w, int h) {

		super(a);

        this.layers = new Vector();
		this.layersModel = new VectorListModel(layers);

		// This one contains all the layers composited together
		compositeImage = new Pixmap();
		compositeImage.setSize(w, h);

		// Provide a selection that at the size of the document by default
		Pixmap selimage = new Pixmap();
		selimage.setSize(w, h);
		this.documentSelection = new Layer(selimage);

		// Provide a background pixmap as the lowest layer
		// (and the size will match the above selection)
        Pixmap pix = new Pixmap();
		pix.setSize(w, h);
		setPixmap(pix);

		createScreenSource();
    }

	// File I/O

	public void setFileFormat(FileFormat format) {
		fileFormat = format;
	}

	public FileFormat getFileFormat() {
		return fileFormat;
	}

	public void setFileFormatInfo(Object info) {
		fileFormatInfo = info;
	}

	public Object getFileFormatInfo() {
		return fileFormatInfo;
	}

	/**
	* Start the accumulation of update regions
	*/
	public void startUpdate() {
		dirtyRegion = dirtySelectionRegion = null;

		// Remember document size at startUpdate()
		oldWidth = getWidth();
		oldHeight = getHeight();
	}


	public void endUpdate() {

	 try {
		// If document size changed, resize the composite and recreate the screen image

		if((oldWidth != getWidth()) || (oldHeight != getHeight())) {
			compositeImage.setSize(getWidth(), getHeight());
			invalidateScreenImage();

			// Tell Views to sync up also (canvas size changed)
			notifyListeners(new ImageEvent(this, ImageEvent.RESIZE));
        }

		// If anything changed, process the update regions

		if(dirtyRegion != null||dirtySelectionRegion != null) {
			if(screenSource != null) {
				Rectangle tot;

				// The repaint area is the union of both dirty regions, but only dirtyRegion is
				// recomposited; a selection-only change just repaints.
				tot = dirtyRegion;
				if(tot == null)
					tot = dirtySelectionRegion;
				else if(dirtySelectionRegion != null){
					tot = tot.union(dirtySelectionRegion);
				}

				if(dirtyRegion != null) {
					// Update the offscreen composite image
					updateImage(dirtyRegion);

					// When this flag is set the whole screen image is rebuilt instead of flushing
					// only the dirty rectangle.
					if(ImageView.slowButSureRepaint) {
						// Re-extract the image to the screen
						invalidateScreenImage();
					}
					else {
						// Flush just this region
						screenSource.newPixels(dirtyRegion.x, dirtyRegion.y,
							dirtyRegion.width, dirtyRegion.height);
                    }
				}

				// Repaint request for the total dirty area
				notifyListeners(new ImageEvent(this, ImageEvent.REPAINT, tot));
			}

			// Regions are cleared after use so the next update cycle starts empty even if
			// startUpdate() is not called.
			dirtyRegion = dirtySelectionRegion = null;

			setChanged(true);
		}
	  } catch(Exception e) {
		e.printStackTrace();
	  }

	}



	/**
	* Invalidate the cached screen image
	* Any view that has a reference to this Image will be screwed
	*/
	public void invalidateScreenImage() {
		// The composite is resized before the source is taken from it, so the new screen source
		// matches the current document size.
		compositeImage.setSize(getWidth(), getHeight());
		if(screenImage != null) {
			// Views still holding the old Image keep a flushed image; they are expected to call
			// getScreenImage() again.
			screenImage.flush();
        }

		// Totally recreate it
		screenImage = null;
		createScreenSource();
	}


	/**
	* Adds a region to the dirty region
	*
	* @param dr Dirty region to be covered by next updateImage()/repaint
	*/
	public void update(Rectangle dr) {
		if(dr != null) {
			if(this.dirtyRegion != null)
				this.dirtyRegion = this.dirtyRegion.union(dr);
			else
				this.dirtyRegion = dr;
		}
	}

	/**
	* Adds the bounds of the given layer to the dirty region
	*
	* @param layer
	*/
	public void update(Layer layer) {
		if(layer != null) {
			Rectangle dr = layer.getBounds();
			update(dr);
		}
	}


	/**
	* Marks the whole document as dirty when a pixmap is given
	*/
	private void update(Pixmap pixmap) {
		if(pixmap != null) {
			updateAll();
       	}
    }


	/**
	* Updates the area occupied by the floating selection
	*/
	public void updateFloatingSelection() {
		if(floatingLayer != null)
			update(floatingLayer);
	}

	/**
	* Marks the whole document as dirty
	*/
	public void updateAll() {
		update(new Rectangle(0, 0, getWidth(), getHeight()));
	}


	/**
	* Adds a region to the dirty selection region
	*/
	public void updateSelection(Rectangle dr) {
		if(dr != null) {
			if(this.dirtySelectionRegion != null)
				this.dirtySelectionRegion = this.dirtySelectionRegion.union(dr);
			else
				this.dirtySelectionRegion = dr;
		}
	}

	public void updateAllSelection() {
		if(getSelection() != null) {
			updateSelection(getSelectionLayer().getBounds());
		}
	}


	/**
	* Return width of document
	*/
	public int getWidth() {
		return getPixmap().getWidth();
    }

	/**
	* Return height of document
	*/
	public int getHeight() {
		return getPixmap().getHeight();
    }


	/**
	* Return ColorModel of document
	*/
	public ColorModel getColorModel() {
		// This is fixed for now
		return ColorModel.getRGBdefault();
    }


	/**
	* Set the drawSelectionOnly flag
	*/
	public void setDrawSelectionOnly(boolean v) {
		drawSelectionOnly = v;

		// Repaint everything
		startUpdate();
		updateAll();
		endUpdate();
    }

	public boolean getDrawSelectionOnly() {
		return drawSelectionOnly;
    }


	// Private

	private void createScreenSource() {
		// The composite's source is assumed to be a MemoryImageSource; the cast fails otherwise.
		screenSource = (MemoryImageSource)compositeImage.getSource();

		// Animated mode with partial updates lets endUpdate() push just a dirty rectangle through
		// newPixels(x, y, w, h).
		screenSource.setAnimated(true);
		screenSource.setFullBufferUpdates(false);
	}


	// File I/O

	/**
	* Reads a file into this document, determining the correct FileFormat automatically
	*/
	public void readFile(File file) throws IOException {
		String name = file.getName();
		boolean success = false;
		startUpdate();

		// Lowercased suffix, or empty if there is none
		int i = name.lastIndexOf('.');
		String suffix = (i < 0 ? "" : name.substring(i).toLowerCase());

		// Ask the image application what file formats are supported
		Vector supportedFormats = ((ImageApplication)getApplication()).fileFormats;

			// Read in some bytes for magic testing
			InputStream in = new FileInputStream(file);
			// Only the first 8 bytes are read for magic testing; a shorter file leaves the rest of
			// the array as zero.
			byte [] bytes = new byte[8];
			in.read(bytes, 0, 8);
			in.close();

			// Pick the last format that recognises the suffix or the magic bytes
			for(Enumeration e = supportedFormats.elements(); e.hasMoreElements(); ) {
				FileFormat f = (FileFormat)e.nextElement();
				if(f.canRead(suffix)||f.canRead(bytes)) {
					fileFormat = f;
					success = true;
				}

            }

        if(success) {
			InputStream ain = null;
			try {
				ain = new FileInputStream(file);
				fileFormat.readImage(file, ain, this);
				setFileFormat(fileFormat);
				success = true;
			} finally {
				// ain is opened before the try can fail on anything else, so it is non-null here
				// unless the FileInputStream constructor itself throws.
				ain.close();
			}
        }
		else {
			// Fall back to the toolkit image loader
			Frame frame = new Frame();
			Image anImage = frame.getToolkit().getImage(file.getPath());

			MediaTracker mTracker = new MediaTracker(frame);
			mTracker.addImage(anImage, 0);
			try {
				// Blocks until the toolkit has finished loading or has failed; an interrupt
				// becomes an IOException.
				mTracker.waitForID(0);
			} catch(InterruptedException e) {
				throw new IOException(e.getMessage());
            }
			// An image the toolkit could not decode leaves success false.
			success = !mTracker.isErrorID(0);
			mTracker.removeImage(anImage, 0);
			frame.dispose();

			// Create a Pixmap from the loaded image's source
			if(success) {
				Pixmap pixmap = new Pixmap(anImage.getSource());
				setPixmap(pixmap);
				setFileFormat(null);
			}
        }

		if(!success)
			throw new IOException("Can't read this image format");

		// Reset the selection
		setSelection(new Pixmap(getWidth(), getHeight()));

		// If we are here, then the image was read
        endUpdate();

		// Cleared after endUpdate(), which marks the document changed, so a freshly read file
		// starts unmodified.
		setChanged(false);
    }


	public void writeFile(File sfo) throws IOException {
		if(fileFormat == null) {
			throw new IOException("This file format is not supported for writing");
        }

		// A tempfile within same directory
		File tfo = new File(sfo.getParent(), "#ietmp" + (tmpFileIndex++));

		OutputStream aout = null;
		try {

			// Get rid of any ants
			dropFloatingSelection();

			aout = new BufferedOutputStream(new FileOutputStream(tfo));
			fileFormat.writeImage(tfo, aout, this);
			aout.close();

			// If we get here, then everything was ok
			if(!tfo.renameTo(sfo)) {
				throw new IOException("Can't replace " + sfo.getName());
			}
		} catch(IOException ioe) {
			ioe.printStackTrace();
			if(aout != null) {
				aout.close();
            }

			// Remove the junk file
			tfo.delete();

			throw(ioe);
		} catch(NoClassDefFoundError nce) {
			if(aout != null) {
				aout.close();
            }

			// Remove the junk file
			tfo.delete();

			throw new IOException("GIF file format is not supported");
        } catch(Exception ce) {
			ce.printStackTrace();
			if(aout != null) {
				aout.close();
            }

			// Remove the junk file
			tfo.delete();

			throw new IOException(ce.getMessage());
        }
    }



	/**
	 * @return Pixmap (this should only be used for background manipulation let by UI stuff)
	 */
	public Pixmap getPixmap() {
		return getBottomLayer().getImage();
	}

	/**
	* Replaces the bottom layer
	*/
	public void setBottomLayer(Layer layer) {
		Layer old = getBottomLayer();
		if(old != null) {
			removeLayer(old);
			update(old);
		}
		if(layer != null) {
			// The background is always index 0; getPixmap(), getWidth() and getHeight() rely on
			// this and fail when there are no layers.
			layersModel.insertElementAt(layer, 0);

			// Resize the selection mask only if the bounds changed
			if((old == null) || !(old.getBounds().equals(layer.getBounds()))) {
				documentSelection.setSize(layer.getWidth(), layer.getHeight());
			}

			update(layer);
        }
    }


	/**
	* Sets bottom layer
	*/
	public void setPixmap(Pixmap pixmap) {

		Layer layer = new Layer("Background", pixmap);
		setBottomLayer(layer);
    }


	/**
	* Gets the floating selection layer if present, else the document selection
	*/
	public Layer getSelectionLayer() {
		if(floatingSelection != null) {
			return floatingSelection;
		}
		else {
			return documentSelection;
        }
    }


	public void setSelection(Layer lye) {
		documentSelection = lye;
    }


	/**
	* Gets the current selection pixmap
	*/

	public Pixmap getSelection() {
		Pixmap pix;
		if(floatingSelection != null) {
			pix = floatingSelection.getImage();
		}
		else {
			pix = documentSelection.getImage();
        }
		return pix;
	}


	/**
	* Sets the document selection
	*/
	public void setSelection(Pixmap pix) {
		setSelection(new Layer(pix));
    }


	/**
	* Selects using given RGB
	*/
	public void selectAllRGB(int rgb) {
		Pixmap pix = documentSelection.getImage();
		ImageGraphics g = pix.getImageGraphics();
		g.fillRect(rgb, 0, 0, pix.getWidth(), pix.getHeight());
		updateAllSelection();
    }


	/**
	* Selects whole document
	*/
	public void selectAll() {
		// Opaque black marks selected pixels and opaque white unselected ones, matching the fills
		// used for default floating selections.
		selectAllRGB(Pixmap.SELECTED);
    }


	/**
	* Unselects entire image
	*/
	public void selectNone() {
		selectAllRGB(Pixmap.UNSELECTED);
    }


	// Layer interface


	/**
	* Add a new layer onto the document at the top
	* Caller must update() it
	*/
	public void addLayer(Layer a) {
		layersModel.addElement(a);
    }


	public void removeLayer(Layer b) {
		if(b == activeLayer)
			activeLayer = null;
        layersModel.removeElement(b);
    }


	/**
	* Get layer on top -- this is graphically topmost
	*/
	public Layer getTopLayer() {
		if(layers.size() > 0)
			return (Layer)layers.lastElement();
		else
			return null;
    }


	/**
	* Gets the active layer
	*/
	public Layer getActiveLayer() {
		// For now, this "is" the top layer
		activeLayer = getTopLayer();
		return activeLayer;
    }


	public void setActiveLayer(Layer a) {
		if(a != activeLayer)
			activeLayer = a;
    }


	/**
	* Obtain enumeration of the layers
	*/
	public Enumeration getLayerEnumeration() {
		return layers.elements();
    }


	/**
	* This should be used probably ONLY by views
	* since the Vector is returned
	*/
	public void setLayers(Vector l) {
		// The model is pointed at the new vector too, keeping layers and layersModel over the same
		// list.
		this.layers = l;
		layersModel.setDelegate(l);
    }


	/**
	* Get all layers
	*/
	public Vector getLayers() {
		return layers;
    }


	/**
	* Get layers model
	*/
	public VectorListModel getLayersModel() {
		return layersModel;
    }

	/**
	* Get quantity of layers
	*/
	public int getNumLayers() {
		return layersModel.size();
    }


	// Floating selection interface
	/**
	* Returns layer for document selection
	*/
	public Layer getDocumentSelectionLayer() {
		return documentSelection;
    }


	/**
	* Returns floating layer for selection (if present)
	*/
	public Layer getFloatingSelectionLayer() {
		return floatingSelection;
    }


	/**
	* Gets the current floating layer
	*/
	public Layer getFloatingLayer() {
		return floatingLayer;
	}


	/**
	* Sets the floating layer without a selection layer
	*/
	public void setFloatingLayer(Layer a) {
		setFloatingLayer(a, null);
    }


	/**
	* Sets the floating layer + its selection layer
	* */
	public void setFloatingLayer(Layer floater, Layer sels) {

		// Kill old floating layer -- just in case
		Layer old = getFloatingLayer();
		// Any existing floater is removed first so at most one floating layer is in the stack.
		if(old != null) {
			removeLayer(old);
			update(old);
        }

		if(floater != null) {

			floatingLayer = floater;
			layersModel.addElement(floater); // fire layer added
			// Operation 1 is the default for newly floated layers; setPaintMode() can change it
			// later.
			floater.setOperation(1);

			floatingSelection = sels;

			update(floater);
		}
		else {
			// Clearing the floater always clears its selection as well, so a floating selection
			// never exists without a floating layer.
			floatingLayer = null;
			floatingSelection = null;
        }
    }

	/**
	 * Add a floating layer with the given pixmap AND with the bounds which is the
	 * same size as the pixmap, at the given x and y document coords
	 */
	public void addFloatingLayer(Pixmap pixmap, Pixmap selpixmap, int x, int y) {
		Layer floater = new Layer("Floating Selection", pixmap);
		floater.setLocation(x, y);

		// Create full selection for pasting by default
		if(selpixmap == null) {
			selpixmap = new Pixmap(pixmap.getWidth(), pixmap.getHeight());
			ImageGraphics g = selpixmap.getImageGraphics();
			g.fillRect(Pixmap.SELECTED, 0, 0, selpixmap.getWidth(), selpixmap.getHeight());
        }

		Layer sels = new Layer(selpixmap);
		sels.setLocation(x, y);
		setFloatingLayer(floater, sels);
    }


	// Size interface
	/**
	 * Returns the size of the bottom layer
	 */
	public Dimension getSize() {
		return getBottomLayer().getSize();
	}

	public Layer getBottomLayer() {
		if(layers.size() > 0)
			return (Layer)layers.firstElement();
		else
			return null;
	}


	/**
	* Returns active pixmap
	* TODO: support vector layers
	*/
	public Pixmap getActivePixmap() {
		return getActiveLayer().getImage();
	}


	/**
	* Returns whether document has any selection in effect
	* If false, implies the whole area is selected
	*/
	public boolean hasSelection() {
		// TODO: figure this
		return true;
	}


	/**
	* Returns whether document has a floating selection active
	*/
	public boolean hasFloatingSelection() {
		if(floatingLayer == null)
			return false;
		else {
			return true;

            }
	}


	/**
	* Floats the current selection
	* Returns the created floating layer
	*/
	public Layer floatSelection() {
		return floatSelection(false);
	}

	/**
	* Floats the current selection; if leave_bg is false, the selected
	* area is cleared from the active pixmap
	*/
	public Layer floatSelection(boolean leave_bg) {
		if(floatingLayer == null) {
			// Rectangle for floating selection
			Rectangle ddrec = documentSelection.getImage().getSelectedBounds();

			// Create the default rect
			if(ddrec == null) {
				ddrec = getBottomLayer().getBounds();

				// Nothing was selected, so select everything
				selectAll();
            }
			Pixmap ipix = getActivePixmap();

			Pixmap pixmap = new Pixmap(ipix, ddrec.x, ddrec.y, ddrec.width, ddrec.height);
			Layer lye = new Layer("Floating Selection", pixmap);
			lye.setLocation(ddrec.x, ddrec.y);

			// Create the floating selection from the same area of the document selection
			floatingSelection = new Layer(new Pixmap(documentSelection.getImage(), ddrec.x, ddrec.y, ddrec.width, ddrec.height));

			floatingSelection.setLocation(ddrec.x, ddrec.y);

			// The floating layer and the floating selection layer have the same bounds
			setFloatingLayer(lye, floatingSelection);

			if(!leave_bg) {
				// Clear the area at the original place of ddrec
				ipix.getImageGraphics().drawMaskedImage(
						ipix, // select basis for copy
						floatingSelection.getImage(), ddrec.x, ddrec.y, // select stencil
						0, 0, 0, 0, ddrec.width, ddrec.height,
						15);
            }

			// The float changes the composite outside the dirty-region mechanism, so the whole
			// screen image is rebuilt.
			invalidateScreenImage();
        }

		return floatingLayer;
    }


	/**
	* Drops the current floating selection onto the bottom layer
	*/
	public void dropFloatingSelection() {
		Layer lye = getFloatingLayer();
		if(lye != null) {
			// The floater is merged into the bottom layer, not the active layer, through its
			// stencil and with its own operation.
			getPixmap().getImageGraphics().drawMaskedImage(
				lye.getImage(), // select basis for copy
				floatingSelection.getImage(), // select stencil
				lye.getX(), lye.getY(),
				0, 0, 0, 0, lye.getWidth(), lye.getHeight(),
				lye.getOperation());

			// The selection is reset to none and then the floating stencil is drawn back at the
			// floater's position, so the selection follows where the float was dropped.
			selectNone();
			documentSelection.getImage().getImageGraphics().drawMaskedImage(
				floatingSelection.getImage(), // select basis for copy
				null, // no stencil
				lye.getX(), lye.getY(),
				0, 0, 0, 0, lye.getWidth(), lye.getHeight(),
				lye.getOperation());

			setFloatingLayer(null);
			updateAllSelection();
        }
    }


	/**
	* Returns the layer below the given layer, or null
	* Returns null if layer is currently "first" layer
	*/
	public Layer layerUnder(Layer lyr) {
		int indexof = layersModel.indexOf(lyr);
		// Index 0 is the bottom layer, so it has no layer under it.
		if(indexof > 0) {
			return (Layer)layersModel.elementAt(indexof - 1);
		}
		return null;
	}

	/**
	* Draws this layer onto the layer under it and removes it
	*/
	public void dropLayer(Layer lyr) {
		if(lyr != null) {
			Layer lyeund = layerUnder(lyr);
			if(lyeund != null) {
				lyeund.getImage().getImageGraphics().drawMaskedImage(
					lyr.getImage(), // select basis for copy
					null, // no stencil
					lyr.getX(), lyr.getY(),
					0, 0, 0, 0, lyr.getWidth(), lyr.getHeight(),
					lyr.getOperation());

				removeLayer(lyr);
				// Another layer dropped leaves the floating selection floating.
				if(lyr == floatingLayer) {
					setFloatingLayer(null);
				}
				updateAllSelection();
            }
		}
    }


	/// Events:

	/**
	* Manage listeners added by caller
	*/
	public void addImageListener(ImageListener l) {
		if(listeners == null)
			listeners = new Vector();
		listeners.addElement(l);
    }


	public void removeImageListener(ImageListener l) {
		if(listeners != null)
			listeners.removeElement(l);
    }


	/**
	* Notify listeners about any events
	*/
	public void notifyListeners(ImageEvent iev) {
		if(listeners != null)
			for(Enumeration e = listeners.elements(); e.hasMoreElements(); )
				((ImageListener)e.nextElement()).imageChanged(iev);
    }






	/// Screen image stuff:

	/**
	* Get the screen image
	*/
	public Image getScreenImage() {
		// The screen image is built lazily from screenSource; newPixels() pushes the current
		// composite into it once created.
		if(screenImage == null) {
			screenImage = getApplication().getFrame().createImage(screenSource);
			screenSource.newPixels();
        }
		return screenImage;
    }


	/**
	* Cause the screen image to be updated from the contents of the layers
	* at the given bounds.
	*
	* @param rc
	*/
	public void updateImage(Rectangle rc) {
        updateImage(rc.x, rc.y, rc.width, rc.height);
    }



	/**
	* Iterate layers, and for each layer, draw the visible contents at the
	* given area.
	*
	* @param dx_rc
	* @param dy_rc
	* @param dwidth_rc
	* @param dheight_rc
	*/
	public void updateImage(int dx_rc, int dy_rc, int dwidth_rc, int dheight_rc) {
		// Create the composite image
		ImageGraphics g = compositeImage.getImageGraphics();

		// The document selection is kept at document size here because a resize elsewhere may not
		// have reached it.
		if(documentSelection.getWidth() != getWidth()||documentSelection.getHeight() != getHeight()) {
			documentSelection.setSize(getWidth(), getHeight());
        }

		// Check if floating layer is set, but no floating selection pixmap
		if((floatingLayer != null) && (floatingSelection == null)) {
			Pixmap selpixmap = new Pixmap(floatingLayer.getWidth(), floatingLayer.getHeight());
			floatingSelection = new Layer(selpixmap);
			floatingSelection.setLocation(floatingLayer.getX(), floatingLayer.getY());

			// Select the whole floating layer by default
			ImageGraphics gg = selpixmap.getImageGraphics();
			gg.fillRect(Pixmap.SELECTED, 0, 0, selpixmap.getWidth(), selpixmap.getHeight());
		}

		// Check if floating selection matches floating layer bounds, if not, just resize it to avoid exc
		if(floatingLayer != null) {

			// The floating selection stencil must match the floating layer's size before
			// compositing; when it does not, it is resized and refilled as fully selected, so any
			// partial mask is lost.
			if((floatingSelection.getWidth() != floatingLayer.getWidth())||(floatingSelection.getHeight() != floatingLayer.getHeight())) {
				floatingSelection.setSize(floatingLayer.getWidth(), floatingLayer.getHeight());
				Pixmap pixmap = floatingSelection.getImage();

				ImageGraphics gg = pixmap.getImageGraphics();
				gg.fillRect(Pixmap.SELECTED, 0, 0, pixmap.getWidth(), pixmap.getHeight());
			}

			// The stencil is kept at the floating layer's position so that moving the floater
			// moves its mask with it.
			if(((floatingSelection.getX() != floatingLayer.getX())||(floatingSelection.getY() != floatingLayer.getY()))) {
				floatingSelection.setLocation(floatingLayer.getX(), floatingLayer.getY());
			}
        }

		if(drawSelectionOnly) {
			// Just draw the selection, not the layers
			g.drawImage(documentSelection.getImage(), documentSelection.getX(), documentSelection.getY(), documentSelection.getWidth(), documentSelection.getHeight());
        }
		else {
			// Blank out the dest rectangle first
			g.fillRect(0, dx_rc, dy_rc, dwidth_rc, dheight_rc);

			boolean zop = true;

			// Draw each layer from the bottom up, except first draw as opaque
			for(Enumeration e = layers.elements(); e.hasMoreElements(); ) {
				Layer lye = (Layer)e.nextElement();
				if(lye.isVisible()) {
					Rectangle rr = lye.getBounds();
					Pixmap pixmap = lye.getImage();

					// The bottom visible layer is always drawn opaque
					int op = zop ? 0 : lye.getOperation();

					// Only the floating layer is drawn through a stencil; every other layer is
					// drawn without a mask.
					if(lye == floatingLayer) {
						g.drawMaskedImage(
							pixmap, // select basis for copy
							floatingSelection.getImage(), // select stencil
							rr.x, rr.y,
							0, 0, 0, 0, rr.width, rr.height,
							op);
                    }
					else {
						// Normal path: no stencil, the layer is opaque
						g.drawMaskedImage(
							pixmap, // select basis for copy
							null,
							rr.x, rr.y,
							0, 0, 0, 0, rr.width, rr.height,
							op);
                    }
					// Cleared after the first visible layer only, so hidden layers at the bottom
					// do not count as the opaque base.
					zop = false;
                }
			}
		}
	}



	// Debug hooks:

	/**
	* Debug stuff
	*/
	public void dump() {

		System.out.println("Document: ");
		System.out.println("Width: " + getWidth());
		System.out.println("Height: " + getHeight());
		System.out.println("Layers: ");
		for(Enumeration e = layers.elements(); e.hasMoreElements(); ) {
			Layer lye = (Layer)e.nextElement();
			System.out.println(" " + lye);
        }
		System.out.println("Pixmap: " + getPixmap());
		System.out.println("Floater: " + getFloatingLayer());
		System.out.println("Selection: " + documentSelection);
		System.out.println("Composite: " + compositeImage);
		System.out.println("screenImage: " + screenImage);
		System.out.println("screenSource: " + screenSource);

		// Regenerate the screen
		startUpdate();
		updateAll();
		endUpdate();
    }

	// Doc-specific operations

	/**
	* Set paint mode of the floating layer, if possible
	*/
	public void setPaintMode(int mode) {
		Layer lye = getFloatingLayer();
		if(lye != null) {
			startUpdate();
			lye.setOperation(mode);

			updateAll();
			endUpdate();
        }
    }


	/**
	* Moves the selection by the given offset
	*
	* @param dx
	* @param dy
	* @param doCopy
	*/
	public void moveSelection(int dx, int dy, boolean doCopy) {
		doTask(new MoveSelectionTask(this, dx, dy, doCopy));
	}

	/**
	* Crop image to size of selection, or fail
	*/
	public void crop() {
		doTask(new CropTask(this));
	}


	// Cut/Copy/Paste:
	/**
	* Cut a selection to the clipboard
	*/
	public void doCut() {

		// First copy to clipboard
		doCopy();

		// Then clear the selection
		doClear();
    }

	/**
	 * Copy the current selection of the active layer to clipboard
	 */
	public void doCopy() {
		Pixmap pix = getActivePixmap();
		Pixmap selpix = getSelection();
		Rectangle rec = selpix.getSelectedBounds();
		if(rec == null) { // none selected so get it all
			selectAll();
			rec = selpix.getSelectedBounds();
		}
		Pixmap cbpix = new Pixmap(pix, rec.x, rec.y, rec.width, rec.height);
		Pixmap cbselpix = new Pixmap(selpix, rec.x, rec.y, rec.width, rec.height);

		PixmapSelection pixmapSelection = new PixmapSelection(new Pixmap [] { cbpix, cbselpix });

		ImageApplication.clipboard.setContents(pixmapSelection, pixmapSelection);
    }


	/**
	 * Paste the clipboard as a new floating layer
	 */
	public void doPaste() {
		// Nothing happens while the clipboard holds no pixmap data.
		Transferable tf = ImageApplication.clipboard.getContents(this);
		if(tf != null && tf.isDataFlavorSupported(PixmapSelection.pixmapFlavor)) {
			doTask(new PasteTask(this));
		}
	}


	/**
	* Clears the floating selection, or fills the selection with the bg color
	*/
	public void doClear() {
		if(hasFloatingSelection())
			doTask(new ClearTask(this));
		else
			filterImage(new FillFilter(
				((ImageApplication)getApplication()).getBgColor()));
    }



	/**
	* Does a filter on the selection of the floating layer or active layer,
	* filtering the selection too
	* Will consult the userinput dialog !! (FilterCustomizer)
	*/
	public void filterImageAndSelection(ImageFilter iffing) {
		filterImage(iffing, true);
	}


	public void filterImage(ImageFilter iffing) {
		filterImage(iffing, false);
    }

	public void filterImage(ImageFilter iffing, boolean filtsel) {

		getApplication().busyCursor(true);

		try {
			// The customizer is found by naming convention: the filter's class name plus
			// "Customizer". If no such class exists, the filter runs directly.
			Component custy = (Component)Beans.instantiate(
				SimpleClassLoader.ourLoader,
				iffing.getClass().getName() + "Customizer");
			if(custy instanceof FilterCustomizer) {
				((FilterCustomizer)custy).setFilterContext(
					(FilterContext)getApplication());
            }

			// See if the customizer dialog wants an image to display

			if(custy instanceof PreviewFilterCustomizer) {
				PreviewFilterCustomizer pf_custy = (PreviewFilterCustomizer)custy;

				Layer layer = getActiveLayer();

				Pixmap selpix = getSelection();
				Pixmap layerpix = layer.getImage();

				Rectangle srec = selpix.getSelectedBounds();
				boolean all_selected = false;
				if(srec != null) {

					// Get selection within float, if in float
					if(hasFloatingSelection()) {
						// Inside a float the preview starts at the floater's own origin rather
						// than document coordinates.
						srec.move(0, 0);
                    }
                }
				else {
					srec = new Rectangle(0, 0, layerpix.getWidth(), layerpix.getHeight());
					all_selected = true;
                }

				// Trim the pixmap based on previewWholeImage() setting
				if(!pf_custy.previewWholeImage()) {
					Dimension pdim = pf_custy.getPreviewSize();
					// Example: a 500x300 selection with a 200x200 preview size is trimmed to
					// 200x200 from its top-left corner.
					srec.width = Math.min(srec.width, pdim.width);
					srec.height = Math.min(srec.height, pdim.height);
                }

				Image image;
				if(all_selected) {
					image = custy.createImage(
							layerpix.getSource(srec.x, srec.y, srec.width, srec.height));
                }
				else {
					// Only the selected part
					image = custy.createImage(
							(new Pixmap(layerpix, selpix, srec.x, srec.y, srec.width, srec.height)).getSource());
                }

				pf_custy.setBackgroundImage(ImageView.backgroundImage);
				pf_custy.setPreviewImage(image);
            }

			((Customizer)custy).setObject(iffing);

			FilterCustomizerDialog ffd = new FilterCustomizerDialog(this,
				iffing.toString(), (Customizer)custy, iffing);
			ffd.filtsel = filtsel;
			getApplication().getDesktopPane().add(ffd,
				JLayeredPane.MODAL_LAYER);
			// With a customizer the filter runs later from the dialog's OK button, with the same
			// filtsel.
			getApplication().busyCursor(false);
			return;
		} catch(ClassNotFoundException iee) {
			// stay silent if no Customizer class found!
		} catch(Exception e) {
			System.out.println("Exception in Customizer: " + e);
			e.printStackTrace();
        }

		// otherwise, just call filterImageNoCustomizer
		lastFilter = iffing;
		filterImageNoCustomizer(iffing, filtsel);
    }


	public void filterImageNoCustomizer(ImageFilter iffing, boolean filtsel) {

		getApplication().busyCursor(true);

		doTask(new FilterTask(this, iffing, filtsel));

		getApplication().busyCursor(false);
    }

	/**
	* Repeat the last filter operation without a customizer
	*/
	public void repeatLastFilter() {
		// lastFilter is null until a filter has run, so repeating before that passes null to the
		// task.
		filterImageNoCustomizer(lastFilter, false);
    }

	/**
	* Show last filter as an interaction
	*/
	public void showLastFilter() {
		filterImage(lastFilter, false);
    }

	/**
	* Filter the selection itself
	*/
	public void filterSelection(ImageFilter iff) {
		startUpdate();

		// No floating selections
		dropFloatingSelection();

		Pixmap pixmap = getSelection();
		pixmap = new Pixmap(new FilteredImageSource(pixmap.getSource(), iff));

		setSelection(pixmap);
		updateAllSelection();

		endUpdate();
    }


	// Inner classes

	/**
	* Clears the current floating layer/selection
	*/
	static class ClearTask extends ImageTask {

		private ImageDocument doc;

		public ClearTask(ImageDocument d) {
			super(d);
			doc = d;
        }


		public void doTask() {
			doc.startUpdate();
			super.doTask();

			if(doc.hasFloatingSelection()) {
				doc.update(doc.getFloatingLayer());
				doc.setFloatingLayer(null);
            }

        doc.endUpdate();
        }


		public String getPresentationName() { return "Clear"; }
    }


	/**
	* Filter the image without a customizer
	*/
    static class FilterTask extends ImageTask
	{
		private ImageDocument doc;
		private ImageFilter iff;
		private Rectangle bounds, rect;
		private boolean filtsel;

		public FilterTask(ImageDocument doc, ImageFilter iff, boolean filtsel) {
			super(doc);
			this.doc = doc;
			this.iff = iff;
			this.filtsel = filtsel;
		}


		public void doTask() {

			Pixmap srcimage_lye = null;
			Pixmap destimage_lye = null;

			// True when there is no selection and the whole layer is filtered
			boolean isSelected = false;
			boolean resize = false;

			super.doTask();
			doc.startUpdate();

			Layer lye = doc.getActiveLayer();

			// Get the bounds of the source based on whether its a
			// floating selection or the active layer

			Layer floater = doc.getFloatingLayer();
			Pixmap destselection_lye = null;

			Pixmap selection = doc.getSelection();

			if(floater != null) {
				// Filter the floating layer, in its own coordinates
				lye = floater;

				bounds = floater.getBounds();
				// A floater is filtered in its own coordinates, so bounds start at 0,0 with the
				// floater's size.
				bounds.x = bounds.y = 0;
            }
			else {
				// If there is no selection, treat it as an entire layer filter!
				bounds = selection.getSelectedBounds();
				if(bounds == null) {
					bounds = lye.getBounds();
					// With nothing selected the whole layer is filtered and the selection is left
					// alone; isSelected here means the whole layer is selected.
					filtsel = false;
					isSelected = true;
				}
				else {
					resize = filtsel;
				}
			}

			srcimage_lye = lye.getImage();

			ImageProducer input;
			if(isSelected) {
				input = srcimage_lye.getSource(bounds.x, bounds.y, bounds.width, bounds.height);
			}
			else {
				input = new Pixmap(srcimage_lye, selection, bounds.x, bounds.y, bounds.width, bounds.height).getSource();
            }

			// Filter "on the way past"
			FilteredImageSource fis = new FilteredImageSource(input, iff);

			destimage_lye = new Pixmap(fis);
			rect = new Rectangle(destimage_lye.getWidth(), destimage_lye.getHeight());

			// Filtering the selection too..
			if(filtsel) {
				input = selection.getSource(bounds.x, bounds.y, bounds.width, bounds.height);
				fis = new FilteredImageSource(input, iff);

				destselection_lye = new Pixmap(fis);
            }
			else
				destselection_lye = selection;


			// The filter may have changed the size
			if(!((rect.width == bounds.width)&&(rect.height == bounds.height)))
				resize = true;

			// Not floating and same size: replace the source pixels in place
			if((floater == null)&&(!resize)) {

				// The original pixels are saved for undo before being overwritten.
				saveArea(bounds, srcimage_lye);

				// If entire layer, draw without the mask
				if(isSelected)
					destselection_lye = null;
	
				srcimage_lye.getImageGraphics().drawMaskedImage(
					destimage_lye,
					destselection_lye,
					bounds.x, bounds.y,
					0, 0, bounds.x, bounds.y, bounds.width, bounds.height,
					0);
	
				if(filtsel) {
					selection.getImageGraphics().drawImage(destselection_lye,
						bounds.x, bounds.y, bounds.width, bounds.height);
	            }

            }
			else {
				if(isSelected) {
					// Just simply replace the layer
					lye.setImage(destimage_lye);

					// When the whole layer changed size, the selection is reset to a blank pixmap
					// of the new size.
					doc.setSelection(new Pixmap(destimage_lye.getWidth(), destimage_lye.getHeight()));
				}
				else {
					if(floater != null) {
						// Replace the floating layer at its position
						doc.addFloatingLayer(destimage_lye, destselection_lye,
							floater.getX(), floater.getY());
                    }
					else
						// At bounds coords
						doc.addFloatingLayer(destimage_lye, null, bounds.x, bounds.y);
                }
            }

			// Create some damagable area
			rect = bounds.union(lye.getBounds());

			doc.update(rect);

			doc.endUpdate();
		}

		public String getPresentationName() {
			return "Filter";
        }
    }

	// Dialog around a filter customizer
	public static class FilterCustomizerDialog extends AppInternalFrame
       	implements ActionListener
    {
		private ImageDocument doc;

        private Customizer custy;
    	private JButton okButton, cancelButton;
        private boolean isOkayed;
        private boolean filtsel;
        private ImageFilter iffy;


        public FilterCustomizerDialog(ImageDocument doc, String title, Customizer custy, ImageFilter iffy) {

			super(title, true);
			this.doc = doc;
            isOkayed = false;
            this.custy = custy;

            this.iffy = iffy;

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add((Component)custy, BorderLayout.CENTER);

            JPanel pan = new JPanel();
			getContentPane().add(pan, BorderLayout.SOUTH);

			pan.add(okButton = new JButton("OK"));
            pan.add(cancelButton = new JButton("Cancel"));

            getRootPane().setDefaultButton(okButton);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            pack();
			setLocation(100, 16);

			if(custy instanceof PropertyChangeListener) {
				doc.getApplication().addPropertyChangeListener(
					(PropertyChangeListener)custy);
            }
        }


        public boolean showDialog() {
            setVisible(true);
            // setVisible on an internal frame does not block, so this returns isOkayed as it
            // stands at that moment.
            return isOkayed;
        }


        public void actionPerformed(ActionEvent a) {
            Object o = a.getSource();
            if(o == cancelButton) {
				// The customizer stops listening to application property changes whichever button
				// closes the dialog.
				if(custy instanceof PropertyChangeListener) {
					doc.getApplication().removePropertyChangeListener(
						(PropertyChangeListener)custy);
                }
                setVisible(false);
            }
            else if(o == okButton) {
                isOkayed = true;

				if(custy instanceof PropertyChangeListener) {
					doc.getApplication().removePropertyChangeListener(
						(PropertyChangeListener)custy);
                }
				setVisible(false);

				doc.lastFilter = iffy;
				doc.filterImageNoCustomizer(iffy, filtsel);
            }
        }
    }

	/**
	* Paste the clipboard
	*/
	static class PasteTask extends ImageTask {
		private ImageDocument doc;
		private Pixmap [] clipping;

		public PasteTask(ImageDocument doc) {
			super(doc);
			this.doc = doc;

			// Get clipboard pixmap
			Transferable tf = ImageApplication.clipboard.getContents(this);
			// doPaste makes this task only while the clipboard has the pixmap flavour; if fetching
			// fails, clipping stays null and doTask() fails on it.
			if(tf.isDataFlavorSupported(PixmapSelection.pixmapFlavor)) {
				try {
					clipping = (Pixmap [])tf.getTransferData(PixmapSelection.pixmapFlavor);
				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
					// NOP
				} catch (java.io.IOException io) {
					io.printStackTrace();
					// NOP
				} catch(Exception ge) {
					ge.printStackTrace();
				}
            }
        }

		public void doTask() {
			ImageDocument doc = this.doc;
			doc.startUpdate();

			super.doTask();

			Pixmap cpix = new Pixmap(clipping[0]);
			Pixmap selpix = new Pixmap(clipping[1]);
			Layer cbl = new Layer(cpix);
			// The paste is centred; a clipping larger than the document gets a negative offset.
			// Example: a 100 wide document and a 140 wide clip give x = -20.
			int x = (doc.getWidth() - cpix.getWidth()) / 2;
			int y = (doc.getHeight() - cpix.getHeight()) / 2;
			cbl.setLocation(x, y);// default centre

			// Should the selection be relative to the canvas
			Layer selbl = new Layer(selpix);
			selbl.setLocation(cbl.getLocation());

			doc.startUpdate();

			// Drop any old float
			doc.dropFloatingSelection();
			// A fresh selection layer without a location is passed, so the positioned selbl is not
			// the one used.
			doc.setFloatingLayer(cbl, new Layer(selpix));
			doc.endUpdate();
        }

		public String getPresentationName() {
			return "Paste";
        }
    }


	static class CropTask extends ImageTask {
		private ImageDocument doc;

		public CropTask(ImageDocument doc) {
			super(doc);
			this.doc = doc;
        }

		public void doTask() {
			// If the document has a selection, floated or otherwise
			// replace the document pix with the bounds of that rect
			Pixmap dselpix = doc.getSelection();
			Pixmap pix = doc.getActivePixmap();

			Rectangle rec = dselpix.getSelectedBounds();
			if(rec != null) {
				super.doTask();

				// In a float, crop bounds are taken from the floater's origin rather than document
				// coordinates.
				if(doc.hasFloatingSelection())
					rec.move(0, 0);

				doc.startUpdate();

				// Cropping replaces the bottom layer with the cut from the active pixmap, which
				// also resizes the document selection.
				doc.setPixmap(new Pixmap(pix, rec.x, rec.y, rec.width, rec.height));

				doc.setFloatingLayer(null);

				doc.endUpdate();
            }
        }

		public String getPresentationName() { return "Crop"; }
    }

}
