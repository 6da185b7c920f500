package com.jhlabs.ie;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The editor as the tests use it: one ImageApplication for the whole test run, started as
 * ImageApplication.main starts it, with a temporary home folder, and helpers that drive it as
 * a user does, through its menus and with the mouse.
 */
public class Editor {
	private static ImageApplication app;
	public static File home;

	public static synchronized ImageApplication app() {
		if (app == null) {
			try {
				home = Files.createTempDirectory("editor-home").toFile();
				System.setProperty("user.home", home.getPath());
				System.setProperty("pluginsFolder", new File(home, "plugins").getPath());
				new File(home, "plugins").mkdir();
				Plugins.writePluginJar(new File(home, "plugins/test-filter.jar"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			app = new ImageApplication();
			app.setExitOnQuit(false);
		}
		return app;
	}

	/**
	 * Run on the event thread and wait.
	 */
	public static void onEdt(Runnable r) {
		try {
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The main frame's cursor, read on the event thread, where no paint (which shows the wait
	 * cursor while it runs) is under way.
	 */
	public static int cursorType() {
		int[] type = new int[1];
		onEdt(() -> type[0] = app().getFrame().getCursor().getType());
		return type[0];
	}

	/**
	 * Open a new image of the given size, as File > New does after its dialog.
	 */
	public static ImageWindow newImage(int width, int height) {
		ImageWindow[] window = new ImageWindow[1];
		onEdt(() -> window[0] = (ImageWindow)app().makeWindow(new ImageDocument(app(), width, height), null));
		return window[0];
	}

	public static void closeAll() {
		onEdt(() -> {
			for (java.awt.Component c : app().getDesktopPane().getAllFrames()) {
				if (c instanceof ImageWindow) {
					ImageWindow window = (ImageWindow)c;
					window.getDocument().setChanged(false);
					window.doClose();
				}
			}
		});
	}

	/**
	 * Click the menu item of the named action in the main frame's menu bar.
	 */
	public static void clickMenu(String action) {
		onEdt(() -> {
			JMenuItem item = findItem(app().getFrame().getJMenuBar(), action);
			if (item == null)
				throw new AssertionError("No menu item " + action);
			item.doClick(0);
		});
	}

	static JMenuItem findItem(Container menu, String action) {
		Component[] items = menu instanceof JMenu ? ((JMenu)menu).getMenuComponents() : menu.getComponents();
		for (Component c : items) {
			if (c instanceof JMenuItem) {
				JMenuItem item = (JMenuItem)c;
				if (item.getAction() != null && action.equals(item.getAction().getValue("Name")) || action.equals(item.getText()))
					return item;
			}
			if (c instanceof JMenu || c instanceof JMenuBar) {
				JMenuItem item = findItem((Container)c, action);
				if (item != null)
					return item;
			}
		}
		return null;
	}

	/**
	 * Press at (x1, y1), drag to (x2, y2) and release there, in view coordinates at the press.
	 * The pointer moves on the screen: each event is placed where the view then is, so a view
	 * that scrolls under it sees the pointer where a user's would be.
	 */
	public static void drag(ImageView view, int x1, int y1, int x2, int y2, int modifiers) {
		onEdt(() -> {
			long t = System.currentTimeMillis();
			Point start = new Point(x1, y1), p = start;
			SwingUtilities.convertPointToScreen(start, view);
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, modifiers | InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
			int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
			for (int i = 1; i <= steps; i++) {
				p = new Point(start.x + (x2 - x1) * i / steps, start.y + (y2 - y1) * i / steps);
				SwingUtilities.convertPointFromScreen(p, view);
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, modifiers | InputEvent.BUTTON1_DOWN_MASK,
						p.x, p.y, 0, false, MouseEvent.BUTTON1));
			}
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	public static void click(ImageView view, int x, int y, int modifiers) {
		drag(view, x, y, x, y, modifiers);
	}

	/**
	 * Choose a tool as its toolbox button does.
	 */
	public static Tool useTool(String name) {
		AbstractButton button = findButton(ImageApplication.toolbox, name);
		onEdt(() -> button.doClick(0));
		return app().getTool();
	}

	/**
	 * The next modal dialog that shows: press the button with the given text once it does,
	 * from another thread, while the caller blocks in the dialog. A dialog on which the given
	 * action fails is passed over.
	 */
	public static Thread answerDialog(String button, java.util.function.Consumer<JDialog> before) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JDialog d = (JDialog)w;
						AbstractButton b = button == null ? null : findButton(d, button);
						if (button == null ? find(d, JFileChooser.class) != null : b != null) {
							try {
								SwingUtilities.invokeAndWait(() -> {
									if (before != null)
										before.accept(d);
									if (b != null)
										b.doClick(0);
								});
								return;
							} catch (Exception e) {
								// not the dialog looked for: look again
							}
						}
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.start();
		return t;
	}

	/**
	 * Whether a dialog-answering thread has done its work (waiting for it to end).
	 */
	public static boolean answered(Thread t) {
		try {
			t.join(10000);
		} catch (InterruptedException e) {
		}
		return !t.isAlive();
	}

	/**
	 * The next file dialog that shows: choose the file in it and approve, from another thread.
	 */
	public static Thread chooseFile(File file) {
		return answerDialog(null, d -> {
			JFileChooser chooser = (JFileChooser)find(d, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	public static Component find(Container c, Class type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container && find((Container)child, type) != null)
				return find((Container)child, type);
		}
		return null;
	}

	public static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
				return (AbstractButton)child;
			if (child instanceof Container) {
				AbstractButton b = findButton((Container)child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
