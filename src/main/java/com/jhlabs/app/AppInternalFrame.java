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

/**
 * An internal frame whose glass pane selects the frame on a mouse press and passes mouse events on
 * to the component under the pointer.
 */
public class AppInternalFrame extends JInternalFrame {

	public AppInternalFrame(String s) {
		super(s);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String s, boolean flag) {
		super(s, flag);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String s, boolean flag, boolean flag1) {
		super(s, flag, flag1);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String s, boolean flag, boolean flag1, boolean flag2) {
		super(s, flag, flag1, flag2);
		setGlassPane(new AppGlassPane(this));
	}

	public AppInternalFrame(String s, boolean flag, boolean flag1, boolean flag2, boolean flag3) {
		super(s, flag, flag1, flag2, flag3);
		setGlassPane(new AppGlassPane(this));
	}

	static class AppGlassPane extends JPanel implements MouseListener {


		public AppGlassPane(AppInternalFrame internalframe) {
			internalFrame = internalframe;
			internalFrame = internalframe;
			// Ending the name with ".glassPane" keeps this pane apart from other components by
			// name.
			setName(getName() + ".glassPane");
			setVisible(false);
			// Invisible and transparent until shown, so it neither paints nor takes events at
			// first.
			setOpaque(false);
			addMouseListener(this);
		}

		public synchronized void removeMouseListener(MouseListener mouselistener) {
			// Other listeners are never added, so only this pane's own is removed.
			if (mouselistener == this) {
				super.removeMouseListener(mouselistener);
			}
		}

		/**
		 * Motion listeners are never added, so drags and moves are not forwarded.
		 */
		public synchronized void removeMouseMotionListener(MouseMotionListener mousemotionlistener) {
		}

		public synchronized void addMouseListener(MouseListener mouselistener) {
			// Only the pane itself may listen, which keeps all mouse handling in
			// forwardMouseEvent.
			if (mouselistener == this) {
				super.addMouseListener(mouselistener);
			}
		}

		public synchronized void addMouseMotionListener(MouseMotionListener mousemotionlistener) {
		}

		public void mouseClicked(MouseEvent mouseevent) {
			forwardMouseEvent(mouseevent);
		}

		public void mousePressed(MouseEvent mouseevent) {
			try {
				// A press selects the frame first; a vetoed or failed selection is ignored and the
				// event is still forwarded.
				internalFrame.setSelected(true);
			} catch (Exception exception) {
			}
			forwardMouseEvent(mouseevent);
		}

		public void mouseReleased(MouseEvent mouseevent) {
			forwardMouseEvent(mouseevent);
		}

		public void mouseExited(MouseEvent mouseevent) {
			forwardMouseEvent(mouseevent);
		}

		public void mouseEntered(MouseEvent mouseevent) {
			forwardMouseEvent(mouseevent);
		}

		private void forwardMouseEvent(MouseEvent mouseevent) {
			Component component = findComponentAt(internalFrame.getContentPane(), mouseevent.getX(), mouseevent.getY());
			// When the component under the pointer changes, the old target gets an exit and the
			// new one an enter before the event is passed on.
			if (component != mouseEventTarget) {
				setMouseTarget(component, mouseevent);
			}
			retargetMouseEvent(mouseevent.getID(), mouseevent);
		}

		private Component findComponentAt(Container container, int i, int j) {
			// Points outside the container give back the container itself.
			if (!container.contains(i, j)) {
				return container;
			}
			int k = container.getComponentCount();
			Component[] acomponent = container.getComponents();
			for (int l = 0; l < k; l++) {
				Component component = acomponent[l];
				Point point = component.getLocation();
				// Only visible lightweight children are searched, and child-relative coordinates
				// are used.
				if (component != null && component.contains(i - point.x, j - point.y) && component.isLightweight() && component.isVisible()) {
					if (component instanceof Container) {
						Container container1 = (Container) component;
						Point point1 = container1.getLocation();
						// The search goes into nested containers, giving back the deepest
						// component that holds the point.
						Component component1 = findComponentAt(container1, i - point1.x, j - point1.y);
						if (component1 != null) {
							return component1;
						}
					} else {
						return component;
					}
				}
			}

			return container;
		}

		private void setMouseTarget(Component component, MouseEvent mouseevent) {
			if (mouseEventTarget != null) {
				retargetMouseEvent(505, mouseevent);
			}
			mouseEventTarget = component;
			if (mouseEventTarget != null) {
				retargetMouseEvent(504, mouseevent);
			}
		}

		private void retargetMouseEvent(int i, MouseEvent mouseevent) {
			// The copy keeps the time, modifiers and click count, and gives the point in the
			// target's own coordinates.
			Point point = SwingUtilities.convertPoint(this, mouseevent.getX(), mouseevent.getY(), mouseEventTarget);
			MouseEvent mouseevent1 = new MouseEvent(mouseEventTarget, i, mouseevent.getWhen(), mouseevent.getModifiers(), point.x, point.y, mouseevent.getClickCount(), mouseevent.isPopupTrigger());
			mouseEventTarget.dispatchEvent(mouseevent1);
		}

		private AppInternalFrame internalFrame;
		private Component mouseEventTarget;
	}

}
