/*
 * Checks the editor's modal dialogs and prompts. Each test starts an Editor.answerDialog or
 * chooseFile thread before the menu click that blocks in the dialog, then asserts through
 * Editor.answered that the thread found and pressed its button. Quitting ends the process, so that
 * test runs a separate JVM through EditorRun.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class DialogsTest {

	@AfterEach
	void close() {
		Editor.closeAll();
	}

	@Test
	void newImageDialogRefusesABadSizeAndCancelMakesNothing() {
		// The frames are counted first so the test can show that Cancel adds none.
		int windows = Editor.app().getDesktopPane().getAllFrames().length;
		boolean[] enabled = new boolean[4];
		// In the dialog, a width of 2049 or 0, or a height that is not a number, must disable OK,
		// and 2048 by 1 must enable it.
		Thread answer = Editor.answerDialog("Cancel", d -> {
			JTextField[] fields = StartTest.fields(d);
			javax.swing.AbstractButton ok = Editor.findButton(d, "OK");
			fields[0].setText("2049");
			enabled[0] = ok.isEnabled();
			fields[0].setText("0");
			enabled[1] = ok.isEnabled();
			fields[0].setText("2048");
			fields[1].setText("abc");
			enabled[2] = ok.isEnabled();
			fields[1].setText("1");
			enabled[3] = ok.isEnabled();
		});
		Editor.clickMenu("new");
		assertTrue(Editor.answered(answer));
		assertArrayEquals(new boolean[] { false, false, false, true }, enabled);
		assertEquals(windows, Editor.app().getDesktopPane().getAllFrames().length);
		assertNull(Editor.app().getCurrentDocument());
	}

	@Test
	void preferencesSetTheHigherQualityDisplay() {
		ImageWindow window = Editor.newImage(10, 10);
		Editor.onEdt(() -> Editor.app().doPreferences());
		JDialog dialog = null;
		// The preferences dialog is picked out by its Close button.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && Editor.findButton((Container)w, "Close") != null)
				dialog = (JDialog)w;
		JCheckBox quality = (JCheckBox)Editor.find(dialog, JCheckBox.class);
		JDialog d = dialog;
		Editor.onEdt(() -> quality.doClick(0));
		// The checkbox sets the static ImageView.slowButSureRepaint flag, which every view shares.
		assertTrue(ImageView.slowButSureRepaint);
		BufferedImage shown = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		ImageDocument document = (ImageDocument)window.getDocument();
		Editor.onEdt(() -> {
			document.getPixmap().setRGB(5, 5, 0xff00ff00);
			document.startUpdate();
			document.updateAll();
			document.endUpdate();
			// The painted rectangle (2, 2, 4, 4) covers columns and rows 2 to 5, so the green
			// pixel at (5, 5) is its far corner and must be drawn.
			window.getImageView().paintPixmap(shown.getGraphics(), new java.awt.Rectangle(2, 2, 4, 4), document.getPixmap());
		});
		assertEquals(0xff00ff00, shown.getRGB(5, 5));
		Editor.onEdt(() -> {
			quality.doClick(0);
			Editor.findButton(d, "Close").doClick(0);
		});
		// The second click turns the flag off again before Close hides the dialog.
		assertFalse(ImageView.slowButSureRepaint);
		assertFalse(d.isShowing());
	}

	@Test
	void closingAChangedImageAsksToSave() {
		ImageWindow window = Editor.newImage(10, 10);
		Editor.onEdt(() -> window.getDocument().setChanged(true));
		String[] asked = new String[1];
		// Cancel keeps the image open; the second try answers No, which closes it unsaved.
		Thread answer = Editor.answerDialog("Cancel", d -> asked[0] = "" + ((JOptionPane)Editor.find(d, JOptionPane.class)).getMessage());
		Editor.clickMenu("close");
		assertTrue(Editor.answered(answer));
		assertEquals("Save changes to \"Untitled\" before closing?", asked[0]);
		assertTrue(window.isShowing());
		answer = Editor.answerDialog("No", null);
		Editor.clickMenu("close");
		assertTrue(Editor.answered(answer));
		assertFalse(window.isShowing());
	}

	@Test
	void aSaveThatFailsOrIsCancelledLeavesTheImageChangedAndOpen() throws Exception {
		File dir = Files.createTempDirectory("unsaved").toFile();
		File png = new File(dir, "image.png");
		ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		Editor.onEdt(() -> Editor.app().doOpen(png));
		ImageWindow window = (ImageWindow)Editor.app().getCurrentDocumentWindow();
		Editor.onEdt(() -> window.getDocument().setChanged(true));
		// Saving the opened PNG brings up an error dialog, answered with OK, and the changed flag
		// must survive the failure.
		Thread error = Editor.answerDialog("OK", null);
		Editor.clickMenu("save");
		assertTrue(Editor.answered(error));
		assertTrue(window.getDocument().isChanged());

		// On close, Yes tries to save, the same error follows, and the window stays open because
		// the save did not succeed.
		Thread yes = Editor.answerDialog("Yes", null);
		error = Editor.answerDialog("OK", null);
		Editor.clickMenu("close");
		assertTrue(Editor.answered(yes));
		assertTrue(Editor.answered(error));
		assertTrue(window.isShowing());

		Thread chooser = Editor.chooseFile(new File(dir, "image.jpg"));
		// Cancelling the JPEG options dialog must leave the image changed and the folder holding
		// only the original PNG.
		Thread cancel = Editor.answerDialog("Cancel", d -> assertEquals("JPEG Options", d.getTitle()));
		Editor.clickMenu("saveAs");
		assertTrue(Editor.answered(chooser));
		assertTrue(Editor.answered(cancel));
		assertTrue(window.getDocument().isChanged());
		assertEquals(1, dir.list().length);
	}

	@Test
	void revertAsksAndReadsTheFileAgain() throws Exception {
		File file = new File(Files.createTempDirectory("revert").toFile(), "revert.png");
		BufferedImage image = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", file);
		Editor.onEdt(() -> Editor.app().doOpen(file));
		ImageDocument document = (ImageDocument)Editor.app().getCurrentDocument();
		Editor.app().setFgColor(0xffff0000);
		Editor.useTool("PencilTool");
		// A pencil click at (2, 2) with red as foreground paints that pixel; the foreground then
		// goes back to black because colours are shared across tests.
		Editor.click(((ImageWindow)Editor.app().getCurrentDocumentWindow()).getImageView(), 2, 2, 0);
		Editor.app().setFgColor(0xff000000);
		assertEquals(0xffff0000, document.getPixmap().getRGB(2, 2));
		assertTrue(document.isChanged());
		Thread answer = Editor.answerDialog("Yes", null);
		Editor.clickMenu("revert");
		assertTrue(Editor.answered(answer));
		// The file was an all-zero TYPE_INT_RGB image, so its pixels read back as opaque black;
		// revert also empties the undo history.
		assertEquals(0xff000000, document.getPixmap().getRGB(2, 2));
		assertFalse(document.isChanged());
		assertFalse(document.undoManager.canUndoOrRedo());
	}

	@Test
	void quitAsksForChangedImagesThenExits() throws Exception {
		File home = Files.createTempDirectory("quit-home").toFile();
		// The last printed line must be the save question and the exit code 0; EditorRun itself
		// exits with 3, so 0 shows that the quit action ended the JVM after No was answered.
		assertEquals("Save changes to \"Untitled\" before closing?|0", EditorRun.start(home, "quit"));
	}
}
