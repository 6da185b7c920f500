/*
 * Draws into a Pixmap by writing its int pixel array directly: copying, swapping or blending
 * another pixmap through an optional mask, tinting with a color through a mask, and outlining or
 * filling rectangles. Each blit first clips the source, mask and destination rectangles, moving
 * the other origins by the same amount so matching pixels stay aligned. It then walks rows, using
 * each array's width as its stride. A mask pixel equal to opaque white blocks drawing, and any
 * other value lets it through. Blend modes are op codes passed to PixelUtils.combinePixels.
 */
package com.belrivio.ie;

import com.belrivio.image.PixelUtils;

import java.awt.Color;

public class ImageGraphics {
  private Pixmap image;
  private int rgb;

  public ImageGraphics(Pixmap image) {
    this.image = image;
  }

  public void setColor(Color color) {
    this.rgb = color.getRGB();
  }

  /**
   * Unmasked plain copy (op 0) of the top-left width x height region of img, drawn at x, y.
   */
  public void drawImage(Pixmap img, int x, int y, int width, int height) {
    drawMaskedImage(img, null, x, y, 0, 0, 0, 0, width, height, 0x00);
  }  

  /**
   * dstx/dsty, xsrc/ysrc and xmsk/ymsk are the top-left corners in the target, source and mask. op
   * 0 copies, and op 16 without a mask swaps, also changing img. With a mask, op 15 fills with
   * opaque white. Every other op goes through combinePixels.
   */
  public void drawMaskedImage(Pixmap img, Pixmap mask, int dstx, int dsty, 
          int xsrc, int ysrc, int xmsk, int ymsk, int width, int height, int op) {
    int pixels[] = image.getPixels();
    int srcPixels[] = img.getPixels();
    int maskPixels[] = null;
    int pixelsWidth = image.getWidth(), pixelsHeight = image.getHeight();
    int srcWidth = img.getWidth(), srcHeight = img.getHeight();
    int maskWidth, maskHeight, pixelsStride = pixelsWidth;
    int x, y;
    int drawHeight, drawWidth;
    int src, dst, msk;
    int dstOff, srcOff, maskOff;
    int dstStep, maskStep, srcStep;

    maskWidth = maskHeight = 0;

    //---Clip source image bounds
    if (xsrc < 0) {
      // Example: xsrc = -3, width = 10, dstx = 5 gives width 7, dstx 8, xmsk + 3 and xsrc 0, so
      // the three skipped columns are dropped in all three rectangles.
      width += xsrc;
      dstx -= xsrc;
      xmsk -= xsrc;
      xsrc = 0;
    }
    if (ysrc < 0) {
      height += ysrc;
      dsty -= ysrc;
      ymsk -= ysrc;
      ysrc = 0;
    }
    if (xsrc+width > srcWidth)
      width = srcWidth - xsrc;
    if (ysrc+height > srcHeight)
      height = srcHeight - ysrc;

    //---Clip mask bounds
    if (mask != null) {
      maskWidth = mask.getWidth();
      maskHeight = mask.getHeight();
      maskPixels = mask.getPixels();
      if (xmsk < 0) {
        width += xmsk;
        dstx -= xmsk;
        xsrc -= xmsk;
        xmsk = 0;
      }
      if (ymsk < 0) {
        height += ymsk;
        dsty -= ymsk;
        ysrc -= ymsk;
        ymsk = 0;
      }
      if (xmsk+width > maskWidth)
        width = maskWidth - xmsk;
      if (ymsk+height > maskHeight)
        height = maskHeight - ymsk;
    }

    //---Clip drawing bounds
    if (dstx < 0) {
      width += dstx;
      xsrc -= dstx;
      xmsk -= dstx;
      dstx = 0;
    }
    if (dsty < 0) {
      height += dsty;
      ysrc -= dsty;
      ymsk -= dsty;
      dsty = 0;
    }
    if (dstx+width > pixelsStride)
      width = pixelsStride - dstx;
    if (dsty+height > pixelsHeight)
      height = pixelsHeight - dsty;

    //---Draw
    drawWidth = width;
    drawHeight = height;
    // Row-major index y * width + x; for example, dstx 3, dsty 2 in a 100-wide image starts at
    // 203.
    dstOff = (dsty*pixelsWidth)+dstx;
    srcOff = (ysrc*srcWidth)+xsrc;
    dstStep = pixelsStride;
    srcStep = srcWidth;

    if (mask == null) {
      for (y = 0; y < drawHeight; y++) {
        int stx = srcOff;
        int dtx = dstOff;
        if (op == 0) { // copy
          for (x = 0; x < drawWidth; x++) {
            src = srcPixels[stx++];
            pixels[dtx++] = src;
          }
        } 
        else if (op == 16) { // swap source and destination
          // Each pair of pixels is exchanged, so the source pixmap receives the old destination
          // pixels.
          for (x = 0; x < drawWidth; x++) {
            dst = pixels[dtx];
            src = srcPixels[stx];
            pixels[dtx++] = src;
            srcPixels[stx++] = dst;
          }
        } 
        else {
          for (x = 0; x < drawWidth; x++) {
            src = srcPixels[stx++];
            dst = pixels[dtx];
            pixels[dtx++] = PixelUtils.combinePixels(src, dst, op);
          }
        }
        srcOff += srcStep;
        dstOff += dstStep;
      }
    } 
    else {
      maskOff = (ymsk*maskWidth)+xmsk;
      maskStep = maskWidth;

      if (op == 0) { // copy
        for (y = 0; y < drawHeight; y++) {
          int dtx = dstOff;
          int stx = srcOff;
          int mtx = maskOff;
          for (x = 0; x < drawWidth; x++) {
            msk = maskPixels[mtx];
            // Only an opaque-white mask pixel blocks the copy.
            if (msk != 0xffffffff) {
                src = srcPixels[stx];
                pixels[dtx] = src;
            }
            dtx++;
            stx++;
            mtx++;
          }
          srcOff += srcStep;
          dstOff += dstStep;
          maskOff += maskStep;
        }
      } 
      else if (op == 15) { // fill masked pixels with white
        // The source pixels are not read; each unblocked pixel becomes opaque white.
        for (y = 0; y < drawHeight; y++) {
          int dtx = dstOff;
          int mtx = maskOff;
          for (x = 0; x < drawWidth; x++) {
            msk = maskPixels[mtx];
            if (msk != 0xffffffff) {
                pixels[dtx] = 0xffffffff;
            }
            dtx++;
            mtx++;
          }
          srcOff += srcStep;
          dstOff += dstStep;
          maskOff += maskStep;
        }
      } 
      else {
        for (y = 0; y < drawHeight; y++) {
          int dtx = dstOff;
          int stx = srcOff;
          int mtx = maskOff;
          for (x = 0; x < drawWidth; x++) {
            msk = maskPixels[mtx];
            if (msk != 0xffffffff) {
              src = srcPixels[stx];
              dst = pixels[dtx];
              pixels[dtx] = PixelUtils.combinePixels(src, dst, op);
            }
            dtx++;
            stx++;
            mtx++;
          }
          srcOff += srcStep;
          dstOff += dstStep;
          maskOff += maskStep;
        }
      }
    }
  } 

