/*
 * Magic-wand selection: a click seed-fills from the clicked pixel of the active layer and writes a
 * selection value into every connected pixel whose colour matches the clicked colour, exactly when
 * tolerance is 0 and through PixelUtils.nearColors otherwise. The tool serves as both the fill's
 * test (thisPixel) and its action (apply); these share image, selection, value and color, which
 * doStartDrag sets before running the fill. All work happens on the press, inside one
 * startUpdate/endUpdate pair, and a click outside the layer bounds does nothing.
 */
package com.jhlabs.ie;

import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.fill.PixelCompareOp;
import com.jhlabs.image.fill.PixelOp;
import com.jhlabs.image.fill.SeedFill;

/**
 * WandTool
 */
public class WandTool extends Tool implements PixelOp, PixelCompareOp {
    private Pixmap image, selection;

    private int value;

    private int color;

    private int tolerance;

    @Override
        public boolean isSelectionTool() {
        return true;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public int getTolerance() {
        return tolerance;
    }

    @Override
        public boolean doStartDrag() {
        // A plain click clears the selection first, while Shift or Control keeps it. Control
        // writes UNSELECTED into the selection; otherwise SELECTED is written.
        boolean add = !(event.isShiftDown() || event.isControlDown());
        value = event.isControlDown() ? Pixmap.UNSELECTED : Pixmap.SELECTED;
        ImageDocument document = view.getDocument();
        Layer layer = document.getActiveLayer();
        // Converts view coordinates into image coordinates before the bounds test and the pixel
        // reads.
        int x = view.XTox(currX);
        int y = view.YToy(currY);

        // Returning false keeps Tool from registering for drag and release events.
        if (!layer.getBounds().contains(x, y))
            return false;
        image = layer.getImage();
        selection = view.getSelection();

        document.startUpdate();

        if (add) {
            document.selectNone();
            document.update(layer);
        }
        // The target colour comes from the layer image, not the selection.
        color = image.getRGB(x, y);

        document.update((new SeedFill()).fill(layer.getWidth(), layer.getHeight(), x, y, this, this));
        document.endUpdate();
        return true;
    }

    @Override
        public void apply(int x, int y) {
        selection.setRGB(x, y, value);
    }

    @Override
        public boolean thisPixel(int x, int y) {
        if (tolerance == 0) {
            // A pixel that already holds value fails this test, so pixels that apply has written
            // are not accepted again.
            if ((selection.getRGB(x, y) != value) && (image.getRGB(x, y) == color))
                return true;
        } else if ((selection.getRGB(x, y) != value) && PixelUtils.nearColors(image.getRGB(x, y), color, tolerance))
            return true;
        return false;
    }

    @Override
        public boolean hasCustomizer() {
        return true;
    }

    @Override
        public String getToolTipText() {
        return "Magic Wand Selection Tool";
    }

    @Override
        public String getHelpText() {
        return "Magic Wand Selection Tool: Shift key adds, Control key subtracts";
    }

}
