/*
 * Turns a double click on a component into an ActionEvent for a listener, and registers itself as
 * the component's mouse listener when constructed. A double click counts only if it lands within
 * one pixel of the previous click on each axis.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DoubleClickAdapter extends MouseAdapter {
	private Component component;
    private ActionListener listener;

    private int lastX;
    private int lastY;

	public DoubleClickAdapter(ActionListener listener, Component component) {
		this.component = component;
        this.listener = listener;

		component.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
		// With the previous click at (10,10), a second click at (11,10) gives differences of 1 and
		// 0 and fires. A click at (12,10) fails.
		if (event.getClickCount() == 2 &&
                Math.abs(x - lastX) < 2 && Math.abs(y - lastY) < 2) {
			listener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, null));
        }
        // Stored after every click, including single clicks. Both values start at 0.
        lastX = x;
        lastY = y;
	}
}
