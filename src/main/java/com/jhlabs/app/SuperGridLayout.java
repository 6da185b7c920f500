package com.jhlabs.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid layout whose columns are as wide as their widest component and whose rows are as tall
 * as their tallest. Extra width is shared among the columns in proportion to their weights;
 * columns of no weight keep their width. Components fill row by row; a row or column count of
 * 0 means as many as needed. Within its cell a component fills as set by setFill (NONE, BOTH,
 * HORIZONTAL or VERTICAL) and is placed by setAlignment, with a Direction constant.
 */
public class SuperGridLayout implements LayoutManager, Direction {
	public final static int NONE = 0;
	public final static int BOTH = 1;
	public final static int HORIZONTAL = 2;
	public final static int VERTICAL = 3;

	private int rows, cols;
	private int[] colWeights = new int[0];
	private int alignment = CENTER;
	private int fill = BOTH;
	private int hgap = 2, vgap = 2;

	public SuperGridLayout(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	public void setColWeight(int col, int weight) {
		if (col >= colWeights.length) {
			int[] w = new int[col + 1];
			System.arraycopy(colWeights, 0, w, 0, colWeights.length);
			colWeights = w;
		}
		colWeights[col] = weight;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setFill(int fill) {
		this.fill = fill;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private int numCols(int n) {
		if (cols > 0)
			return cols;
		return rows > 0 ? Math.max(1, (n + rows - 1) / rows) : 1;
	}

	private int[][] sizes(Container parent, int nc) {
		int n = parent.getComponentCount();
		int nr = Math.max(1, (n + nc - 1) / nc);
		int[][] s = { new int[nc], new int[nr] };
		for (int i = 0; i < n; i++) {
			Dimension d = parent.getComponent(i).getPreferredSize();
			s[0][i % nc] = Math.max(s[0][i % nc], d.width);
			s[1][i / nc] = Math.max(s[1][i / nc], d.height);
		}
		return s;
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int nc = numCols(parent.getComponentCount());
			int[][] s = sizes(parent, nc);
			Insets insets = parent.getInsets();
			int w = insets.left + insets.right + hgap * (s[0].length - 1);
			int h = insets.top + insets.bottom + vgap * (s[1].length - 1);
			for (int i = 0; i < s[0].length; i++)
				w += s[0][i];
			for (int i = 0; i < s[1].length; i++)
				h += s[1][i];
			return new Dimension(w, h);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int n = parent.getComponentCount();
			int nc = numCols(n);
			int[][] s = sizes(parent, nc);
			int[] widths = s[0];
			Insets insets = parent.getInsets();
			int extra = parent.getWidth() - preferredLayoutSize(parent).width;
			int totalWeight = 0;
			for (int i = 0; i < nc && i < colWeights.length; i++)
				totalWeight += colWeights[i];
			if (extra > 0 && totalWeight > 0) {
				for (int i = 0; i < nc && i < colWeights.length; i++)
					widths[i] += extra * colWeights[i] / totalWeight;
			}
			int y = insets.top;
			for (int r = 0; r * nc < n; r++) {
				int x = insets.left;
				for (int c = 0; c < nc && r * nc + c < n; c++) {
					Component comp = parent.getComponent(r * nc + c);
					placeComponent(comp, x, y, widths[c], s[1][r]);
					x += widths[c] + hgap;
				}
				y += s[1][r] + vgap;
			}
		}
	}

	private void placeComponent(Component comp, int x, int y, int w, int h) {
		Dimension d = comp.getPreferredSize();
		int cw = (fill == BOTH || fill == HORIZONTAL) ? w : Math.min(w, d.width);
		int ch = (fill == BOTH || fill == VERTICAL) ? h : Math.min(h, d.height);
		int cx = x + (w - cw) / 2;
		int cy = y + (h - ch) / 2;
		if (alignment == WEST || alignment == NORTHWEST || alignment == SOUTHWEST)
			cx = x;
		else if (alignment == EAST || alignment == NORTHEAST || alignment == SOUTHEAST)
			cx = x + w - cw;
		if (alignment == NORTH || alignment == NORTHEAST || alignment == NORTHWEST)
			cy = y;
		else if (alignment == SOUTH || alignment == SOUTHEAST || alignment == SOUTHWEST)
			cy = y + h - ch;
		comp.setBounds(cx, cy, cw, ch);
	}
}
