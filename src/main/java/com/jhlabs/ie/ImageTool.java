/*
 * An editor tool that maps mouse positions through its ImageView, so setView must come first:
 * tweakX, tweakY and getRectangle all read that view.
 */
package com.jhlabs.ie;

import java.awt.Rectangle;

public class ImageTool extends Tool
{
    public ImageTool()
    {
    }

    public void setView(ImageView view)
    {
        super.setView(view);
        makeGraphics(view);
    }

    public int tweakX(int x) { return view.tweakX(x); }
    public int tweakY(int y) { return view.tweakY(y); }

    /**
     * Spans the drag's start and current points in image pixels. At scale 4, view x values 2 and
     * 13 give x 0 and width 11/4+1 = 3.
     */
    public Rectangle getRectangle()
    {
        return new Rectangle(view.XTox(Math.min(startX, currX)),
                             view.YToy(Math.min(startY, currY)),
                             view.XTox(Math.abs(startX-currX))+1,
                             view.YToy(Math.abs(startY-currY))+1);
    }
}
