/*
 * An internal frame whose glass pane intercepts mouse events and redelivers them to the
 * lightweight component under the pointer in the frame's content pane. Every constructor passes
 * its arguments to JInternalFrame and then installs a new glass pane bound to this frame. For each
 * event the pane locates the target, sends exit and enter events when the target changes, and then
 * dispatches a copy of the event converted into the target's coordinates. The current target is
 * kept between events so that changes can be detected.
 */
package com.belrivio.app;

import com.sun.java.swing.JInternalFrame;
import com.sun.java.swing.JPanel;
import com.sun.java.swing.SwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.peer.LightweightPeer;

//
// An internal frame with a glass pane that redispatches mouse events
//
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

    public AppInternalFrame(String title, boolean resizable, boolean closable,
			    boolean maximizable) {
	super(title, resizable, closable, maximizable);
	setGlassPane(new AppGlassPane(this));
    }

    public AppInternalFrame(String title, boolean resizable, boolean closable,
			    boolean maximizable, boolean iconifiable) {
	super(title, resizable, closable, maximizable, iconifiable);
	setGlassPane(new AppGlassPane(this));
    }

    //
    // Glass pane implementation that propagates mouse events to the
    // component under the mouse and makes sure that the mouse exited
    // and entered events go to the proper component.
    //
    static class AppGlassPane extends JPanel implements MouseListener {
	/**
	 * Owning frame: its content pane is searched for targets, and it is selected on a mouse press.
	 */
	private AppInternalFrame frame;

	// component that gets the mouse
	private Component mouseEventTarget;
	
	// ctor
	public AppGlassPane(AppInternalFrame frame) {
	    this.frame = frame;
	    setName(getName() + ".glassPane");
	    setVisible(false);
	    setOpaque(false);
	    addMouseListener(this);

	} //ctor
	
	/*
	 * Listener registration is limited to this pane itself;
	 * motion listeners are ignored.
	 */
	public synchronized void removeMouseListener(MouseListener l) {
	    if (l == this) super.removeMouseListener(l);
	}
	
	public synchronized void removeMouseMotionListener(MouseMotionListener l) {
	}
	
	public synchronized void addMouseListener(MouseListener l) {
	    if (l == this) super.addMouseListener(l);
	}
	
	public synchronized void addMouseMotionListener(MouseMotionListener l) {
	}

	public void mouseClicked(MouseEvent e) { forwardMouseEvent(e); }
	public void mousePressed(MouseEvent e) {
	    // A press selects the frame first; any exception from setSelected, such as a veto, is
	    // ignored so the press is still forwarded.
	    try {
		frame.setSelected(true);
	    } catch (Exception ignore) {}
		forwardMouseEvent(e);
	}
	public void mouseReleased(MouseEvent e) { forwardMouseEvent(e); }
	public void mouseExited(MouseEvent e) { forwardMouseEvent(e); }
	public void mouseEntered(MouseEvent e) { forwardMouseEvent(e); }

	private void forwardMouseEvent(MouseEvent e) {
	    // The event's x and y are searched as content pane coordinates.
	    Component target =
	    findComponentAt(frame.getContentPane(), e.getX(), e.getY());
	    // On a change of target, the old target gets MOUSE_EXITED and the new one MOUSE_ENTERED
	    // before the event itself is delivered.
	    if (target != mouseEventTarget) {
		setMouseTarget(target, e);
	    }
	    retargetMouseEvent(e.getID(), e);
	}

	private Component findComponentAt(Container c, int x, int y) {
	    // A point outside the container resolves to the container itself.
	    if (!c.contains(x, y)) {
		return c; // return the container if nothing else
	    }
	    int ncomponents = c.getComponentCount();
	    Component component[] = c.getComponents();
	    for (int i = 0 ; i < ncomponents ; i++) {
		Component comp = component[i];
		Point pp = comp.getLocation();
		// Only visible lightweight children that contain the point are candidates, and the first
		// match in component order wins; for example, a child at (10,20) tests the point (15,25)
		// as (5,5).
		if (comp != null &&
		    comp.contains(x - pp.x, y - pp.y) && 
		    (comp.getPeer() instanceof LightweightPeer) && 
		    comp.isVisible()) {
		    if (!(comp instanceof Container)) {
			return comp;
		    } else {
			Container child = (Container) comp;
			Point cp = child.getLocation();
			// A matching container is searched again with the point shifted into its own
			// coordinates, and it returns itself when none of its children match.
			Component deeper = findComponentAt(child,
					       x - cp.x, y - cp.y);
			if (deeper != null) {
			    return deeper;
			}
		    }
		}
	    }
	    return c;
	}

	private void setMouseTarget(Component target, MouseEvent e) {
	    // No exit event is sent when there was no previous target.
	    if (mouseEventTarget != null) {
		retargetMouseEvent(MouseEvent.MOUSE_EXITED, e);
	    }
	    mouseEventTarget = target;
	    if (mouseEventTarget != null) {
		retargetMouseEvent(MouseEvent.MOUSE_ENTERED, e);
	    }
	}

	/**
	 * The target receives the point in its own coordinates.
	 */
	private void retargetMouseEvent(int id, MouseEvent e) {
	    // A target whose origin sits at (30,40) within the pane gets the point (35,45) as (5,5).
	    Point p = SwingUtilities.convertPoint(this, e.getX(), e.getY(), mouseEventTarget);
	    MouseEvent newEvent =
		new MouseEvent(mouseEventTarget,
			       id, // (overriding id)
			       e.getWhen(),
			       e.getModifiers(),
			       p.x, p.y,
			       e.getClickCount(),
			       e.isPopupTrigger());
	    mouseEventTarget.dispatchEvent(newEvent);
	}
    }


}
