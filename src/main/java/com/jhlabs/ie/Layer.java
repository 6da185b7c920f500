package com.jhlabs.ie;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A layer of a document: a named Pixmap placed at a position, drawn over the layers below it
 * with its operation, one of the paint modes 0 to 14.
 */
public class Layer
{
    private String name;
    private Pixmap image;
    private int x, y;
    private int operation = 1;
    private boolean visible = true;

    public Layer(Pixmap image)
    {
	this("Layer", image);
    }

    public Layer(String name, Pixmap image)
    {
	this.name = name;
	this.image = image;
    }

    public Pixmap getImage() { return image; }

    public void setImage(Pixmap image) { this.image = image; }

    /**
     * A new Rectangle each time, so callers may change it.
     */
    public Rectangle getBounds()
    {
	return new Rectangle(x, y, image.getWidth(), image.getHeight());
    }

    public int getWidth() { return image.getWidth(); }

    public int getHeight() { return image.getHeight(); }

    public Dimension getSize() { return image.getSize(); }

    /**
     * Resize the pixmap; new pixels are unselected white.
     */
    public void setSize(int width, int height)
    {
	image.setSize(width, height);
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setLocation(int x, int y)
    {
	this.x = x;
	this.y = y;
    }

    public void setLocation(Point p)
    {
	setLocation(p.x, p.y);
    }

    public Point getLocation() { return new Point(x, y); }

    public int getOperation() { return operation; }

    public void setOperation(int operation) { this.operation = operation; }

    public boolean isVisible() { return visible; }

    public String toString() { return name; }
}
