/*
 * Each test clicks menu items by action name through Editor.clickMenu, then reads back the
 * document's pixmap, selection mask, floating layer or composite image to check what the action
 * did. open builds a fresh window for every test and close shuts every window afterwards. The
 * application behind Editor.app() is one shared instance, so tests that change its colours set
 * them back at the end.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jhlabs.image.PreviewFilterCustomizer;

/**
 * The document menus' actions, through their menu items, on a 20x20 image whose left half is
 * blue, with the rectangle (2, 4, 6, 8) selected.
 */
public class ActionsTest {
	static final int BLUE = 0xff0000ff;
	ImageWindow window;
	ImageDocument document;

	@BeforeEach
	void open() {
		window = Editor.newImage(20, 20);
		document = (ImageDocument)window.getDocument();
		Editor.onEdt(() -> {
			document.getPixmap().getImageGraphics().fillRect(BLUE, 0, 0, 10, 20);
			// Columns 2 to 7 and rows 4 to 11 are selected, so (3, 5) is inside the selection and
			// blue, (1, 5) is outside and blue, and (7, 11) is the bottom-right selected pixel.
			document.getSelection().getImageGraphics().fillRect(Pixmap.SELECTED, 2, 4, 6, 8);
			// The start, update and end sequence rebuilds compositeImage, so shown() reflects the
			// painted pixels before any test begins.
			document.startUpdate();
			document.updateAll();
			document.endUpdate();
		});
	}

	@AfterEach
	void close() {
		Editor.closeAll();
	}

	/**
	 * Reads the composite image, which includes any floating layer, unlike getPixmap, which holds
	 * only the base pixels.
	 */
	int shown(int x, int y) {
		return document.compositeImage.getRGB(x, y);
	}

	@Test
	void cutThenPasteFloatsThePixelsBackCentred() {
		Editor.clickMenu("cut");
		assertEquals(0xffffffff, document.getPixmap().getRGB(3, 5));
		// Paste centres the 6x8 piece: x = (20 - 6) / 2 = 7 and y = (20 - 8) / 2 = 6.
		Editor.clickMenu("paste");
		Layer floating = document.getFloatingLayer();
		assertEquals(new Rectangle(7, 6, 6, 8), floating.getBounds());
		// Column 12 is the layer's last column and came from x = 7, in the blue half; column 13
		// lies past the layer and shows the white base.
		assertEquals(BLUE, shown(12, 13));
		assertEquals(0xffffffff, shown(13, 13));
	}

	@Test
	void copyWithNothingSelectedTakesAllAndPasteOfNoPixelsDoesNothing() {
		Editor.clickMenu("selectNone");
		Editor.clickMenu("copy");
		Editor.clickMenu("paste");
		assertEquals(new Rectangle(0, 0, 20, 20), document.getFloatingLayer().getBounds());
		// The drop clears the floating layer before the text paste, so the null check below can
		// only come from that paste.
		Editor.clickMenu("dropSelection");

		ImageApplication.clipboard.setContents(new StringSelection("text"), null);
		boolean[] error = new boolean[1];
		// The thread sets the flag only if a dialog with an OK button shows; interrupting it after
		// the paste ends its polling, so the test shows that pasting text raised no such dialog
		// and floated nothing.
		Thread answer = Editor.answerDialog("OK", d -> error[0] = true);
		Editor.clickMenu("paste");
		answer.interrupt();
		assertFalse(error[0]);
		assertNull(document.getFloatingLayer());
	}

	@Test
	void copyLeavesTheImage() {
		Editor.clickMenu("copy");
		assertEquals(BLUE, document.getPixmap().getRGB(3, 5));
		assertNotNull(ImageApplication.clipboard.getContents(this));
	}

	@Test
	void clearFillsWithTheBackgroundAndUndoRestores() {
		// The background colour belongs to the shared application, so it is put back to white at
		// the end.
		Editor.app().setBgColor(0xff00ff00);
		Editor.clickMenu("clear");
		assertEquals(0xff00ff00, document.getPixmap().getRGB(3, 5));
		assertEquals(BLUE, document.getPixmap().getRGB(1, 5));
		Editor.clickMenu("undo");
		assertEquals(BLUE, document.getPixmap().getRGB(3, 5));
		Editor.app().setBgColor(0xffffffff);
	}

	@Test
	void selectAllAndNone() {
		Editor.clickMenu("selectAll");
		assertEquals(new Rectangle(0, 0, 20, 20), document.getSelection().getSelectedBounds());
		Editor.clickMenu("selectNone");
		assertNull(document.getSelection().getSelectedBounds());
	}

