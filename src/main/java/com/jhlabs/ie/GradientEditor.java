/*
 * Lets the user edit a Gradient's knots through a menu bar and a strip that shows the gradient
 * with an arrow under each inner knot. The outer component holds the shared state (selected
 * segment, drag state, cached strip image, listeners), and the nested Display reads and writes it
 * directly while painting and while handling mouse and key input. An edit from the mouse, the
 * Delete key, a menu item or an incoming "color" property change sets newImage, repaints and calls
 * fireStateChanged so ChangeListeners see the new gradient. The strip is a one-row
 * MemoryImageSource image stretched to 24 pixels high and refilled in place when newImage is set.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Application;
import com.jhlabs.image.Gradient;
import com.jhlabs.image.ImageMath;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GradientEditor extends JComponent implements ActionListener, PropertyChangeListener {

    /**
     * Knot positions are on a 0–256 scale across the drawable width, so a knot maps to pixel
     * leftMargin + w*xKnots[i]/256; the strip takes rows 0–23 and the arrows and selection bar sit
     * from row 24 down.
     */
    static class Display extends JComponent implements KeyListener {

	private ImageIcon arrowIcon;
	private GradientEditor editor;

	public Display(GradientEditor editor) {
		this.editor = editor;
		// The icon is looked up next to Display's own class file.
		arrowIcon = new ImageIcon(getClass().getResource("arrowUp.gif"));

		// Enabling the mask lets processMouseEvent see clicks without any listener; motion events
		// are added only while a knot is being dragged.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		addKeyListener(this);

		setToolTipText("Click above a triangle to drop paint color");
	}

	public Dimension getPreferredSize() {
		return new Dimension(256, 32);
	}

	public Dimension getMinimumSize() {
		return new Dimension(128, 32);
	}

	/**
	 * Dropping the cached image makes makeImage build a new source at the new width, since
	 * newPixels cannot change the size of the existing one.
	 */
	public void reshape(int x, int y, int w, int h) {
		super.reshape(x, y, w, h);
		editor.image = null;
	}

	public void paintComponent(Graphics g) {
		if (editor.gradient == null) {
			return;
		}
		// The strip width excludes a margin on each side, e.g. a 264-pixel-wide component leaves
		// 256.
		int w = getSize().width - 2*editor.leftMargin;
		if (editor.newImage || editor.image == null) {
			editor.image = makeImage(w, 1);
		}
		ImageView.paintBackground(this, g, editor.leftMargin, 0, w, 24);

		g.drawImage(editor.image, editor.leftMargin, 0, w, 24, this);

		// highlight the selected segment below the gradient strip
		if (editor.selectedKnot != -1) {
			// The selected segment runs from knot selectedKnot to selectedKnot+1; with w=256 and
			// knots at 64 and 128 the bar spans x=68 to x=132.
			int left = editor.leftMargin + w*editor.gradient.xKnots[editor.selectedKnot] / 256;
			int right = editor.leftMargin + w*editor.gradient.xKnots[editor.selectedKnot + 1] / 256;
			g.setColor(Color.gray);
			g.fillRect(left, 24, right - left, 8);
		}

		// The first and last knots get no arrow, so they can't be hit, dragged or deleted from
		// here.
		for (int i = 1; i < editor.gradient.numKnots - 1; i++) {
			int x2 = editor.leftMargin + w*editor.gradient.xKnots[i] / 256;

			arrowIcon.paintIcon(this, g, x2 - 3, 24);
		}
	}

	/**
	 * Each column takes the gradient colour at x/w, in the range 0 up to but not including 1; the
	 * source is always one row high, so only h=1 matches it.
	 */
	private Image makeImage(int w, int h) {

		int[] pixels = new int[w*h];
		int i = 0;
		for (int x = 0; x < w; x++) {
			int rgb = editor.gradient.getColor(x / (double)w);
			for (int y = 0, j = x; y < h; y++, j += w) {
				pixels[j] = rgb;
			}
		}

		editor.newImage = false;

		// The first call creates an animated source; later calls push new pixels into that same
		// source, so the Image object stays the same.
		if (editor.image == null) {
			editor.source = new MemoryImageSource(w, 1, ColorModel.getRGBdefault(), pixels, 0, w);
			editor.image = createImage(editor.source);
			// Without animation, MemoryImageSource ignores later newPixels calls and the strip
			// would stay stale.
			editor.source.setAnimated(true);
		} else {
			editor.source.newPixels(pixels, ColorModel.getRGBdefault(), 0, w);
		}
		return editor.image;
	}

	/**
	 * The strip must take focus for Delete or Backspace to reach keyPressed; a mouse press calls
	 * requestFocus.
	 */
	public boolean isFocusTraversable() {
		return true;
	}

	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();

		// Only an inner knot can be removed, and only while more than four knots remain.
		if (editor.selectedKnot > 0 && editor.selectedKnot < editor.gradient.numKnots - 1) {
			switch (code) {
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				if (editor.selectedKnot > 0 && editor.gradient.numKnots > 4) {
					editor.gradient.removeKnot(editor.selectedKnot);
					editor.newImage = true;
					repaint();
					editor.fireStateChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	public void keyReleased(KeyEvent e) {}

	protected void processMouseEvent(MouseEvent e) {
		if (editor.gradient == null) {
			return;
		}
		int id = e.getID();
		int x = e.getX();
		int y = e.getY();
		switch (id) {
		case MouseEvent.MOUSE_PRESSED:
			requestFocus();
			int w = getSize().width - 2*editor.leftMargin;
			int hitKnot = -1;
			int selKnot = -1;
			// Scans inner knots left to right: a click within 3 pixels hits that knot; otherwise
			// the first knot to the right of the click picks the segment before it. A click right
			// of every inner knot leaves selKnot at -1, so a plain click there clears the
			// selection.
			for (int i = 1; i < editor.gradient.numKnots - 1; i++) {
				int x2 = editor.leftMargin + w*editor.gradient.xKnots[i] / 256;

				if (Math.abs(x - x2) < 4) {
					hitKnot = i;
					selKnot = i;
					break;
				} else if (x < x2) {
					selKnot = i - 1;
					break;
				}
			}
			// Control-click in the strip copies the gradient colour under the pointer to the
			// application's foreground colour.
			if (y < 24 && e.isControlDown()) {
				ImageApplication app = (ImageApplication)Application.theApplication;
				app.setFgColor(editor.gradient.getColor((x - editor.leftMargin) / (double)w));
			} else if (hitKnot == -1) {
				// A shift-click that misses every knot adds a knot at that spot, converted to the
				// 0–256 scale.
				if (e.isShiftDown()) {
					// 0xff000000 is opaque black, with the blend the Spline menu item sets.
					editor.gradient.addKnot(256*(x - editor.leftMargin) / w, 0xff000000, Gradient.SPLINE);
					editor.newImage = true;
					repaint();
					editor.fireStateChanged();
				} else { // select the segment

					editor.selectedKnot = selKnot;
					repaint();
				}
			} else if (y < 24) {
				int rgb = ((ImageApplication)Application.theApplication).getPaintColor(e);
				editor.gradient.setKnot(hitKnot, rgb);
				editor.newImage = true;
				repaint();
				editor.fireStateChanged();
			} else // just below graph, start a drag
			{
				// A meta-click below the strip randomizes the gradient and clears the selection.
				if (e.isMetaDown()) {
					editor.gradient.randomize();
					editor.newImage = true;
					editor.selectedKnot = -1;
					repaint();
					editor.fireStateChanged();
				} else {
					editor.selectedKnot = hitKnot;
					// Only knots from index 2 to numKnots-3 can be dragged; the others are only
					// selected. XOR mode means drawing the arrow a second time at the same spot
					// erases it.
					if (hitKnot > 1 && hitKnot < editor.gradient.numKnots - 2) {
						editor.dragGraphics = getGraphics();
						editor.dragGraphics.setXORMode(getBackground());

						editor.dragKnot = hitKnot;
						editor.dragX = x;
						editor.dragDX = 0;
						arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
						enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
					} else {
						repaint();
					}
				}
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			// Motion events are dropped again, which ends any drag feedback.
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			if (editor.dragKnot != -1) {
				// The XOR arrow is erased before the Graphics is disposed, then the release point
				// is clamped into the strip and turned into a 0–256 position.
				arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
				editor.dragGraphics.dispose();
				editor.dragGraphics = null;
				x = ImageMath.clamp(x - editor.dragDX, editor.leftMargin, getSize().width - editor.leftMargin);
				// For example, a 264-pixel width (256 between the margins) with x=132 maps to
				// position 128.
				editor.gradient.setKnotPosition(editor.dragKnot, 256*(x - editor.leftMargin) / (getSize().width - 2*editor.leftMargin));
				editor.newImage = true;
				repaint();
				editor.fireStateChanged();
			}
			// Resetting dragKnot on every release keeps a later release from moving a knot.
			editor.dragKnot = -1;
			break;
		default:
			break;
		}
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		int id = e.getID();
		int x = e.getX();
		int y = e.getY();
		switch (id) {
		case MouseEvent.MOUSE_DRAGGED:
			// The old arrow is erased by redrawing it in XOR mode, then drawn again at the new
			// pointer x.
			if (editor.dragKnot != -1) {
				arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
				editor.dragX = x;
				arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
			}
			break;
		default:
			break;
		}
		super.processMouseMotionEvent(e);
	}
    }

    /**
     * -1 while no drag is in progress.
     */
    private int dragKnot = -1;
    /**
     * Index of the knot starting the selected segment, or -1 for none; it starts at the first
     * inner segment.
     */
    private int selectedKnot = 1;
    /**
     * Exists only between a drag's press and release, and is disposed on release.
     */
    private Graphics dragGraphics;
    private int dragX;
    private int dragDX;
    public Gradient gradient;
    private int leftMargin = 4;
    private Image image;
    private MemoryImageSource source;
    /**
     * Set after each edit so the next paint rebuilds the strip pixels.
     */
    private boolean newImage = true;
    private JMenuItem removeItem, splitItem, constantItem, linearItem;
    private JMenuItem splineItem, circleUpItem, circleDownItem, rgbItem;
    private JMenuItem hueCWItem, hueCCWItem;

    /**
     * Holds ChangeListeners, called in the order they were added.
     */
    private Vector listeners = new Vector();

    protected Display display = new Display(this);

    public GradientEditor() {
	this(null);
}

    /**
     * Creates a new GradientEditor object.
     */
    public GradientEditor(Gradient gradient) {
	// The gradient may be null; Display then skips painting and mouse handling until setGradient
	// supplies one.
	this.gradient = gradient;
	setLayout(new BorderLayout());

	JMenuBar menuBar = new JMenuBar();
	add(menuBar, "North");
	JMenu editMenu = new JMenu("Edit");
	menuBar.add(editMenu);
	editMenu.add(removeItem = new JMenuItem("Remove Segment"));
	editMenu.add(splitItem = new JMenuItem("Split Segment"));
	removeItem.addActionListener(this);
	splitItem.addActionListener(this);

	JMenu typeMenu = new JMenu("Type");
	menuBar.add(typeMenu);
	typeMenu.add(constantItem = new JMenuItem("Constant"));
	typeMenu.add(linearItem = new JMenuItem("Linear"));
	typeMenu.add(splineItem = new JMenuItem("Spline"));
	typeMenu.add(circleUpItem = new JMenuItem("Circle Up"));
	typeMenu.add(circleDownItem = new JMenuItem("Circle Down"));

	typeMenu.addSeparator();
	typeMenu.add(rgbItem = new JMenuItem("RGB"));
	typeMenu.add(hueCWItem = new JMenuItem("Clockwise Hue"));
	typeMenu.add(hueCCWItem = new JMenuItem("Counter-clockwise Hue"));

	constantItem.addActionListener(this);
	linearItem.addActionListener(this);
	splineItem.addActionListener(this);
	circleUpItem.addActionListener(this);
	circleDownItem.addActionListener(this);
	rgbItem.addActionListener(this);
	hueCWItem.addActionListener(this);
	hueCCWItem.addActionListener(this);

	display = new Display(this);
	add(display, "Center");
    }

    /**
     * Resets the selection to the first inner segment and forces a rebuild, but does not notify
     * ChangeListeners.
     */
    public void setGradient(Gradient gradient) {
	this.gradient = gradient;
	selectedKnot = 1;
	newImage = true;
	repaint();
	}

    public Gradient getGradient() {
	return gradient;
	}

    public void fireColorChange(Color color) {
	firePropertyChange("color", null, color);
	}

    public void addChangeListener(ChangeListener listener) {
	listeners.addElement(listener);
	}

    public void removeChangeListener(ChangeListener listener) {
	listeners.removeElement(listener);
	}

    /**
     * Each listener gets its own ChangeEvent with this editor as source.
     */
    protected void fireStateChanged() {
	for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
	    ((ChangeListener) e.nextElement()).stateChanged(new ChangeEvent(this));
		}
	}

    /**
     * A "color" property change recolours the knot starting the selected segment; values that are
     * not a Color and a missing selection are ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
	if ("color".equals(e.getPropertyName())) {
	    Object value = e.getNewValue();
	    if (!(value instanceof Color)) {
		return;
		}
	    if (selectedKnot != -1) {
		Color color = (Color) value;
		int rgb = color.getRGB();
		gradient.setKnot(selectedKnot, rgb);
		newImage = true;
		repaint();
		fireStateChanged();
	    }

	}
	}

    /**
     * Every item acts on selectedKnot, and does nothing while no segment is selected; the strip
     * image is rebuilt and listeners told after any of them.
     */
    public void actionPerformed(ActionEvent e) {
	if (selectedKnot == -1)
	    return;
	Object source = e.getSource();
	if (source == linearItem) {
	    gradient.setKnotBlend(selectedKnot, Gradient.LINEAR);
	} else if (source == splineItem) {
	    gradient.setKnotBlend(selectedKnot, Gradient.SPLINE);
	} else if (source == circleUpItem) {
	    gradient.setKnotBlend(selectedKnot, Gradient.CIRCLE_UP);
	} else if (source == circleDownItem) {
	    gradient.setKnotBlend(selectedKnot, Gradient.CIRCLE_DOWN);
	} else if (source == constantItem) {
	    gradient.setKnotBlend(selectedKnot, Gradient.CONSTANT);
	} else if (source == rgbItem) {
	    gradient.setKnotType(selectedKnot, Gradient.RGB);
	} else if (source == hueCWItem) {
	    gradient.setKnotType(selectedKnot, Gradient.HUE_CW);
	} else if (source == hueCCWItem) {
	    gradient.setKnotType(selectedKnot, Gradient.HUE_CCW);
	} else if (source == removeItem) {
	    // Removal follows the same rule as the Delete key: more than four knots must remain.
	    if (selectedKnot > 0 && gradient.numKnots > 4) {
		gradient.removeKnot(selectedKnot);
	}
	} else if (source == splitItem) {
	    gradient.splitSpan(selectedKnot);
		}
	newImage = true;
	repaint();
	fireStateChanged();
    }
}
