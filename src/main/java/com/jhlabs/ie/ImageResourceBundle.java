/*
 * Supplies the English display text for the image editor's menus, commands, zoom levels, paint
 * modes and about box. It does this through the standard ListResourceBundle lookup, so getString
 * on a command key returns the text paired with it here.
 */
package com.jhlabs.ie;

import java.util.ListResourceBundle;

public class ImageResourceBundle extends ListResourceBundle
{
    /**
     * Each row pairs a lookup key with its text, and keys must be distinct. The zoom-N labels read
     * N:1 for the powers of two from 1 to 16, inside the scale range that ImageView.setScale
     * accepts. paint0 to paint14 name fifteen numbered paint modes.
     */
    private String[][] contents = {
    {"imageMenu",     "Image"},
    {"selectionMenu", "Selection"},
        {"fillSelection",   "Fill Selection"},
       {"floatSelection",   "Float Selection"},
        {"dropSelection",   "Drop Selection"},
    {"selectForeground",    "Select Foreground"},
    {"selectInverse",       "Invert"},
        { "growSelection",  "Grow"},
    {"shrinkSelection",     "Shrink"},
    {"showGrid",            "Show Grid"},
    {"cropImage",     "Crop"},
        {"resizeImage",   "Image Size..."},
      {"flipHorizontal",  "Flip Horizontal"},
      {"flipVertical",    "Flip Vertical"},
      {"flipDiagonal",    "Flip Diagonal"},
        { "rotate90cw",   "Rotate 90"},
      { "rotate90ccw",    "Rotate -90"},
      {"rotate180",       "Rotate 180"},
    {"rotate",            "Rotate..."},
        {"filterMenu",    "Filter"},
        {"repeatFilter",  "Repeat Last Filter"},
      {"showLastFilter",  "Show Last Filter"},
    {"zoom-1",      "1:1"},
    {"zoom-2",      "2:1"},
    {"zoom-4",      "4:1"},
    {"zoom-8",      "8:1"},
    {"zoom-16",     "16:1"},
    {"showTools",     "Tools"},
    {"showColors",    "Colors"},
    {"showSwatches",    "Swatches"},
    {"showColormaps", "Gradients"},
    {"showLayers",    "Layers"},
    {"showTextures",  "Textures"},
    {"showBrushes",   "Brushes"},
    {"tidyWindows",   "Tidy Windows"},
    {"editTool",      "Tool Properties..."},
    {"paintMode",     "Paint Mode"},
    {"paint0",  "Paint"},
    {"paint1",  "Blend"},
    {"paint2",  "Minimum"},
    {"paint3",  "Maximum"},
    {"paint4",  "Add"},
    {"paint5",  "Subtract"},
    {"paint6",  "Difference"},
    {"paint7",  "Multiply"},
    {"paint8",  "Hue"},
    {"paint9",  "Saturation"},
    {"paint10", "Brightness"},
    {"paint11", "Screen"},
    {"paint12", "Average"},
    {"paint13", "Overlay"},
    {"paint14", "Dissolve"},
    {"aboutTitle",      "About"},
    {"aboutMessage",    "Image Editor 1.0 Copyright 1998, 1999 Sample Soft"}
    };

    /**
     * ListResourceBundle calls this to build its key table and answers lookups from that table.
     * The field itself is returned, not a copy.
     */
    public Object[][] getContents()
    {
	return contents;
    }
}
