/*
 * Turns a double click on one component into an ActionEvent for a listener, registering itself on
 * that component in the constructor. The event carries the mouse event's source and a null command
 * string.
 */
package com.belrivio.app;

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

    public DoubleClickAdapter(ActionListener target, Component component) {
        this.component = component;
        this.listener = target;
        component.addMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // The double click counts only if both clicks land within 1 pixel of each other on each
        // axis.
        if (e.getClickCount() == 2 && Math.abs(x - this.lastX) < 2 && Math.abs(y - this.lastY) < 2) {
            this.listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
        }

        // Every click's position is stored for the next comparison. For example, (10,10) then
        // (11,9) fires, but (10,10) then (12,10) does not.
        this.lastX = x;
        this.lastY = y;
    }
}
