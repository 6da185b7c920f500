package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * One start of the editor in a JVM of its own, for what ends or changes a whole run:
 * "choose" picks Nimbus in the Preferences dialog and presses OK; "read" prints the look and
 * feel the start took from the preferences; "quit" changes an image and quits, answering No
 * to saving it, after printing the question.
 */
public class EditorRun {

	/**
	 * Start the editor in a new JVM with the given home folder; return the last line it
	 * printed and its exit code, as "line|code".
	 */
	public static String start(File home, String step) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), EditorRun.class.getName(), step);
		pb.directory(home);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out.substring(out.lastIndexOf('\n') + 1) + "|" + p.exitValue();
	}

	public static void main(String[] args) throws Exception {
		ImageApplication app = new ImageApplication();
		if (args[0].equals("choose")) {
			Editor.onEdt(() -> {
				app.doPreferences();
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						((JComboBox)Editor.find((Container)w, JComboBox.class)).setSelectedItem("Nimbus");
						Editor.findButton((Container)w, "OK").doClick(0);
					}
				}
			});
		} else if (args[0].equals("read")) {
			System.out.println(app.getProperty("lookAndFeel", "") + " " + UIManager.getLookAndFeel().getClass().getName());
		} else if (args[0].equals("quit")) {
			ImageDocument document = (ImageDocument)app.makeWindow(new ImageDocument(app, 8, 8), null).getDocument();
			document.setChanged(true);
			Editor.answerDialog("No", d -> System.out.println(((JOptionPane)Editor.find(d, JOptionPane.class)).getMessage()));
			Editor.onEdt(() -> app.doAction("quit"));
			System.out.println("still running");
		}
		System.exit(3);
	}
}
