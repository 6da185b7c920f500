package com.jhlabs.ie;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class TextTool extends Tool {
	/**
	 * Task to place some text at a particular location in the document.
	 */
	static class TextTask extends ImageTask {
		private TextTool tool;
		private Image image;
		private int x, y;
		private int color;

		/**
		 * Create a text tool task.
		 * @param tool The tool invoking this task.
		 * @param x Where to draw text.
		 * @param y Where to draw text.
		 * @param image Text to be drawn.
		 * @param color Color for text.
		 */
		public TextTask(TextTool tool, ImageDocument document, int x, int y, Image image, int color) {
			super(document);
			this.tool = tool;
			this.image = image;
			this.x = x;
			this.y = y;
			this.color = color;
		}

		/**
		 * Draw the text task in the appropriate layer.
		 */
		public void doTask() {
			Pixmap pixmap;
			if(tool.selectionOnly) {
				// Black text becomes SELECTED and white becomes UNSELECTED. The same pixmap is
				// both source and mask.
				pixmap = new Pixmap(new FilteredImageSource(image.getSource(), new MapColorsFilter(tool, Pixmap.SELECTED, Pixmap.UNSELECTED)));
				document.getSelection().getImageGraphics().drawMaskedImage(pixmap, pixmap, x, y, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0);
			}
			else {
				// Text colour on a fully transparent background, so only the glyphs show in the
				// floating layer.
				Pixmap colorised = new Pixmap(new FilteredImageSource(image.getSource(), new MapColorsFilter(tool, color, 0x00000000)));
				Layer floatingLayer = new Layer(tool.text, colorised);
				floatingLayer.setLocation(x, y);			
				// A second black-on-white copy gives the floating text its selection shape.
				pixmap = new Pixmap(new FilteredImageSource(image.getSource(), new MapColorsFilter(tool, Pixmap.SELECTED, Pixmap.UNSELECTED)));
				Layer floatingSelection = new Layer(pixmap);
				floatingSelection.setLocation(x, y);
				document.setFloatingLayer(floatingLayer, floatingSelection);
			}

			document.startUpdate();
			// Both branches leave pixmap the size of the text image, so it gives the repaint area.
			document.update(new Rectangle(x, y, pixmap.getWidth(), pixmap.getHeight()));
			document.endUpdate();

			image.flush();
			// doTask can run only once, since image is null after this.
			image = null;	// so GC can get to it
		}
	}

	/**
	 * Because strings are drawn only black and white,
	 * this filter maps black to the new foreground color
	 * and every other color to the new background color.
	 */
	static class MapColorsFilter extends RGBImageFilter {
		private TextTool tool;
		private int newFgColor, newBgColor;

		public MapColorsFilter(TextTool t, int newFg, int newBg) {
			tool = t;
			newFgColor = newFg;
			newBgColor = newBg;
		}

		public int filterRGB(int x, int y, int rgb) {
			// Only exact opaque black maps to the foreground. A grey edge pixel such as 0xff202020
			// becomes background.
			return rgb == 0xff000000 ? newFgColor : newBgColor;
		}
	}

	/** Font including size used to draw text in. */
	private Font font;
	/** Text. */
	private String text = "";
	/** If true this tool writes to the layer selection rather than to the current layer. */
	protected boolean selectionOnly = false;

	/**
	 * This is a selection tool.
	 */
	public boolean isSelectionTool() {
		return true;
	}

	/** Set the font to use to draw strings in. */
	public void setFont(Font font) {
		this.font = font;
	}

	/** Return the font used to draw strings in. */
	public Font getFont() {
		return font;
	}

	/** Set the text to draw. */
	public void setText(String text) {
		this.text = text;
	}

	/** Return the text drawn. */
	public String getText() {
		return text;
	}

	/** Set if a selection will result. */
	public void setSelectionOnly(boolean selectionOnly) {
		this.selectionOnly = selectionOnly;
	}

	/** Return if tool simply creates a selection. */
	public boolean getSelectionOnly() {
		return selectionOnly;
	}

	/** Returns true since this tool has a user interface available. */
	public boolean hasCustomizer() {
		return true;
	}

	public void doEndDrag() {
		int color = view.getPaintColor(event);
		view.busyCursor(true);

		// The view's font is used on first use and then kept.
		if(font == null) font = view.getFont();
		TextToolCustomizer customizer = new TextToolCustomizer();

		customizer.setObject(this);

		CustomizerDialog dialog = new CustomizerDialog(view.getFrame(), "Text", customizer);
		customizer.textField.setSize(customizer.textField.getSize().width, 300);	//hack the layout
		customizer.revalidate();
		// Every early return resets the busy cursor.
		if(!dialog.showDialog(customizer.textField)) {
			view.busyCursor(false);
			return;
		}
		// Empty text creates no task.
		if(text == null || text.length() == 0) {
			view.busyCursor(false);
			return;
		}

		FontMetrics fm = view.getFontMetrics(font);
		int w = fm.stringWidth(text);
		int h = fm.getHeight();
		// The image is one line high and as wide as the string. The baseline sits at the ascent,
		// so the glyph tops start at 0.
		Image image = view.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.black);
		g.setFont(font);
		g.drawString(text, 0, fm.getAscent());
		g.dispose();

		int x = view.XTox( startX );
		// Moves up by the ascent so the click point is the baseline. A click at 100 with ascent 12
		// puts the top at 88.
		int y = view.YToy( startY ) - fm.getAscent();

		view.doTask(new TextTask(this, view.getDocument(), x, y, image, color));

		view.busyCursor(false);
	}

	public String getToolTipText() {
		return "Text Tool";
	}
}
