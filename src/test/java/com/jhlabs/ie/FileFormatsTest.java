/*
 * Saves and opens JPEG and XPM images, either through the Save As file and options dialogs or
 * directly with readFile and writeFile. It checks pixels, titles and which files end up in the
 * folder. Failing reads and writes must throw or report an error and leave no file behind.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class FileFormatsTest {

	@AfterEach
	void close() {
		Editor.closeAll();
	}

	/**
	 * Save As through the file dialog and the format's options dialog, setting the JPEG quality
	 * there when it is given.
	 */
	static void saveAs(File file, String quality) {
		// Both answering threads start before the click, because Save As blocks first in the file
		// dialog and then in the options dialog.
		Thread chooser = Editor.chooseFile(file);
		Thread options = Editor.answerDialog("OK", d -> {
			// The quality goes into the options dialog's first text field; with null, the dialog's
			// own value is kept.
			if (quality != null)
				((JTextField)Editor.find(d, JTextField.class)).setText(quality);
		});
		Editor.clickMenu("saveAs");
		assertTrue(Editor.answered(chooser));
		assertTrue(Editor.answered(options));
	}

	@Test
	void paintedImageSavedAsJpegOpensAgain() throws Exception {
		ImageWindow window = Editor.newImage(16, 12);
		ImageDocument document = (ImageDocument)window.getDocument();
		document.getPixmap().getImageGraphics().fillRect(0xff2040c0, 0, 0, 8, 12);
		File file = new File(Files.createTempDirectory("save").toFile(), "painted.jpg");
		saveAs(file, null);
		assertEquals("painted.jpg", document.getTitle());
		assertTrue(window.getTitle().startsWith("painted.jpg"));
		// Only the JPEG is in the folder, so no temporary file is left next to it.
		assertEquals(1, file.getParentFile().list().length);

		Editor.onEdt(() -> Editor.app().doOpen(file));
		ImageDocument opened = (ImageDocument)Editor.app().getCurrentDocument();
		assertNotSame(document, opened);
		assertTrue(opened.getFileFormat() instanceof JpegFileFormat);
		// JPEG is lossy, so the reopened pixels are compared with a tolerance: (3, 6) lies in the
		// painted left 8 columns and (13, 6) in the white right part.
		assertNear(0xff2040c0, opened.getPixmap().getRGB(3, 6));
		assertNear(0xffffffff, opened.getPixmap().getRGB(13, 6));
	}

	static void assertNear(int expected, int actual) {
		// Each of the four 8-bit channels, at shifts 0, 8, 16 and 24, may differ by at most 12;
		// for 0xff2040c0 the lowest channel is 0xc0 = 192, which accepts 180 to 204.
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals((expected >>> shift) & 0xff, (actual >>> shift) & 0xff, 12, Integer.toHexString(actual));
	}

	@Test
	void jpegQualityFromTheOptionsDialogReachesTheEncoder() throws Exception {
		ImageDocument document = (ImageDocument)Editor.newImage(64, 64).getDocument();
		int[] pixels = document.getPixmap().getPixels();
		// A fixed seed gives the same opaque noise on every run, so the comparison of the quality
		// 10 and quality 95 file sizes is repeatable.
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		File dir = Files.createTempDirectory("quality").toFile();
		File low = new File(dir, "low.jpg"), high = new File(dir, "high.jpg");
		saveAs(low, "10");
		saveAs(high, "95");
		assertTrue(low.length() > 0);
		assertTrue(low.length() < high.length() / 2, low.length() + " " + high.length());
	}

	@Test
	void xpmOpensWithNamedHexAndNoneColours() throws Exception {
		File file = new File(Files.createTempDirectory("xpm").toFile(), "test.xpm");
		try (InputStream in = getClass().getResourceAsStream("/test.xpm")) {
			Files.copy(in, file.toPath());
		}
		Editor.onEdt(() -> Editor.app().doOpen(file));
		ImageDocument document = (ImageDocument)Editor.app().getCurrentDocument();
		assertEquals("test.xpm", document.getTitle());
		assertTrue(document.getFileFormat() instanceof XpmFileFormat);
		Pixmap pixmap = document.getPixmap();
		assertEquals(0xffff0000, pixmap.getRGB(0, 0));
		assertEquals(0xff0000ff, pixmap.getRGB(1, 0));
		// Pixels given the None colour read back with alpha 0.
		assertEquals(0, pixmap.getRGB(2, 0) >>> 24);
		assertEquals(0, pixmap.getRGB(0, 1) >>> 24);
		assertEquals(0xffff0000, pixmap.getRGB(2, 1));
	}

	@Test
	void xpmWithTwoDigitHexAndExtensionsOpens() throws Exception {
		File file = new File(Files.createTempDirectory("xpm").toFile(), "ext.xpm");
		// A 2x1 image with two colours of one character each and the XPMEXT flag; the extension
		// lines after the pixel row must be skipped.
		Files.writeString(file.toPath(), "/* XPM */\nstatic char *ext[] = {\n\"2 1 2 1 XPMEXT\",\n\"a c #ff8000\",\n\"b c None\",\n\"ab\",\n\"XPMEXT x\",\n\"XPMENDEXT\"\n};\n");
		ImageDocument document = new ImageDocument(Editor.app());
		document.readFile(file);
		assertEquals(0xffff8000, document.getPixmap().getRGB(0, 0));
		assertEquals(0, document.getPixmap().getRGB(1, 0) >>> 24);
	}

	@Test
	void saveThatCannotReplaceItsTargetFailsAndLeavesNoTemporaryFile() throws Exception {
		ImageDocument document = new ImageDocument(Editor.app(), 4, 4);
		document.setFileFormat(new JpegFileFormat());
		File dir = Files.createTempDirectory("taken").toFile();
		File target = new File(dir, "taken.jpg");
		target.mkdir();
		// A directory already holds the target name, so the write cannot replace it and must
		// throw.
		assertThrows(IOException.class, () -> document.writeFile(target));
		// Afterwards the folder holds only that directory, so any temporary file written first has
		// been removed.
		assertArrayEquals(new String[] { "taken.jpg" }, dir.list());
	}

	@Test
	void truncatedXpmIsRefused() throws Exception {
		File file = new File(Files.createTempDirectory("xpm").toFile(), "cut.xpm");
		Files.writeString(file.toPath(), "/* XPM */\nstatic char *test[] = {\n\"3 2 3 1\",\n\"r c red\",\n\"b c");
		// The file stops inside a colour line; the preemptive timeout fails the test if reading
		// hangs instead of throwing.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(IOException.class, () -> new ImageDocument(Editor.app()).readFile(file)));
	}

	@Test
	void savingAsXpmOrAnUnknownFormatReportsAndWritesNothing() throws Exception {
		Editor.newImage(8, 8);
		File dir = Files.createTempDirectory("unknown").toFile();
		for (String name : new String[] { "picture.foo", "picture.xpm" }) {
			Thread chooser = Editor.chooseFile(new File(dir, name));
			String[] message = new String[1];
			// The error dialog is answered and its message kept, so the test can check that it
			// names the chosen file.
			Thread error = Editor.answerDialog("OK", d -> message[0] = ((javax.swing.JOptionPane)Editor.find(d, javax.swing.JOptionPane.class)).getMessage().toString());
			Editor.clickMenu("saveAs");
			assertTrue(Editor.answered(error));
			assertTrue(Editor.answered(chooser));
			assertTrue(message[0].startsWith("Can't save file \"" + name + "\""), message[0]);
		}
		// Neither name produced a file.
		assertEquals(0, dir.list().length);
	}
}