	@Test
	void floatAndDropTheSelection() {
		Editor.clickMenu("floatSelection");
		// Floating lifts the selected pixels out: the base turns white at (3, 5) while the
		// composite still shows the blue held by the layer.
		assertEquals(new Rectangle(2, 4, 6, 8), document.getFloatingLayer().getBounds());
		assertEquals(0xffffffff, document.getPixmap().getRGB(3, 5));
		assertEquals(BLUE, shown(3, 5));
		// A move of 10 columns puts source pixel (3, 5) at (13, 5) once dropped, and the selection
		// bounds move with the layer.
		document.getFloatingLayer().setLocation(12, 4);
		Editor.clickMenu("dropSelection");
		assertNull(document.getFloatingLayer());
		assertEquals(BLUE, document.getPixmap().getRGB(13, 5));
		assertEquals(new Rectangle(12, 4, 6, 8), document.getSelection().getSelectedBounds());
	}

	@Test
	void fillSelectionUsesTheForegroundColour() {
		Editor.app().setFgColor(0xffff0000);
		Editor.clickMenu("fillSelection");
		// (7, 11) is the last selected pixel and (7, 12) is the first row below the selection.
		assertEquals(0xffff0000, document.getPixmap().getRGB(7, 11));
		assertEquals(BLUE, document.getPixmap().getRGB(7, 12));
		Editor.app().setFgColor(0xff000000);
	}

	@Test
	void cropToTheSelection() {
		Editor.clickMenu("cropImage");
		assertEquals(new Dimension(6, 8), document.getSize());
		assertEquals(new Dimension(6, 8), window.getImageView().getPreferredSize());
	}

	@Test
	void undoOfACropWithNothingSelectedKeepsTheImage() {
		Editor.clickMenu("selectNone");
		Editor.clickMenu("cropImage");
		// With nothing selected, undo must restore the size and leave both a blue and a white
		// pixel as before.
		Editor.clickMenu("undo");
		assertEquals(new Dimension(20, 20), document.getSize());
		assertEquals(BLUE, document.getPixmap().getRGB(3, 5));
		assertEquals(0xffffffff, document.getPixmap().getRGB(13, 5));
	}

	@Test
	void zoomToFitPicksTheLargestScaleThatFits() {
		ImageView view = window.getImageView();
		Editor.onEdt(() -> {
			Dimension port = view.getParent().getSize();
			// Adds to the window whatever size it has beyond the viewport, so the viewport itself
			// comes to 70x65.
			window.setSize(window.getWidth() - port.width + 70, window.getHeight() - port.height + 65);
			window.validate();
		});
		Editor.clickMenu("zoomToFit");
		// The fitted view is 40x40, twice the 20x20 image.
		assertEquals(new Dimension(40, 40), view.getPreferredSize());
	}

	@Test
	void printedPageDrawsTheImage() throws Exception {
		PageFormat format = new PageFormat();
		Paper paper = new Paper();
		paper.setImageableArea(10, 20, 10, 8);
		format.setPaper(paper);
		BufferedImage page = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Printable printable = new ImageFrame.ImagePrintable(document);
		// The printable reports a single page: page 0 exists and page 1 does not.
		assertEquals(Printable.PAGE_EXISTS, printable.print(page.createGraphics(), format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(page.createGraphics(), format, 1));
		// scaled by 0.4 to the 10x8 imageable area at (10, 20): 8x8 pixels
		assertEquals(BLUE, page.getRGB(12, 22));
		// Page pixel (16, 22) maps back to image x = (16 - 10) / 0.4 = 15, in the white half,
		// while (12, 22) maps to x = 5, in the blue half.
		assertEquals(0xffffffff, page.getRGB(16, 22));
		// (9, 19) lies above and left of the imageable area, and (12, 29) lies below its drawn
		// rows 20 to 27, so both keep the black of a fresh TYPE_INT_RGB image.
		assertEquals(0xff000000, page.getRGB(9, 19));
		assertEquals(0xff000000, page.getRGB(12, 29));
	}

	@Test
	void pluginFilterIsListedAppliedRepeatedAndCustomized() {
		// Invert comes from the plugin jar that Editor.app() writes into the plugins folder; its
		// customizer opens as the visible FilterCustomizerDialog found below.
		Editor.clickMenu("Invert");
		ImageDocument.FilterCustomizerDialog dialog = null;
		for (JInternalFrame f : Editor.app().getDesktopPane().getAllFrames())
			if (f instanceof ImageDocument.FilterCustomizerDialog && f.isVisible())
				dialog = (ImageDocument.FilterCustomizerDialog)f;
		assertNotNull(dialog);
		PreviewFilterCustomizer customizer = (PreviewFilterCustomizer)dialog.getContentPane().getComponent(0);
		// The customizer class must have been loaded by the plugin class loader.
		assertEquals(customizer.getClass().getClassLoader(), com.jhlabs.app.SimpleClassLoader.ourLoader);
		assertNotNull(customizer.getFilteredImage());
		// Once the preview is built, the wait cursor must be gone.
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, Editor.cursorType());
		ImageDocument.FilterCustomizerDialog d = dialog;
		Editor.onEdt(() -> Editor.findButton(d, "OK").doClick(0));
		// Inverting opaque blue gives 0xffffff00, and only the selected area changes, so (1, 5)
		// stays blue.
		assertEquals(0xffffff00, document.getPixmap().getRGB(3, 5));
		assertEquals(BLUE, document.getPixmap().getRGB(1, 5));
		Editor.clickMenu("repeatFilter");
		// Repeating the filter inverts the same area a second time, which brings the blue back.
		assertEquals(BLUE, document.getPixmap().getRGB(3, 5));
		Editor.clickMenu("showLastFilter");
		boolean shown = false;
		for (JInternalFrame f : Editor.app().getDesktopPane().getAllFrames())
			shown |= f instanceof ImageDocument.FilterCustomizerDialog && f.isVisible() && f != d;
		assertTrue(shown);
	}