  /**
   * mask must be non-null. For every pixel in the clipped region, the mask pixel's alpha joined
   * with color's RGB forms the source, which is blended into the destination with op. Example:
   * color 0xffff0000 and mask pixel 0x80123456 give the source 0x80ff0000.
   */
  public void drawMaskedColor(int color, Pixmap mask, int dstx, int dsty, int xdst, int ydst, int xmsk, int ymsk, int width, int height, int op) {
    int pixels[] = image.getPixels();
    int maskPixels[] = null;
    int pixelsWidth = image.getWidth(), pixelsHeight = image.getHeight();
    int maskWidth, maskHeight, pixelsStride = pixelsWidth;
    int x, y;
    int drawHeight, drawWidth;
    int dst, msk;
    int dstOff, maskOff;
    int dstStep, maskStep;

    maskWidth = maskHeight = 0;

    maskPixels = mask.getPixels();
    maskWidth = mask.getWidth();
    maskHeight = mask.getHeight();

    //---Clip bounds
    if (xmsk < 0) {
      width += xmsk;
      dstx -= xmsk;
      xmsk = 0;
    }
    if (ymsk < 0) {
      height += ymsk;
      dsty -= ymsk;
      ymsk = 0;
    }
    if (xmsk+width > maskWidth)
      width = maskWidth - xmsk;
    if (ymsk+height > maskHeight)
      height = maskHeight - ymsk;

    if (dstx < 0) {
      width += dstx;
      xdst -= dstx;
      xmsk -= dstx;
      dstx = 0;
    }
    if (dsty < 0) {
      height += dsty;
      ydst -= dsty;
      ymsk -= dsty;
      dsty = 0;
    }
    if (dstx+width > pixelsStride)
      width = pixelsStride - dstx;
    if (dsty+height > pixelsHeight)
      height = pixelsHeight - dsty;

    dstOff = (dsty*pixelsWidth)+dstx;
    maskOff = (ymsk*maskWidth)+xmsk;
    drawWidth = width;
    drawHeight = height;
    dstStep = pixelsStride;
    maskStep = maskWidth;

    // Drops color's alpha so that each mask pixel supplies it.
    color = (color & 0x00ffffff);
    for (y = 0; y < drawHeight; y++) {
      int dtx = dstOff;
      int msx = maskOff;
      for (x = 0; x < drawWidth; x++) {
        msk = maskPixels[msx];
        msk = (msk & 0xff000000) | color;
        dst = pixels[dtx];
        pixels[dtx] = PixelUtils.combinePixels(msk, dst, op);
        dtx++;
        msx++;
      }
      maskOff += maskStep;
      dstOff += dstStep;
    }
  }

  /**
   * A one-pixel outline drawn through setRGB with no clipping here: the top row, then the side
   * columns between, then the bottom row. For example, width 4 and height 3 set 10 pixels, and
   * height 1 draws the same row twice.
   */
  public void drawRect(int rgb, int x, int y, int width, int height) {
    int xx, yy;
    for (xx = 0; xx < width; xx++)
      image.setRGB(x+xx, y, rgb);

    for (yy = 1; yy < height-1; yy++) {
      image.setRGB(x, y+yy, rgb);
      image.setRGB(x+width-1, y+yy, rgb);
    }

    for (xx = 0; xx < width; xx++)
      image.setRGB(x+xx, y+height-1, rgb);
  }

  /**
   * Clips the rectangle to the image, then writes color into each row. Example: x = -2, w = 5
   * becomes x = 0, w = 3. A zero or negative size after clipping fills nothing.
   */
  public void fillRect(int color, int x, int y, int w, int h) {
    int pixels[] = image.getPixels();
    int width = image.getWidth(), height = image.getHeight();
    int xx, yy, yo, off;

    if (x < 0) {
      w += x;
      x = 0;
    }
    if (y < 0) {
      h += y;
      y = 0;
    }
    if (x+w > width)
      w = width-x;
    if (y+h > height)
      h = height-y;

    for (yy = 0, yo = y*width; yy < h; yy++, yo += width) {
      off = yo+x;
      for (xx = 0; xx < w; xx++)
        pixels[off+xx] = color;
    }
  }

}
