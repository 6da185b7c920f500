package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

public class SlipsTest {

	@Test
	void droppedLayerLandsOnTheLayerBelow() {
		ImageDocument document = new ImageDocument(Editor.app(), 6, 6);
		Pixmap red = new Pixmap(2, 2);
		red.getImageGraphics().fillRect(0xffff0000, 0, 0, 2, 2);
		Layer layer = new Layer(red);
		layer.setLocation(3, 2);
		document.addLayer(layer);
		document.dropLayer(layer);
		assertEquals(1, document.getNumLayers());
		assertEquals(0xffff0000, document.getPixmap().getRGB(4, 3));
		assertEquals(0xffffffff, document.getPixmap().getRGB(2, 2));
	}

	@Test
	void failedOpenResetsTheCursor() {
		ImageApplication app = Editor.app();
		Thread answer = Editor.answerDialog("OK", null);
		Editor.onEdt(() -> app.doOpen(new File(Editor.home, "missing.png")));
		assertTrue(Editor.answered(answer));
		assertEquals(Cursor.DEFAULT_CURSOR, app.getFrame().getCursor().getType());
		assertNull(app.chooseImage());
		assertNull(app.chooseFunction2D());
	}

	@Test
	void helpErrorShowsItsArgument() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.jhlabs.app.CommonResourceBundle");
		assertEquals("Can't find the help index \"index\"", MessageFormat.format(bundle.getString("cantGetHelp"), "index"));
		assertEquals("Can't send your message \"hi\"", MessageFormat.format(bundle.getString("cantSendMessage"), "hi"));
	}

	@Test
	void confirmedPreferencesAreReadByANewStart() throws Exception {
		File home = Files.createTempDirectory("prefs-home").toFile();
		assertEquals("", startEditor(home, "choose"));
		String chosen = startEditor(home, "read");
		assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel javax.swing.plaf.nimbus.NimbusLookAndFeel", chosen);
	}

	/**
	 * Start the editor in a new JVM with the given home folder, and return what PreferencesRun
	 * printed.
	 */
	private static String startEditor(File home, String step) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), PreferencesRun.class.getName(), step);
		pb.directory(home);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes()).trim();
		return out.isEmpty() ? out : out.substring(out.lastIndexOf('\n') + 1);
	}

	/**
	 * One start of the editor: "choose" picks Nimbus in the Preferences dialog and presses OK;
	 * "read" prints the look and feel the start took from the preferences.
	 */
	public static class PreferencesRun {
		public static void main(String[] args) throws Exception {
			ImageApplication app = new ImageApplication();
			if (args[0].equals("choose")) {
				Editor.onEdt(() -> {
					app.doPreferences();
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w instanceof javax.swing.JDialog && w.isShowing()) {
							JComboBox box = (JComboBox)Editor.find((java.awt.Container)w, JComboBox.class);
							box.setSelectedItem("Nimbus");
							Editor.findButton((java.awt.Container)w, "OK").doClick(0);
						}
					}
				});
			} else
				System.out.println(app.getProperty("lookAndFeel", "") + " " + UIManager.getLookAndFeel().getClass().getName());
			System.exit(0);
		}
	}
}
