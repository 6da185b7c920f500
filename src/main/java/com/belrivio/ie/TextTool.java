/*
 * On mouse release, asks for text and a font in a customizer dialog. It then renders the text
 * black on white into an offscreen image sized by the font metrics, with the baseline at the click
 * point. A TextTask turns that image into pixmaps through MapColorsFilter. In selection-only mode
 * the glyphs are merged into the document's selection mask. Otherwise they become a floating layer
 * in the paint color, paired with a SELECTED/UNSELECTED mask layer.
 */
package com.belrivio.ie;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class TextTool extends Tool {

    static class TextTask extends ImageTask {
	private TextTool tool;
	private Image image;
	private int x, y, color;

	public TextTask(TextTool tool, ImageDocument document, int x, int y, Image image, int color) {
	    super(document);
	    this.tool = tool;
	    this.image = image;
	    this.x = x;
	    this.y = y;
	    this.color = color;
	}

	public void doTask() {
	    Pixmap p;
	    if (tool.selectionOnly) {
		// Glyphs map to SELECTED and the background maps to UNSELECTED, and the pixmap serves as
		// its own mask for the draw.
		p = new Pixmap(new FilteredImageSource(image.getSource(), new MapColorsFilter(tool, Pixmap.SELECTED, Pixmap.UNSELECTED)));
		document.getSelection().getImageGraphics().drawMaskedImage(p, p, x, y, 0, 0, 0, 0, p.getWidth(), p.getHeight(), 0);
	    } else {
		// Glyphs take the paint color and every other pixel becomes 0.
		p = new Pixmap(new FilteredImageSource(image.getSource(), new MapColorsFilter(tool, color, 0)));
		Layer fl  = new Layer(tool.text, p);
		fl.setLocation(x, y);
		// p is reassigned to the mask pixmap, which has the same size as the text pixmap, so the
		// update rectangle below still covers the text.
		p = new Pixmap(new FilteredImageSource(image.getSource(), new MapColorsFilter(tool, Pixmap.SELECTED, Pixmap.UNSELECTED)));
		Layer m = new Layer(p);
		m.setLocation(x, y);
		document.setFloatingLayer(fl, m);
	    }
	    document.startUpdate();
	    document.update(new Rectangle(x, y, p.getWidth(), p.getHeight()));
	    document.endUpdate();
	    // Frees the offscreen image's resources and drops the reference, so the task does not keep
	    // it alive.
	    image.flush();
	    image = null;
	}
    }

    static class MapColorsFilter extends RGBImageFilter {
	
	private TextTool tool;
	private int newFgColor, newBgColor;

	public MapColorsFilter(TextTool tool, int newFgColor, int newBgColor) {
	    this.tool = tool;
	    this.newFgColor = newFgColor;
	    this.newBgColor = newBgColor;
	}

	public int filterRGB(int x, int y, int rgb) {
	    // Only exactly opaque black counts as a glyph pixel; any other value, including a partly
	    // blended edge, maps to the background color.
	    if (rgb == 0xff000000) {
		return newFgColor;
	    } else {
		return newBgColor;
	    }
	}
    }

    private String text = "";
    private Font font;
    protected boolean selectionOnly = false;

    public boolean isSelectionTool() {
	return true;
    }

    public void setFont(Font font) {
	this.font = font;
    }

    public Font getFont() {
	return font;
    }

    public void setText(String text) {
	this.text = text;
    }

    public String getText() {
	return text;
    }

    public void setSelectionOnly(boolean selectionOnly) {
	this.selectionOnly = selectionOnly;
    }

    public boolean getSelectionOnly() {
	return selectionOnly;
    }

    public boolean hasCustomizer() {
	return true;
    }

    public void doEndDrag() {
	int color = view.getPaintColor(event);

	// Every return path below turns the busy cursor back off.
	view.busyCursor(true);

	if (font == null) {
	    // With no font chosen yet, the view component's font becomes the default.
	    font = ((Component)view).getFont();
	}
	TextToolCustomizer customizer = new TextToolCustomizer();
	customizer.setObject(this);
	CustomizerDialog dialog = new CustomizerDialog(view.getFrame(), "Text", customizer);
	customizer.textField.setSize(customizer.textField.getSize().width, 300);
	customizer.revalidate();
	// A false result from showDialog means the dialog was cancelled, so nothing is drawn.
	if (!dialog.showDialog(customizer.textField)) {
	    view.busyCursor(false);
	    return;
	}

	if (text == null || text.length() == 0) {
	    view.busyCursor(false);
	    return;
	}

	FontMetrics fm = ((Component)view).getFontMetrics(font);
	int w = fm.stringWidth(text);
	int h = fm.getHeight();
	// White is filled first so that MapColorsFilter sees only black glyph pixels on a non-black
	// background.
	Image image = ((Component)view).createImage(w, h);
	Graphics g = image.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, w, h);
	g.setColor(Color.black);
	g.setFont(font);
	g.drawString(text, 0, fm.getAscent());
	g.dispose();

	int xp = view.XTox(startX);
	// Subtracting the ascent puts the baseline at the click. For example, if the click maps to
	// y=50 and the ascent is 12, the image top is at 38.
	int yp = view.YToy(startY) - fm.getAscent();
	view.doTask(new TextTask(this, view.getDocument(), xp, yp, image, color));
	view.busyCursor(false);
    }

    public String getToolTipText() {
	return "Text Tool";
    }
}
