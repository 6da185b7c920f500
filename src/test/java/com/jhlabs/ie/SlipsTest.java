/*
 * Checks single behaviours of the editor: a dropped layer merging, a masked pixmap copy at a
 * negative offset, the cursor after a failed open, undo after redo, a Metal theme registered as a
 * plugin, message formats in the shared resource bundle, and preferences read back by a second
 * start. closeAll runs after each test to shut the windows a test opened.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SlipsTest {

	@AfterEach
	void close() {
		Editor.closeAll();
	}

	@Test
	void droppedLayerLandsOnTheLayerBelow() {
		ImageDocument document = new ImageDocument(Editor.app(), 6, 6);
		Pixmap red = new Pixmap(2, 2);
		red.getImageGraphics().fillRect(0xffff0000, 0, 0, 2, 2);
		Layer layer = new Layer(red);
		// The 2x2 red layer at (3, 2) covers x 3 to 4 and y 2 to 3, so (4, 3) must turn red and
		// (2, 2) stay white.
		layer.setLocation(3, 2);
		document.addLayer(layer);
		document.dropLayer(layer);
		assertEquals(1, document.getNumLayers());
		assertEquals(0xffff0000, document.getPixmap().getRGB(4, 3));
		assertEquals(0xffffffff, document.getPixmap().getRGB(2, 2));
	}

	@Test
	void maskedCopyFromANegativeOffsetKeepsMaskAndPixelsTogether() {
		Pixmap texture = new Pixmap(3, 1), selection = new Pixmap(3, 1);
		texture.setRGB(0, 0, 0xffff0000);
		texture.setRGB(1, 0, 0xff00ff00);
		selection.setRGB(0, 0, Pixmap.SELECTED);
		// With offset -1 the texture's column 0, the only selected one, lands in column 1; column
		// 2 takes texture column 1, green but unselected, so it reads 0, and column 0 has no
		// source pixel.
		Pixmap cut = new Pixmap(texture, selection, -1, 0, 3, 1);
		assertEquals(0, cut.getRGB(0, 0));
		assertEquals(0xffff0000, cut.getRGB(1, 0));
		assertEquals(0, cut.getRGB(2, 0));
	}

	@Test
	void failedOpenResetsTheCursor() throws Exception {
		ImageApplication app = Editor.app();
		// The answer thread is started before doOpen so it can dismiss the dialog that opening a
		// missing file shows.
		Thread answer = Editor.answerDialog("OK", null);
		Editor.onEdt(() -> app.doOpen(new File(Editor.home, "missing.png")));
		assertTrue(Editor.answered(answer));
		File bad = new File(Editor.home, "bad.png");
		Files.writeString(bad.toPath(), "not an image at all");
		// Text bytes must make readFile throw IOException, after which the cursor must be back to
		// the default.
		assertThrows(java.io.IOException.class, () -> new ImageDocument(app).readFile(bad));
		assertEquals(Cursor.DEFAULT_CURSOR, Editor.cursorType());
		assertNull(app.chooseImage());
		assertNull(app.chooseFunction2D());
	}

	@Test
	void undoAfterRedoUndoesAgain() {
		ImageWindow window = Editor.newImage(8, 8);
		// The pencil draws red at (2, 2), then the foreground turns black, so a redo that drew
		// with the current colour would leave black rather than red.
		Editor.app().setFgColor(0xffff0000);
		Editor.useTool("PencilTool");
		Editor.click(window.getImageView(), 2, 2, 0);
		Editor.app().setFgColor(0xff000000);
		for (String action : new String[] { "undo", "redo", "undo" })
			Editor.clickMenu(action);
		assertEquals(0xffffffff, ((ImageDocument)window.getDocument()).getPixmap().getRGB(2, 2));
	}

	@Test
	void metalThemePluginColoursTheEditor() {
		MetalTheme before = MetalLookAndFeel.getCurrentTheme();
		Color control = new Color(0x30a060);
		// The theme's secondary3 colour is expected to become UIManager's "control" colour and the
		// frame's background.
		Editor.onEdt(() -> Editor.app().registerPlugin(new DefaultMetalTheme() {
			protected ColorUIResource getSecondary3() {
				return new ColorUIResource(control);
			}
		}));
		try {
			assertEquals(control, UIManager.getColor("control"));
			assertEquals(control, Editor.app().getFrame().getContentPane().getBackground());
		} finally {
			// Registers the earlier theme again even when an assertion fails, so later tests keep
			// their colours.
			Editor.onEdt(() -> Editor.app().registerPlugin(before));
		}
	}

	@Test
	void helpErrorShowsItsArgument() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
		// Each message must show the argument MessageFormat fills in, inside double quotes.
		assertEquals("Can't find the help index \"index\"", MessageFormat.format(bundle.getString("cantGetHelp"), "index"));
		assertEquals("Can't send your message \"hi\"", MessageFormat.format(bundle.getString("cantSendMessage"), "hi"));
	}

	@Test
	void confirmedPreferencesAreReadByANewStart() throws Exception {
		File home = Files.createTempDirectory("prefs-home").toFile();
		// Both starts share one new home directory, so the second start must read what the first
		// confirmed; its result carries Nimbus look-and-feel class names before the same "|3".
		assertEquals("|3", EditorRun.start(home, "choose"));
		String chosen = EditorRun.start(home, "read");
		assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel javax.swing.plaf.nimbus.NimbusLookAndFeel|3", chosen);
	}
}