	@Test
	void zoomAndGridChangeTheView() {
		ImageView view = window.getImageView();
		// zoom-4 scales the 20x20 image to 80x80; zoomIn then doubles it and zoomOut halves it
		// back.
		Editor.clickMenu("zoom-4");
		assertEquals(new Dimension(80, 80), view.getPreferredSize());
		Editor.clickMenu("zoomIn");
		assertEquals(new Dimension(160, 160), view.getPreferredSize());
		Editor.clickMenu("zoomOut");
		assertEquals(new Dimension(80, 80), view.getPreferredSize());
		boolean grid = view.getShowGrid();
		Editor.clickMenu("showGrid");
		// The check compares against the value read first, so it holds whichever state the grid
		// starts in.
		assertEquals(!grid, view.getShowGrid());
	}

	@Test
	void newViewOpensASecondTitledWindow() {
		Editor.clickMenu("newView");
		// The new view becomes the current window and shares the document, and each window's title
		// ends in its view number.
		ImageWindow second = (ImageWindow)Editor.app().getCurrentDocumentWindow();
		assertNotSame(window, second);
		assertSame(document, second.getDocument());
		assertTrue(second.isShowing());
		assertTrue(window.getTitle().endsWith("[1]"), window.getTitle());
		assertTrue(second.getTitle().endsWith("[2]"), second.getTitle());
	}

	@Test
	void paintModeChangesHowTheFloatingSelectionComposites() {
		Editor.clickMenu("selectAll");
		Editor.clickMenu("floatSelection");
		// With the whole image floated and moved 5 columns right, composite (7, 3) shows layer
		// pixel (2, 3) and (12, 3) shows layer pixel (7, 3), both blue, over the white base left
		// behind.
		document.getFloatingLayer().setLocation(5, 0);
		Editor.clickMenu("paint0");
		assertEquals(BLUE, shown(7, 3));
		Editor.clickMenu("paint11");
		assertEquals(0xffffffff, shown(12, 3));
		Editor.clickMenu("paint7");
		assertEquals(0xff0000ff, shown(7, 3));
		assertEquals(0xff0000ff, shown(12, 3));
		assertEquals(7, document.getFloatingLayer().getOperation());
	}

	@Test
	void toolPropertiesShowTheCurrentToolsCustomizer() {
		Editor.useTool("WandTool");
		// editTool opens the current tool's customizer; the loop looks for any showing frame that
		// holds a WandToolCustomizer.
		Editor.clickMenu("editTool");
		boolean shown = false;
		for (JInternalFrame f : Editor.app().getDesktopPane().getAllFrames())
			shown |= f.isShowing() && Editor.find(f, WandToolCustomizer.class) != null;
		assertTrue(shown);
	}

	@Test
	void texturesPaletteShows() {
		// The texture palette is a static frame of the application and starts hidden.
		assertFalse(ImageApplication.textureChooserFrame.isVisible());
		Editor.clickMenu("showTextures");
		assertTrue(ImageApplication.textureChooserFrame.isShowing());
		javax.swing.JList list = (javax.swing.JList)Editor.find(ImageApplication.textureChooser, javax.swing.JList.class);
		javax.swing.JLabel cell = (javax.swing.JLabel)list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
		// The renderer labels each texture with its path and shows it as an icon 32 pixels wide.
		assertEquals("Texture: textures/Tex#1000.gif", cell.getText());
		assertEquals(32, cell.getIcon().getIconWidth());
		Editor.clickMenu("showTextures");
	}
}
