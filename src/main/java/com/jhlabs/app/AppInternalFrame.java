/*
 * Provides internal frames whose glass pane, once made visible, catches mouse presses, clicks,
 * releases, entries and exits. On a press it selects the frame, and it redispatches each event to
 * the deepest visible lightweight component under the pointer in the content pane. The pane
 * remembers its last target so it can send that component an exit and the new one an enter when
 * the pointer moves between them. It starts hidden, so nothing is caught until other code shows
 * it.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AppInternalFrame extends JInternalFrame {

	public AppInternalFrame(String title) {
		super(title);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String title, boolean resizable) {
		super(title, resizable);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String title, boolean resizable, boolean closable) {
		super(title, resizable, closable);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable) {
		super(title, resizable, closable, maximizable);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		setGlassPane(new AppGlassPane(this));
	}

	static class AppGlassPane extends JPanel implements MouseListener {


		public AppGlassPane(AppInternalFrame internalFrame) {
			this.internalFrame = internalFrame;
			setName(getName() + ".glassPane");
			setVisible(false);
			setOpaque(false);
			addMouseListener(this);
		}

		public synchronized void removeMouseListener(MouseListener listener) {
			// Other listeners are never added, so only this pane's own is removed.
			if (listener == this) {
				super.removeMouseListener(listener);
			}
		}

		/**
		 * Motion listeners are neither added nor removed, so moves and drags are not caught or
		 * forwarded.
		 */
		public synchronized void removeMouseMotionListener(MouseMotionListener listener) {
		}

		public synchronized void addMouseListener(MouseListener listener) {
			if (listener == this) {
				super.addMouseListener(listener);
			}
		}

		public synchronized void addMouseMotionListener(MouseMotionListener listener) {
		}

		public void mouseClicked(MouseEvent event) {
			forwardMouseEvent(event);
		}

		public void mousePressed(MouseEvent event) {
			// setSelected may be vetoed; the veto is ignored so the press is still forwarded.
			try {
				internalFrame.setSelected(true);
			} catch (Exception e) {
			}
			forwardMouseEvent(event);
		}

		public void mouseReleased(MouseEvent event) {
			forwardMouseEvent(event);
		}

		public void mouseExited(MouseEvent event) {
			forwardMouseEvent(event);
		}

		public void mouseEntered(MouseEvent event) {
			forwardMouseEvent(event);
		}

		private void forwardMouseEvent(MouseEvent event) {
			Component component = findComponentAt(internalFrame.getContentPane(), event.getX(), event.getY());
			// When the target changes, the old one gets an exit and the new one an enter before
			// the event itself reaches the new target.
			if (component != mouseEventTarget) {
				setMouseTarget(component, event);
			}
			retargetMouseEvent(event.getID(), event);
		}

		/**
		 * Coordinates are relative to container, and each child test subtracts that child's
		 * location. Example: the point (50,40) with a child at (10,10) sized 100x50 is tested
		 * inside the child as (40,30). When the point is outside the container or over no matching
		 * child, the container itself is returned.
		 */
		private Component findComponentAt(Container container, int x, int y) {
			if (!container.contains(x, y)) {
				return container;
			}
			int count = container.getComponentCount();
			Component[] components = container.getComponents();
			for (int i = 0; i < count; i++) {
				Component component = components[i];
				Point point = component.getLocation();
				// Heavyweight or hidden children are skipped, so their area falls back to the
				// container.
				if (component != null && component.contains(x - point.x, y - point.y) && component.isLightweight() && component.isVisible()) {
					if (component instanceof Container) {
						Component child = findComponentAt((Container) component, x - point.x, y - point.y);
						if (child != null) {
							return child;
						}
					} else {
						return component;
					}
				}
			}

			return container;
		}

		private void setMouseTarget(Component component, MouseEvent event) {
			// On the first event there is no old target, so only an enter is sent.
			if (mouseEventTarget != null) {
				retargetMouseEvent(MouseEvent.MOUSE_EXITED, event);
			}
			mouseEventTarget = component;
			if (mouseEventTarget != null) {
				retargetMouseEvent(MouseEvent.MOUSE_ENTERED, event);
			}
		}

		private void retargetMouseEvent(int id, MouseEvent event) {
			// The copy keeps the time, modifiers and click count, and gives the point in the
			// target's own coordinates.
			Point point = SwingUtilities.convertPoint(this, event.getX(), event.getY(), mouseEventTarget);
			MouseEvent retargeted = new MouseEvent(mouseEventTarget, id, event.getWhen(), event.getModifiers(), point.x, point.y, event.getClickCount(), event.isPopupTrigger());
			mouseEventTarget.dispatchEvent(retargeted);
		}

		private AppInternalFrame internalFrame;
		/**
		 * The component that last received a forwarded event, null until the first one.
		 */
		private Component mouseEventTarget;
	}

}
