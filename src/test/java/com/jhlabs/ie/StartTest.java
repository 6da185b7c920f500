/*
 * Checks the editor straight after start: its menu actions, toolbox buttons and three palette
 * frames, an image made through the New dialog, a file opened by name, and the help and about
 * windows. closeAll runs after each test, and fields walks a dialog's components to find the text
 * fields that the New dialog test fills in.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jhlabs.app.HelpWindow;

public class StartTest {

	@AfterEach
	void close() {
		Editor.closeAll();
	}

	@Test
	void editorStartsWithToolboxAndPalettes() {
		ImageApplication app = Editor.app();
		assertTrue(app.getFrame().isShowing());
		Editor.closeAll();
		// Looks up each action's item in the frame's menu bar by its action name.
		for (String action : new String[] { "new", "open", "quit", "showColors", "showSwatches", "showColormaps", "tidyWindows", "help" })
			assertNotNull(Editor.findItem(app.getFrame().getJMenuBar(), action), action);
		for (String tool : new String[] { "ArrowTool", "SelectAreaTool", "PanTool", "ZoomTool", "DropperTool", "FillTool",
				"PencilTool", "LineTool", "RectangleTool", "OvalTool", "TextTool", "WandTool", "GradientTool", "DodgeTool", "BurnTool" })
			assertNotNull(Editor.findButton(ImageApplication.toolbox, tool), tool);
		assertTrue(ImageApplication.colorChooserIFrame.isShowing());
		assertTrue(ImageApplication.paletteChooserIFrame.isShowing());
		assertTrue(ImageApplication.colormapChooserFrame.isShowing());
	}

	@Test
	void newImageOpensAWhiteWindowOfItsSize() {
		Editor.app();
		// fields[0] and fields[1] are the first two text fields in the depth-first order collect
		// finds them, taken as width and height.
		Thread answer = Editor.answerDialog("OK", d -> {
			JTextField[] fields = fields(d);
			fields[0].setText("40");
			fields[1].setText("30");
		});
		Editor.clickMenu("new");
		assertTrue(Editor.answered(answer));
		ImageWindow window = (ImageWindow)Editor.app().getCurrentDocumentWindow();
		ImageDocument document = (ImageDocument)window.getDocument();
		assertEquals(40, document.getWidth());
		assertEquals(30, document.getHeight());
		// At scale 1 the view's preferred size equals the image size.
		assertEquals(new java.awt.Dimension(40, 30), window.getImageView().getPreferredSize());
		// A new image must be opaque white in every pixel.
		assertTrue(Arrays.stream(document.getPixmap().getPixels()).allMatch(p -> p == 0xffffffff));
		assertTrue(window.isShowing());
	}

	static JTextField[] fields(java.awt.Container c) {
		java.util.List<JTextField> list = new java.util.ArrayList<>();
		collect(c, list);
		return list.toArray(new JTextField[0]);
	}

	/**
	 * Walks children in component order, depth first; a JTextField is added but not searched
	 * further.
	 */
	private static void collect(java.awt.Container c, java.util.List<JTextField> list) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTextField)
				list.add((JTextField)child);
			else if (child instanceof java.awt.Container)
				collect((java.awt.Container)child, list);
		}
	}

	@Test
	void fileNamedAtStartOpens() throws Exception {
		Editor.app();
		File file = new File(Editor.home, "start.png");
		// A 5x4 image with one green pixel at (2, 1), written as PNG, so the opened document's
		// size and that pixel can be checked.
		BufferedImage image = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(2, 1, 0xff00ff00);
		ImageIO.write(image, "png", file);
		Editor.onEdt(() -> Editor.app().openFiles(new String[] { file.getPath() }));
		ImageDocument document = (ImageDocument)Editor.app().getCurrentDocument();
		assertEquals("start.png", document.getTitle());
		assertEquals(5, document.getWidth());
		assertEquals(0xff00ff00, document.getPixmap().getRGB(2, 1));
		// Opening by name is expected to leave the document with no file format set.
		assertNull(document.getFileFormat());
	}

	@Test
	void helpAndAboutOpen() {
		Editor.app();
		Editor.clickMenu("help");
		boolean shown = false;
		// Help counts as shown only when a visible HelpWindow has an HtmlPane as its content pane.
		for (JInternalFrame f : Editor.app().getDesktopPane().getAllFrames())
			shown |= f instanceof HelpWindow && f.isVisible() && f.getContentPane() instanceof com.jhlabs.app.HtmlPane;
		assertTrue(shown);
		// The about box is a dialog, so an answer thread must be waiting to press OK before the
		// menu item is clicked.
		Thread answer = Editor.answerDialog("OK", null);
		Editor.clickMenu("about");
		assertTrue(Editor.answered(answer));
	}
}
