/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A customizer that shows its filter applied to a preview image, over a tiled background.
 * The preview is filtered anew each time it is painted, and repainted whenever the customizer
 * fires a property change, so it follows the filter's settings.
 */
public class PreviewFilterCustomizer extends FilterCustomizer {
	private Image previewImage;
	private Image backgroundImage;
	private Dimension previewSize = new Dimension(128, 128);

	private JComponent preview = new JComponent() {
		public Dimension getPreferredSize() {
			if (previewImage == null)
				return previewSize;
			return new Dimension(previewImage.getWidth(this), previewImage.getHeight(this));
		}

		public void paintComponent(Graphics g) {
			if (backgroundImage != null) {
				int w = backgroundImage.getWidth(this), h = backgroundImage.getHeight(this);
				for (int y = 0; w > 0 && h > 0 && y < getHeight(); y += h)
					for (int x = 0; x < getWidth(); x += w)
						g.drawImage(backgroundImage, x, y, this);
			}
			if (previewImage != null)
				g.drawImage(getFilteredImage(), 0, 0, this);
		}
	};

	public PreviewFilterCustomizer() {
		setLayout(new BorderLayout());
		add(preview, BorderLayout.NORTH);
		addPropertyChangeListener(e -> preview.repaint());
	}

	/**
	 * The preview image with the filter applied, or the plain image if there is no filter.
	 */
	public Image getFilteredImage() {
		if (!(object instanceof ImageFilter))
			return previewImage;
		return new ImageIcon(createImage(new FilteredImageSource(previewImage.getSource(), (ImageFilter) object))).getImage();
	}

	public void setObject(Object object) {
		super.setObject(object);
		preview.repaint();
	}

	public boolean previewWholeImage() {
		return false;
	}

	public Dimension getPreviewSize() {
		return previewSize;
	}

	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setPreviewImage(Image previewImage) {
		this.previewImage = previewImage;
		preview.revalidate();
		preview.repaint();
	}
}
