/*
 * Tests plugin jars loaded into the shared class loader, menus built from properties, the internal
 * frame's glass pane passing mouse presses on, and undo toggling a drawing task. The tests share
 * the application from Editor.app(), and their Swing work runs inside Editor.onEdt.
 */
package com.jhlabs.app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.junit.jupiter.api.Test;

import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.Editor;
import com.jhlabs.ie.ImageDocument;
import com.jhlabs.ie.Plugins;

public class FrameworkTest {

	@Test
	void pluginJarGivesItsBeansAndResources() throws Exception {
		File jar = new File(Files.createTempDirectory("jar").toFile(), "beans.jar");
		Plugins.writeJar(jar, new String[] { "Bean", Plugins.BEAN }, "plugins/Bean.class");
		JarLoader loader = new JarLoader(jar);
		JarInfo info = loader.loadJar();
		assertEquals(1, info.getCount());
		// One bean comes back, its entry path turned into a dotted name.
		assertEquals("plugins.Bean", info.getName(0));
		Object bean = Beans.instantiate(loader.getLoader(), info.getName(0));
		assertEquals("bean", bean.toString());
		// The class comes from the held bytes through findClass, so it belongs to the shared
		// loader.
		assertSame(SimpleClassLoader.ourLoader, bean.getClass().getClassLoader());

		URL url = loader.getLoader().getResource("plugins/readme.txt");
		// findResource answers a held resource with a simpleresource URL whose path is the entry
		// path, and openStream reads the held bytes back.
		assertEquals("simpleresource", url.getProtocol());
		try (InputStream in = url.openStream()) {
			assertEquals("plugin resource", new String(in.readAllBytes(), "UTF-8"));
		}
		// No class bytes are held under that name, so findClass throws and Beans.instantiate
		// passes the exception on.
		assertThrows(ClassNotFoundException.class, () -> Beans.instantiate(SimpleClassLoader.ourLoader, "plugins.BeanCustomizer"));
	}

	@Test
	void jarWithoutBeansGivesNone() throws Exception {
		File jar = new File(Files.createTempDirectory("jar").toFile(), "none.jar");
		Plugins.writeJar(jar, new String[] { "Bean", Plugins.BEAN }, null);
		assertEquals(0, new JarLoader(jar).loadJar().getCount());
	}

	@Test
	void menuBarIsBuiltFromProperties() {
		Application app = Editor.app();
		app.properties.setProperty("testBar", "file");
		// Split with empty fields kept, this gives five fields, with "quit" trimmed; both "-" and
		// the empty field become separators.
		app.properties.setProperty("fileMenu", "new_N&N,-,,open, quit");
		JMenuBar bar = app.makeMenuBar(app, "testBar");
		JMenu menu = bar.getMenu(0);
		assertEquals("File", menu.getText());
		assertEquals('F', menu.getMnemonic());
		assertEquals(5, menu.getMenuComponentCount());
		assertTrue(menu.getMenuComponent(1) instanceof JSeparator);
		assertTrue(menu.getMenuComponent(2) instanceof JSeparator);
		assertEquals("New", menu.getItem(0).getText());
		assertEquals('N', menu.getItem(0).getMnemonic());
		assertEquals(KeyEvent.VK_N, menu.getItem(0).getAccelerator().getKeyCode());
		assertEquals("Quit", menu.getItem(4).getText());
		// An empty string gives no fields even with keepEmpty set, since tokenizing is skipped.
		assertEquals(0, StringUtils.stringToArray("", ",", true).length);
	}

	@Test
	void glassPaneSelectsItsFrameAndPassesThePointOnInTheTargetsCoordinates() {
		AppInternalFrame frame = new AppInternalFrame("Glass", true);
		JPanel target = new JPanel();
		Point[] pressed = new Point[1];
		target.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressed[0] = e.getPoint();
			}
		});
		Editor.onEdt(() -> {
			frame.getContentPane().setLayout(null);
			frame.getContentPane().add(target);
			target.setBounds(20, 30, 40, 40);
			frame.setSize(200, 200);
			Editor.app().getDesktopPane().add(frame);
			frame.setVisible(true);
			frame.validate();
			Component glass = frame.getGlassPane();
			// A press at (25, 35) on the glass pane falls in the target placed at (20, 30), so the
			// target is expected to see (5, 5) in its own coordinates.
			glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, 0, 0, 25, 35, 1, false));
			assertTrue(frame.isSelected());
			frame.dispose();
		});
		assertEquals(new Point(5, 5), pressed[0]);
	}

	@Test
	void undoTogglesTheLastTask() {
		ImageDocument document = new ImageDocument(Editor.app(), 4, 4);
		DrawingTask task = new DrawingTask(document);
		task.saveArea(new Rectangle(0, 0, 4, 4));
		// The pixel changes after the task saved the area, so undo brings back the white held
		// before.
		document.getPixmap().setRGB(1, 1, 0xff123456);
		document.doTask(task);
		document.doUndo();
		assertEquals(0xffffffff, document.getPixmap().getRGB(1, 1));
		// Task always answers that it can undo, so each further undo swaps the pixels again.
		document.doUndo();
		assertEquals(0xff123456, document.getPixmap().getRGB(1, 1));
		document.doUndo();
		assertEquals(0xffffffff, document.getPixmap().getRGB(1, 1));
		assertTrue(document.undoManager.canUndoOrRedo());
	}
}
