/*
 * Drives the editor's colour palettes with synthetic mouse presses and menu clicks on the one
 * shared application, then checks the foreground and background colours, the toolbox patches, the
 * swatch grid, the gradients list and its editor, and the palette frames' show, hide and tidy
 * actions. Helpers press a component, paint the patches or a colormap icon into an offscreen image
 * and read a pixel back, or look up the swatch grid, gradients list and menu items. reset puts the
 * colours back after every test. Tests that add gradients or load swatches remove or restore them,
 * because later tests see the same application.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jhlabs.image.Gradient;
import com.jhlabs.image.LinearColormap;

/**
 * The palettes as the editor builds them, used with the mouse and their menus.
 */
public class PalettesTest {

	/**
	 * Obtains the application once before any test; the tests then reach its palettes through
	 * ImageApplication's static fields.
	 */
	@BeforeAll
	static void start() {
		Editor.app();
	}

	/**
	 * Opaque black on opaque white is the state tests start from;
	 * colourPatchesSwapResetToggleAndTell relies on the white background when it swaps.
	 */
	@AfterEach
	void reset() {
		Editor.app().setFgColor(0xff000000);
		Editor.app().setBgColor(0xffffffff);
	}

	/**
	 * Sends a button-1 press and then a release at (x, y) in c's own coordinates, inside a single
	 * Editor.onEdt call; no MOUSE_CLICKED event is sent, so only press and release handling is
	 * exercised.
	 */
	static void press(Component c, int x, int y) {
		Editor.onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * The colour the toolbox's patches show at a point.
	 */
	static int patch(int x, int y) {
		ColorPatches patches = ImageApplication.toolbox.colorPatches;
		// A new TYPE_INT_ARGB image starts all zero, so any point the patches do not paint reads
		// back as 0.
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Editor.onEdt(() -> patches.paint(image.getGraphics()));
		return image.getRGB(x, y);
	}

	@Test
	void colorsPaletteSetsTheForegroundColour() {
		ColorChooser chooser = ImageApplication.colorChooser;
		Component square = chooser.getComponent(0);
		// A press three quarters across and half way down the chooser's first child picks a
		// colour, which must become the foreground and show in the patches at (30, 30).
		press(square, square.getWidth() * 3 / 4, square.getHeight() / 2);
		Color picked = chooser.getColor();
		assertNotNull(picked);
		assertEquals(picked.getRGB(), Editor.app().getFgColor());
		assertEquals(picked.getRGB(), patch(30, 30));
		// A press left of and below the square, outside its bounds, is expected to leave opaque
		// white as the foreground.
		press(square, -40, square.getHeight() + 40);
		assertEquals(0xffffffff, Editor.app().getFgColor());
	}

	@Test
	void swatchSetsTheForegroundColour() {
		PaletteGrid grid = swatches();
		// 2 + 8 * 5 + 3 gives the point (45, 5), which the next assertion ties to the swatch
		// getColorAt(0, 5) returns; the default palette holds opaque blue there.
		press(grid, 2 + 8 * 5 + 3, 2 + 3);
		assertEquals(grid.getColorAt(0, 5).getRGB(), Editor.app().getFgColor());
		assertEquals(0xff0000ff, Editor.app().getFgColor());
	}

	/**
	 * Looks up the PaletteGrid under the swatches frame's content pane through Editor.find and
	 * casts it.
	 */
	static PaletteGrid swatches() {
		return (PaletteGrid)Editor.find(ImageApplication.paletteChooserIFrame.getContentPane(), PaletteGrid.class);
	}

	@Test
	void swatchesLoadedSmallerStillSetTheForegroundColour() throws Exception {
		PaletteGrid grid = swatches();
		// Kept so the finally block can put the default palette back for the other swatch tests,
		// which expect blue at (45, 5).
		Color[] before = grid.getPalette();
		// Presses the swatch at (45, 21) before the load, a place the three-colour palette loaded
		// next has no entry for.
		press(grid, 2 + 8 * 5 + 3, 2 + 8 * 2 + 3);
		File file = new File(Files.createTempDirectory("swatches").toFile(), "three.txt");
		// Three lines of red, green and blue components: red, green, blue.
		Files.writeString(file.toPath(), "255 0 0\n0 255 0\n0 0 255\n");
		// The chooser thread is started before the menu item opens the file dialog, and
		// Editor.answered must then report that it answered it.
		Thread chooser = Editor.chooseFile(file);
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem((java.awt.Container)grid.getParent(), "Load")).doClick(0));
		assertTrue(Editor.answered(chooser));
		try {
			// (13, 5) is one swatch step right of the first; the loaded palette's second line,
			// green, is expected there.
			press(grid, 2 + 8 + 3, 2 + 3);
			assertEquals(0xff00ff00, Editor.app().getFgColor());
		} finally {
			// Runs even when the assertion fails, so a failure here does not leave a three-colour
			// palette for later tests.
			Editor.onEdt(() -> grid.setPalette(before));
		}
	}

	@Test
	void swatchOrColourPickedAgainAfterAChangeElsewhereSetsItAgain() {
		PaletteGrid grid = swatches();
		press(grid, 2 + 8 * 5 + 3, 2 + 3);
		// Changes the foreground elsewhere, so only the second press on the same swatch can bring
		// blue back; a press ignored for repeating the last pick would fail here.
		Editor.app().setFgColor(0xff123456);
		press(grid, 2 + 8 * 5 + 3, 2 + 3);
		assertEquals(0xff0000ff, Editor.app().getFgColor());

		Component square = ImageApplication.colorChooser.getComponent(0);
		// The same check for the colours square: a second press at its centre must restore the
		// colour the first press picked.
		press(square, square.getWidth() / 2, square.getHeight() / 2);
		int picked = Editor.app().getFgColor();
		Editor.app().setFgColor(0xff123456);
		press(square, square.getWidth() / 2, square.getHeight() / 2);
		assertEquals(picked, Editor.app().getFgColor());
	}

	@Test
	void colourPatchesSwapResetToggleAndTell() {
		ColorPatches patches = ImageApplication.toolbox.colorPatches;
		Editor.app().setFgColor(0xff112233);
		// (40, 5) swaps the colours: the old foreground 0xff112233 becomes the background and the
		// white background becomes the foreground.
		press(patches, 40, 5);
		assertEquals(0xffffffff, Editor.app().getFgColor());
		assertEquals(0xff112233, Editor.app().getBgColor());
		// (5, 5) shows the background colour.
		assertEquals(0xff112233, patch(5, 5));
		// A press on the foreground patch clears its alpha and keeps RGB, 0xffffffff becoming
		// 0x00ffffff; the press at (5, 5) does the same to the background.
		press(patches, 30, 30);
		assertEquals(0x00ffffff, Editor.app().getFgColor());
		press(patches, 5, 5);
		assertEquals(0x00112233, Editor.app().getBgColor());
		// 0x11, 0x22 and 0x33 appear as 17, 34 and 51, and A=0 shows the cleared alpha.
		assertEquals("Background color: A=0 R=17 G=34 B=51", patches.getToolTipText(new MouseEvent(patches, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
		// (5, 40) resets to opaque black on opaque white, alphas included.
		press(patches, 5, 40);
		assertEquals(0xff000000, Editor.app().getFgColor());
		assertEquals(0xffffffff, Editor.app().getBgColor());
		assertEquals("Foreground color: A=255 R=0 G=0 B=0", patches.getToolTipText(new MouseEvent(patches, MouseEvent.MOUSE_MOVED, 0, 0, 30, 30, 0, false)));
	}

	static JList list() {
		return (JList)Editor.find(ImageApplication.colormapChooser, JList.class);
	}

	/**
	 * Clicks the item with this text in the gradients chooser's menus.
	 */
	static void gradientMenu(String item) {
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem(ImageApplication.colormapChooser, item)).doClick(0));
	}

	@Test
	void gradientsNewDuplicateRemoveAndSelect() {
		JList list = list();
		int size = list.getModel().getSize();
		gradientMenu("New");
		assertEquals(size + 1, list.getModel().getSize());
		Gradient made = (Gradient)list.getSelectedValue();
		// New both selects the gradient in the list and makes it the application's colormap.
		assertSame(made, Editor.app().getColormap());
		gradientMenu("Duplicate");
		Gradient copy = (Gradient)list.getSelectedValue();
		assertNotSame(made, copy);
		// Separate xKnots arrays mean editing the copy's knots cannot move the original's.
		assertNotSame(made.xKnots, copy.xKnots);
		assertSame(copy, Editor.app().getColormap());
		// The count returns to size, so the two Removes take out both entries this test added.
		gradientMenu("Remove");
		gradientMenu("Remove");
		assertEquals(size, list.getModel().getSize());
		Editor.onEdt(() -> list.setSelectedIndex(0));
		assertSame(list.getModel().getElementAt(0), Editor.app().getColormap());
		gradientMenu("Duplicate");
		assertEquals(size, list.getModel().getSize());
	}

	/**
	 * The colour in the middle of a colormap icon, painted as the Gradients list paints it.
	 */
	static int iconColour(ColormapIcon icon) {
		// The renderer stands in as the component the icon paints on; a renderer that is not a
		// Component fails this cast.
		Component renderer = (Component)list().getCellRenderer();
		BufferedImage image = new BufferedImage(128, 16, BufferedImage.TYPE_INT_ARGB);
		// The icon is painted at the full 128x16 image size, and the centre pixel (64, 8) is read
		// back.
		Editor.onEdt(() -> icon.paintIcon(renderer, image.getGraphics(), 0, 0));
		return image.getRGB(64, 8);
	}

	@Test
	void gradientIconShowsItsNewColours() {
		ColormapIcon icon = new ColormapIcon(new LinearColormap(0xffff0000, 0xffff0000), 128, 16);
		assertEquals(0xffff0000, iconColour(icon));
		icon.setColormap(new LinearColormap(0xff00ff00, 0xff00ff00));
		assertEquals(0xff00ff00, iconColour(icon));
		Gradient gradient = new Gradient();
		icon.setColormap(gradient);
		// Paints once with the gradient's default knots, so the assertion below checks that
		// rebuild refreshes an icon already painted, not a first paint.
		iconColour(icon);
		// Every knot becomes opaque blue, so any point of the gradient, the centre included, is
		// blue.
		java.util.Arrays.fill(gradient.yKnots, 0xff0000ff);
		icon.rebuild();
		assertEquals(0xff0000ff, iconColour(icon));
	}

	@Test
	void gradientEditorEditsKnots() {
		gradientMenu("New");
		Gradient gradient = (Gradient)list().getSelectedValue();
		gradientMenu("Edit");
		GradientEditor editor = null;
		JInternalFrame frame = null;
		// Takes the visible frame holding a GradientEditor, which Edit is expected to have opened;
		// if several match, the last one wins.
		for (JInternalFrame f : Editor.app().getDesktopPane().getAllFrames())
			if (f.isVisible() && Editor.find(f, GradientEditor.class) != null) {
				frame = f;
				editor = (GradientEditor)Editor.find(f, GradientEditor.class);
			}
		assertNotNull(editor);
		GradientEditor e = editor;
		Component display = editor.display;
		// Knot positions map to pixels as 4 + w * x / 256 in the steps below, so w is the display
		// width less 4 pixels at each side.
		int w = display.getWidth() - 8;

		// A shift-press half way across at y = 10 adds a knot, taking the count to 5.
		Editor.onEdt(() -> display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.SHIFT_DOWN_MASK, 4 + w / 2, 10, 1, false, MouseEvent.BUTTON1)));
		assertEquals(5, gradient.numKnots);
		// While the editor is open, a new foreground colour goes to knot 1.
		Editor.app().setFgColor(0xffff0000);
		assertEquals(0xffff0000, gradient.yKnots[1]);
		// A one-element array lets the listener lambda count events, since a captured local cannot
		// be assigned.
		int[] changes = new int[1];
		e.addChangeListener(event -> changes[0]++);
		// Split Segment adds one knot and fires exactly one change event.
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem(e, "Split Segment")).doClick(0));
		assertEquals(6, gradient.numKnots);
		assertEquals(1, changes[0]);
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem(e, "Constant")).doClick(0));
		assertEquals(0xffff0000, gradient.getColor(0.1));
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem(e, "Clockwise Hue")).doClick(0));
		// Only the low two bits of knotTypes[1] are compared; Clockwise Hue is expected to leave 1
		// there.
		assertEquals(1, gradient.knotTypes[1] & 3);
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem(e, "Remove Segment")).doClick(0));
		assertEquals(5, gradient.numKnots);

		// Knot 2's pixel position by the mapping above; the release comes w / 8 pixels further
		// right, which is 256 / 8 = 32 knot units, and the assertion asks only that knot 2 ends
		// past 144.
		int x3 = 4 + w * gradient.xKnots[2] / 256;
		Editor.onEdt(() -> {
			display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, x3, 28, 1, false, MouseEvent.BUTTON1));
			display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_RELEASED, 0, 0, x3 + w / 8, 28, 1, false, MouseEvent.BUTTON1));
		});
		assertTrue(gradient.xKnots[2] > 128 + 16, "" + gradient.xKnots[2]);
		int changed = changes[0];
		// The Delete key removes a knot and fires one more change event.
		Editor.onEdt(() -> display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(4, gradient.numKnots);
		assertEquals(changed + 1, changes[0]);

		int xk = 4 + w * gradient.xKnots[2] / 256;
		// Cloned because if the editor changed yKnots in place, comparing the array with itself
		// would always find it equal.
		int[] before = gradient.yKnots.clone();
		// A button-3 press with the meta mask on knot 2 must change some knot colour.
		Editor.onEdt(() -> display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.META_DOWN_MASK, xk, 28, 1, false, MouseEvent.BUTTON3)));
		assertFalse(java.util.Arrays.equals(before, gradient.yKnots));
		Editor.onEdt(() -> ((JMenuItem)Editor.findItem(e, "Linear")).doClick(0));

		// A press at y = 10 midway between knots 1 and 2, without shift, so the knot count is not
		// changed here.
		Editor.onEdt(() -> display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, 4 + w * (gradient.xKnots[1] + gradient.xKnots[2]) / 512, 10, 1, false, MouseEvent.BUTTON1)));
		JInternalFrame f = frame;
		Editor.onEdt(() -> f.doDefaultCloseAction());
		// After the frame closes, a foreground change must leave every knot colour alone.
		int[] colours = gradient.yKnots.clone();
		Editor.app().setFgColor(0xff00ff00);
		assertArrayEquals(colours, gradient.yKnots);
		gradientMenu("Remove");
	}

	@Test
	void gradientsSaveAndLoadBack() throws Exception {
		JList list = list();
		gradientMenu("New");
		Gradient gradient = (Gradient)list.getSelectedValue();
		// The extra green knot at 64 makes the gradient differ from a default one, so the
		// getColor(0.25) comparison below checks saved knot data.
		gradient.addKnot(64, 0xff00ff00, 32);
		int size = list.getModel().getSize();
		File file = new File(Files.createTempDirectory("gradients").toFile(), "gradients.ser");
		Thread chooser = Editor.chooseFile(file);
		gradientMenu("Save...");
		assertTrue(Editor.answered(chooser));
		chooser = Editor.chooseFile(file);
		gradientMenu("Load");
		assertTrue(Editor.answered(chooser));
		// Load appends every saved gradient rather than replacing the list, doubling its size, and
		// the last loaded entry is the copy of the gradient just made.
		assertEquals(2 * size, list.getModel().getSize());
		Gradient loaded = (Gradient)list.getModel().getElementAt(2 * size - 1);
		assertNotSame(gradient, loaded);
		assertEquals(gradient.getColor(0.25), loaded.getColor(0.25));
		// Removes the size loaded entries from the end; the one after the loop removes the
		// gradient New added, then last in the list.
		for (int i = 0; i < size; i++) {
			Editor.onEdt(() -> list.setSelectedIndex(list.getModel().getSize() - 1));
			gradientMenu("Remove");
		}
		Editor.onEdt(() -> list.setSelectedIndex(list.getModel().getSize() - 1));
		gradientMenu("Remove");
	}

	@Test
	void palettesAndBarsShowAndHideAndTidy() {
		ImageApplication app = Editor.app();
		// Swatches start visible, so this action hides them.
		app.doAction("showSwatches");
		assertFalse(ImageApplication.paletteChooserIFrame.isVisible());
		app.doAction("tidyWindows");
		int right = app.getDesktopPane().getWidth();
		// With swatches hidden, tidying puts the gradients frame at the desktop's right edge
		// directly under the colours frame.
		assertEquals(new Point(right - ImageApplication.colormapChooserFrame.getWidth(), ImageApplication.colorChooserIFrame.getHeight()),
				ImageApplication.colormapChooserFrame.getLocation());
		app.doAction("showSwatches");
		app.doAction("tidyWindows");
		// With swatches shown again, the gradients frame sits below the colours and swatches
		// frames stacked together.
		assertEquals(ImageApplication.colorChooserIFrame.getHeight() + ImageApplication.paletteChooserIFrame.getHeight(),
				ImageApplication.colormapChooserFrame.getY());
		// Each show action toggles its frame, so the second call of each pair brings the frame
		// back.
		app.doAction("showColors");
		assertFalse(ImageApplication.colorChooserIFrame.isVisible());
		app.doAction("showColors");
		app.doAction("showColormaps");
		assertFalse(ImageApplication.colormapChooserFrame.isVisible());
		app.doAction("showColormaps");
		assertTrue(ImageApplication.colormapChooserFrame.isShowing());

		// The status bar, tool bar and menu bar menu items are toggles too, clicked twice each.
		Editor.clickMenu("showStatusBar");
		assertFalse(app.isUIElementVisible(ImageApplication.STATUSBAR));
		Editor.clickMenu("showStatusBar");
		assertTrue(app.isUIElementVisible(ImageApplication.STATUSBAR));
		Editor.clickMenu("showToolBar");
		assertFalse(app.isUIElementVisible(ImageApplication.TOOLBAR));
		Editor.clickMenu("showToolBar");
		Editor.clickMenu("showMenuBar");
		assertFalse(app.getFrame().getJMenuBar().isVisible());
		Editor.clickMenu("showMenuBar");
		assertTrue(app.getFrame().getJMenuBar().isVisible());
	}
}
