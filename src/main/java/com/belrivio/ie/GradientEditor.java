/*
 * Edits a Gradient through a strip that shows its colors, with an arrow under each interior knot,
 * plus a menu bar that changes the selected span's blend and color type. The nested Display paints
 * the strip and turns mouse and key input into calls on the shared gradient. The outer editor
 * holds the selection, the drag state and the cached strip image, and both classes read and write
 * them. Every edit sets newImage so the next paint rebuilds the image, and many edits also notify
 * ChangeListeners through fireStateChanged.
 */
package com.belrivio.ie;

import com.belrivio.app.Application;
import com.belrivio.image.Gradient;
import com.belrivio.image.ImageMath;
import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JComponent;
import com.sun.java.swing.JMenu;
import com.sun.java.swing.JMenuBar;
import com.sun.java.swing.JMenuItem;
import com.sun.java.swing.event.ChangeEvent;
import com.sun.java.swing.event.ChangeListener;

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

public class GradientEditor extends JComponent
	implements ActionListener, PropertyChangeListener {
	public Gradient gradient;

/**
 * Keeps no editing state of its own beyond the arrow icon; selection, drag and image fields live
 * in the editor and are written directly.
 */
static class Display extends JComponent implements KeyListener {
	private GradientEditor editor;
	private ImageIcon arrowIcon;

	public Display(GradientEditor editor) {
		this.editor = editor;
		arrowIcon = new ImageIcon(getClass().getResource("arrowUp.gif"));
		// Only button events are enabled here; motion events are switched on when a knot drag
		// starts and off again on release.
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
	 * Dropping the cached image makes makeImage build a new MemoryImageSource, because the
	 * existing source was made for the old width.
	 */
	public void reshape(int x, int y, int w, int h) {
		super.reshape(x, y, w, h);
		editor.image = null;
	}
	public void paintComponent(Graphics g) {
		if (editor.gradient != null) {
            // Knot x values are on a 0..256 scale across the strip, which excludes leftMargin on
            // both sides; a knot at 128 in a 264-pixel display lands at 4 + 256 * 128 / 256 = 132.
            int width = getSize().width - 2 * editor.leftMargin;
            if (editor.newImage || editor.image == null) {
                // The image is one pixel high and drawImage stretches it to the 24-pixel strip
                // height.
                editor.image = makeImage(width, 1);
            }
            ImageView.paintBackground(this, g, editor.leftMargin, 0, width, 24);
            g.drawImage(editor.image, editor.leftMargin, 0, width, 24, this);
            // selectedKnot names a span by its left knot, so the gray bar runs from that knot to
            // the next one and needs selectedKnot + 1 < numKnots.
            if (editor.selectedKnot != -1) {
	            int x0 = editor.leftMargin + width * editor.gradient.xKnots[editor.selectedKnot] / 256;
	            int x1 = editor.leftMargin + width * editor.gradient.xKnots[editor.selectedKnot + 1] / 256;
	                g.setColor(Color.gray);
	                g.fillRect(x0, 24, x1 - x0, 8);
            }
            // The first and last knots get no arrow, so they cannot be clicked or dragged.
            for (int i = 1; i < editor.gradient.numKnots - 1; i++) {
                int x0 = editor.leftMargin + width * editor.gradient.xKnots[i] / 256;
                arrowIcon.paintIcon(this, g, x0 - 3, 24);
            }
		}
	}
	/**
	 * Samples the gradient at x / width for each column, giving positions from 0 up to just under
	 * 1, and copies that color down the column by stepping one row width at a time.
	 */
	private java.awt.Image makeImage(int width, int height) {
		int[] pixels = new int[width * height];
		int i = 0;
		for (int x = 0; x < width; x++) {
			int c = editor.gradient.getColor(x / (double) width);
			int j = x;
			for (int y = 0; y < height; y++) {
				pixels[j] = c;
				j += width;
			}
		}
		editor.newImage = false;
		if (editor.image == null) {
			editor.source = new MemoryImageSource(width, 1, ColorModel.getRGBdefault(), pixels, 0, width);
			editor.image = createImage(editor.source);
			// A MemoryImageSource only passes later newPixels calls on to the image once it is
			// animated.
			editor.source.setAnimated(true);
		} else {
			editor.source.newPixels(pixels, ColorModel.getRGBdefault(), 0, width);
		}
		return editor.image;
	}
	/**
	 * Lets the strip take keyboard focus, which the mouse handler requests so Delete and Backspace
	 * reach keyPressed.
	 */
	public boolean isFocusTraversable() {
		return true;
	}
	public void keyTyped(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		if (editor.selectedKnot >= 1 && editor.selectedKnot < editor.gradient.numKnots - 1)
			switch (key) {
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:
					// Removal needs more than four knots, so at least four always remain;
					// listeners are not told.
					if (editor.selectedKnot > 0 && editor.gradient.numKnots > 4) {
						editor.gradient.removeKnot(editor.selectedKnot);
						editor.newImage = true;
						repaint();
					}
			}
	}
	public void keyReleased(KeyEvent e) {
	}
	protected void processMouseEvent(MouseEvent e) {
		if (editor.gradient == null)
			return;
		int id = e.getID();
		int x = e.getX();
		int y = e.getY();
		Gradient g = editor.gradient;
		switch (id) {
			case MouseEvent.MOUSE_PRESSED:
				requestFocus();
				int width = getSize().width - 2 * editor.leftMargin;
				int underKnot = -1;
				int underSpan = -1;
				// Scans interior knots left to right: within 3 pixels of a knot's x, both results
				// become that knot; otherwise the first knot right of the click gives span i - 1.
				// With knots at 0, 64, 192, 256 in a 256-pixel strip, a click at x = 100 misses
				// knot 1 at 68 and stops at knot 2 at 196, giving span 1. A click right of every
				// interior knot leaves underSpan at -1.
				for (int i = 1; i < g.numKnots - 1; i++) {
					int x0 = editor.leftMargin + width * g.xKnots[i] / 256;
					if (Math.abs(x - x0) < 4) {
						underKnot = underSpan = i;
						break;
					}
					else if (x < x0) {
						underSpan = i - 1;
						break;
					}
				}
				// Control-click on the strip takes the color under the pointer as the foreground
				// color and skips all other handling.
				if (y < 24 && e.isControlDown()) {
					Application app = Application.theApplication;
					((ImageApplication)app).setFgColor(g.getColor((x - editor.leftMargin) / (double) width));
					break;
				}
				if (underKnot == -1) {
					if (e.isShiftDown()) {
						// Shift-click in a gap adds a black knot where the strip is clicked.
						g.addKnot(256 * (x - editor.leftMargin) / width, 0xff000000, 32);
						editor.newImage = true;
						repaint();
						editor.fireStateChanged();
						break;
					} else
						editor.selectedKnot = underSpan;
					repaint();
				} else if (y < 24) {
					Application app = Application.theApplication;
					int c = ((ImageApplication)app).getPaintColor(e);
					g.setKnot(underKnot, c);
					editor.newImage = true;
					repaint();
					editor.fireStateChanged();
				} else if (e.isMetaDown()) {
					g.randomize();
					editor.newImage = true;
					editor.selectedKnot = -1;
					repaint();
					editor.fireStateChanged();
				} else {
					editor.selectedKnot = underKnot;
					// Only knots 2 to numKnots - 3 can be dragged; a click on knot 1 or numKnots -
					// 2 just selects it. In XOR mode, drawing the arrow twice at one place erases
					// it, so the drag moves it without repainting.
					if (underKnot > 1 && underKnot < g.numKnots - 2) {
						editor.dragGraphics = getGraphics();
						editor.dragGraphics.setXORMode(getBackground());
						editor.dragKnot = underKnot;
						editor.dragX = x;
						editor.dragDX = 0;
						arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
						enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
					} else
						repaint();
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				enableEvents(AWTEvent.MOUSE_EVENT_MASK);
				// The first paint erases the last XOR arrow before the graphics context is
				// released.
				if (editor.dragKnot != -1) {
					arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
					editor.dragGraphics.dispose();
					editor.dragGraphics = null;
					// The new position is clamped to the strip, then scaled by the strip width used
					// for drawing.
					x = ImageMath.clamp(x - editor.dragDX, editor.leftMargin, getSize().width - editor.leftMargin);
					// With a 264-pixel display and margin 4, a drop at x = 132 gives 256 * 128 /
					// 256 = 128.
					g.setKnotPosition(editor.dragKnot, 256 * (x - editor.leftMargin) / (getSize().width - 2 * editor.leftMargin));
					editor.newImage = true;
					repaint();
					editor.fireStateChanged();
				}
				// Reset on every release so later motion events leave the knots alone.
				editor.dragKnot = -1;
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
				// Each drag step erases the arrow at the old x and draws it at the new one.
				if (editor.dragKnot != -1) {
					arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
					editor.dragX = x;
					arrowIcon.paintIcon(this, editor.dragGraphics, editor.dragX - editor.dragDX - 3, 24);
				}
				break;
		}
		super.processMouseMotionEvent(e);
	}
}
	// Drag state variables
	private int dragKnot = -1;
	/**
	 * Index of the left knot of the selected span, or -1 for none; it starts at span 1.
	 */
	private int selectedKnot = 1;
	private Graphics dragGraphics;
	private int dragX;
	private int dragDX;
	/**
	 * Pixels left blank on each side of the strip; hit tests and knot positions both subtract it.
	 */
	private int leftMargin = 4;
	// Display buffer
	private java.awt.Image image;
	private MemoryImageSource source;
	/**
	 * Set by every edit so paintComponent rebuilds the strip image before drawing.
	 */
	private boolean newImage = true;
	// Menu bar
	private JMenuItem removeItem;
	private JMenuItem splitItem;
	private JMenuItem constantItem;
	private JMenuItem linearItem;
	private JMenuItem splineItem;
	private JMenuItem circleUpItem;
	private JMenuItem circleDownItem;
	private JMenuItem rgbItem;
	private JMenuItem hueCWItem;
	private JMenuItem hueCCWItem;
	/**
	 * Holds ChangeListeners; each one gets its own ChangeEvent in fireStateChanged.
	 */
	private Vector listeners = new Vector();
	protected Display display;

	public GradientEditor() {
		this(null);
	}
	public GradientEditor(Gradient gradient) {
		super();
		display = new Display(this);
		this.gradient = gradient;
		// Menu bar goes north and the strip in the center; every menu item reports to
		// actionPerformed.
		setLayout(new BorderLayout());
		JMenuBar mb = new JMenuBar();
		add(mb, BorderLayout.NORTH);
		JMenu m;
		mb.add(m = new JMenu("Edit"));
		m.add(removeItem = new JMenuItem("Remove Segment"));
		m.add(splitItem = new JMenuItem("Split Segment"));
		removeItem.addActionListener(this);
		splitItem.addActionListener(this);
		mb.add(m = new JMenu("Type"));
		m.add(constantItem = new JMenuItem("Constant"));
		m.add(linearItem = new JMenuItem("Linear"));
		m.add(splineItem = new JMenuItem("Spline"));
		m.add(circleUpItem = new JMenuItem("Circle Up"));
		m.add(circleDownItem = new JMenuItem("Circle Down"));
		m.addSeparator();
		m.add(rgbItem = new JMenuItem("RGB"));
		m.add(hueCWItem = new JMenuItem("Clockwise Hue"));
		m.add(hueCCWItem = new JMenuItem("Counter-clockwise Hue"));
		constantItem.addActionListener(this);
		linearItem.addActionListener(this);
		splineItem.addActionListener(this);
		circleUpItem.addActionListener(this);
		circleDownItem.addActionListener(this);
		rgbItem.addActionListener(this);
		hueCWItem.addActionListener(this);
		hueCCWItem.addActionListener(this);
		display = new Display(this);
		add(display, BorderLayout.CENTER);
	}
	/**
	 * Resets the selection to span 1 and marks the image stale without notifying listeners.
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
		// A null old value means the event is fired even when the same color is sent twice.
		firePropertyChange("color", null, color);
	}
	public void addChangeListener(ChangeListener l) {
		listeners.addElement(l);
	}
	public void removeChangeListener(ChangeListener l) {
		listeners.removeElement(l);
	}
	protected void fireStateChanged() {
		Enumeration theListeners = listeners.elements();
		while (theListeners.hasMoreElements()) {
			ChangeListener l = (ChangeListener)theListeners.nextElement();
			l.stateChanged(new ChangeEvent(this));
		}
	}
	/**
	 * A "color" property from another component recolors the selected knot when one is selected.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if ("color".equals(e.getPropertyName())) {
			Object c = e.getNewValue();
			if (c instanceof java.awt.Color && selectedKnot != -1) {
				int rgb = ((java.awt.Color)c).getRGB();
				gradient.setKnot(selectedKnot, rgb);
				newImage = true;
				repaint();
				fireStateChanged();
			}
		}
	}
	/**
	 * Each branch applies to selectedKnot, and every path ends by marking the image stale.
	 */
	public void actionPerformed(ActionEvent e) {
		Object theSource = e.getSource();
		if (theSource == linearItem)
			gradient.setKnotBlend(selectedKnot, 16);
		else if (theSource == splineItem)
			gradient.setKnotBlend(selectedKnot, 32);
		else if (theSource == circleUpItem)
			gradient.setKnotBlend(selectedKnot, 48);
		else if (theSource == circleDownItem)
			gradient.setKnotBlend(selectedKnot, 64);
		else if (theSource == constantItem)
			gradient.setKnotBlend(selectedKnot, 80);
		else if (theSource == rgbItem)
			gradient.setKnotType(selectedKnot, 0);
		else if (theSource == hueCWItem)
			gradient.setKnotType(selectedKnot, 1);
		else if (theSource == hueCCWItem)
			gradient.setKnotType(selectedKnot, 2);
		else if (theSource == removeItem) {
			// Same guard as the Delete key, so at least four knots remain.
			if (selectedKnot > 0 && gradient.numKnots > 4)
				gradient.removeKnot(selectedKnot);
		} else if (theSource == splitItem)
			gradient.splitSpan(selectedKnot);
		newImage = true;
		repaint();
	}
}
