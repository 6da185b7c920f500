/*
 * Holds the XpmColor entries of an image in order of addition, each reachable by its pixel code of
 * cpp characters. Codes of one character index a 256-slot array, codes of two characters index a
 * table whose rows are allocated on first use, and longer codes go through a Hashtable. Each
 * getIndex overload serves only its own code width and returns -1 otherwise or when the code is
 * unknown. Code characters must be below 256 for the array forms.
 */
package com.jhlabs.ie;

import java.util.Hashtable;

class ColorTable {

	ColorTable(int ncolors, int cpp) {
		this.ncolors = ncolors;
		this.cpp = cpp;
		if (cpp == 1)
			colidx1 = new XpmColor[256];
		else if (cpp == 2)
			colidx2 = new XpmColor[256][];
		else
			ctable = new Hashtable();
		colors = new XpmColor[ncolors];
		cidx = 0;
	}

	int getIndex(char ch) { /* char per pixel assumed 1 */
		if (cpp != 1)
			return -1;
		else {
			XpmColor col;
			col = colidx1[ch];
			if (col != null)
				return col.cidx - 1;
		}
		return -1;
	}

	int getIndex(char ch0, char ch1) { /* char per pixel assumed 2 */
		if (cpp != 2)
			return -1;
		else {
			XpmColor col;
			col = colidx2[ch0][ch1];
			if (col != null)
				return col.cidx - 1;
		}
		return -1;
	}

	int getIndex(String s) {
		// the hashtable only exists for more than 2 chars per pixel
		if (cpp <= 2)
			return -1;
		else {
			XpmColor col;
			col = (XpmColor) ctable.get(s);
			if (col != null)
				return col.cidx - 1;
		}
		return -1;
	}

	void addColor(XpmColor col) {
		// cidx is stored 1-based so getIndex can subtract one: the first colour added gets cidx 1
		// and slot 0. More than ncolors additions run past the end of colors.
		col.cidx = ++cidx;
		colors[cidx - 1] = col;
		if (cpp == 1) {
			colidx1[col.string.charAt(0)] = col;
		} else if (cpp == 2) {
			char ch = col.string.charAt(0);
			// Only first characters that actually occur get a 256-slot row.
			if (colidx2[ch] == null)
				colidx2[ch] = new XpmColor[256];
			colidx2[ch][col.string.charAt(1)] = col;
		} else {
			ctable.put(col.string, col);
		}
	}

	XpmColor getColorOf(String s) {
		if (cpp == 1)
			return colidx1[s.charAt(0)];
		else if (cpp == 2)
			return colidx2[s.charAt(0)][s.charAt(1)];
		else
			return (XpmColor) ctable.get(s);
	}

	XpmColor getColorAt(int idx) {
		return colors[idx];
	}

	int ncolors, cpp;

	XpmColor colidx1[];
	XpmColor colidx2[][];
	Hashtable ctable;

	XpmColor[] colors;
	private int cidx;
}
