/*
 * Reads an XPM image in the '#define' form, the C-array form ('XPM') or the XPM2 form, and turns
 * it into an array of color-table indices plus an indexed color model. parse runs four stages:
 * header, values, colors, then pixels. Each stage leaves the reader just past what it used. The
 * stages share the delimiter fields (stringBegin, stringEnd, commentBegin, commentEnd) and the
 * size fields that later stages rely on. Color names are resolved through the supplied name table,
 * and getIndexColorModel needs parse to have filled the color table first.
 */
package com.jhlabs.ie;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.Hashtable;

class XpmDecoder
{
	/**
	 * Shared by every reader method; its pushback buffer lets the word, string and comment readers
	 * return characters they read ahead.
	 */
	PushbackReader pushbackReader;

	/**
	 * Set to 1 only by the '#define' header, which makes parseValues and parseColors take their
	 * '#define' branches.
	 */
	int format;
	String commentBegin;
	String commentEnd;
	/**
	 * readNextString skips past stringEnd and then past stringBegin; a value of 0 means that side
	 * is not searched for. readNextWord also stops at stringEnd.
	 */
	char stringBegin;
	char stringEnd;
	/**
	 * Collects the text of every comment parseComment consumes, joined with no separator.
	 */
	String comment = "";
	int width;
	int height;
	int ncolors;
	int cpp;		// Characters per pixel.
	int xHotspot;
	int yHotspot;
	boolean hotspot;
	boolean extensions;

	ColorTable colorTable;

	/**
	 * Maps a color name to an int; parseColorName ORs in an alpha of 0xFF.
	 */
	Hashtable rgbtable;

	/**
	 * Row-major indices into colorTable, width*height long.
	 */
	int pixels[];
	IndexColorModel model;

	XpmDecoder(InputStream is, Hashtable rgbtable) {
		this.rgbtable = rgbtable;
		pushbackReader = new PushbackReader(new InputStreamReader(is), 16);
	}

	/**
	 * The order is required because each stage starts where the one before stopped and reads
	 * fields it set, such as format, ncolors and cpp.
	 */
	public void parse() throws IOException {
		parseHeader();
		parseValues();
		parseColors();
		parsePixels();
	}

	/**
	 * Builds the model on the first call and caches it. Only the COLOR key's string of each entry
	 * is used. If several entries resolve to 'none', the last one becomes the transparent index,
	 * because the loop overwrites transparent.
	 */
	IndexColorModel getIndexColorModel() throws IOException {
		if(model == null) {

			int bits = 8;	// 256 colors maximum
			byte r[] = new byte[ncolors];
			byte g[] = new byte[ncolors];
			byte b[] = new byte[ncolors];
			int transparent = -1;

			int whichColor = XpmColor.COLOR;
			for (int i = 0; i < ncolors; i++) {
				XpmColor color = colorTable.getColorAt(i);
				int rgb = parseColorName(color.getColorString(whichColor));
				// A color without alpha bits ("none") marks the transparent index.
				if((rgb & 0xFF000000) == 0) {
					transparent = i;
				}
				r[i] = (byte)((rgb >> 16) & 0xFF);
				g[i] = (byte)((rgb >> 8) & 0xFF);
				b[i] = (byte)(rgb & 0xFF);
			}

			if(transparent > -1) {
				model = new IndexColorModel(bits, ncolors, r, g, b, transparent);
			} else {
				model = new IndexColorModel(bits, ncolors, r, g, b);
			}
		}
		return model;
	}

	/**
	 * Returns ARGB. Example '#FF8000': n=(7-1)/3=2, so red='FF', green='80' and blue='00', giving
	 * 0xFFFF8000. Example '#FFFF80800000': n=4, so the channels are read at offsets 1, 5 and 9.
	 */
	private int parseColorName(String c) throws IOException {
		int rgb;
		if (c.charAt(0) == '#') {
			// Two or four hex digits a channel; the first two of each are used.
			int n = (c.length() - 1) / 3;
			String red = c.substring(1, 3);
			String green = c.substring(1 + n, 3 + n);
			String blue = c.substring(1 + 2 * n, 3 + 2 * n);
			int r = Integer.parseInt(red, 16) & 0xff;
			int g = Integer.parseInt(green, 16) & 0xff;
			int b = Integer.parseInt(blue, 16) & 0xff;
			rgb = (0xFF000000) | (r << 16) | (g << 8) | (b);
		} else if (c.equalsIgnoreCase("none")) {
			rgb = 0;
		} else {
			// The lookup is an exact, case-sensitive key match. An unknown name ends the parse
			// with an IOException.
			Integer irgb = (Integer)rgbtable.get(c);
			if (irgb == null) {
				error("No such color: " + c);
			}
			rgb = 0xFF000000 | irgb.intValue();
		}
		return rgb;
	}

	/**
	 * Picks the layout from the first words and sets the delimiters. A '#define' header skips the
	 * rest of that line and returns early. 'XPM' selects the C delimiters, and 'XPM2' lets the
	 * next word choose the data type.
	 */
	private void parseHeader() throws IOException {
		stringBegin = 0;
		stringEnd = '\n';
		commentEnd = null;
		commentBegin = null;
		int type = XpmDataType.NATURAL;
		format = 0;

		String define = readNextWord();
		if (define.equals("#define")) {
			String suffix = readNextWord();
			if(suffix.length() == 0) error("XpmFileInvalid");
			int index = suffix.lastIndexOf('_');
			// The suffix keeps its underscore, so a name such as 'icon_format' gives '_format'.
			String str = suffix.substring(index, suffix.length());
			System.out.println(str);
			// An index of 0 rejects a name that is just '_format' with nothing before it.
			if (index == 0 || !str.equals("_format")) {
				error("XpmFileInvalid");
			}
			format = 1;
			type = XpmDataType.C;
			readNextString();
			return;
		}

		String xpm = readNextWord();
		if (xpm.equals("XPM")) {
			type = XpmDataType.C;
		} else if (xpm.equals("XPM2")) {
			String data = readNextWord();
			type = XpmDataType.getTypeCode(data);
		} else {
			error("XpmFileInvalid");
		}

		XpmDataType data = XpmDataType.getDataType(type);
		if (data.type == null) {
			error("XpmFileInvalid");
		} else if (type == XpmDataType.NATURAL) {
			commentBegin = data.cmt_bgn;
			commentEnd = data.cmt_end;
			readNextString();
			stringBegin = data.str_bgn;
			stringEnd = data.str_end;
		} else if (format == 0) {
			commentBegin = data.cmt_bgn;
			commentEnd = data.cmt_end;
			stringBegin = data.str_bgn;
			stringEnd = 0;
			readNextString();
			stringEnd = data.str_end;
		} else {
			commentBegin = data.cmt_bgn;
			commentEnd = data.cmt_end;
			readNextString();
		}
	}

	/**
	 * Fills width, height, ncolors and cpp. In the '#define' form they come from four '#define
	 * NAME_suffix value' lines in any order, each allowed once. Otherwise they are the first four
	 * numbers of the values string, followed by an optional hotspot pair and an 'XPMEXT' marker.
	 */
	private void parseValues() throws IOException {
		if (format != 0) {
			boolean width_defined = false;
			boolean height_defined = false;
			boolean ncolors_defined = false;
			boolean cpp_defined = false;
			for (int i = 0; i < 4; i++) {
				if (!readNextWord().equals("#define"))
					error("XpmFileInvalid");
				String str = readNextWord();
				if(str.length() == 0)
					error("XpmFileInvalid");

				boolean found = false;
				int index = 0;
				// Tries each underscore from left to right until the rest of the name is a known
				// suffix. For 'my_icon_width', '_icon_width' fails and then '_width' matches.
				while (!found) {
					index = str.indexOf('_', index);
					if(index == -1) error("XpmFileInvalid");
					
					String suffix = str.substring(index, str.length());
					if (suffix.equals("_width")) {
						if (width_defined) error("XpmFileInvalid");
						width = readNextNumber();
						width_defined = true;
						found = true;
					} else if (suffix.equals("_height")) {
						if (height_defined) error("XpmFileInvalid");
						height = readNextNumber();
						height_defined = true;
						found = true;
					} else if (suffix.equals("_ncolors")) {
						if (ncolors_defined) error("XpmFileInvalid");
						ncolors = readNextNumber();
						ncolors_defined = true;
						found = true;
					} else if (suffix.equals("_chars_per_pixel")) {
						if (cpp_defined) error("XpmFileInvalid");
						cpp = readNextNumber();
						cpp_defined = true;
						found = true;
					} else {
						index++;
					}
				}
				readNextString();
			}
			if (!width_defined || !height_defined || 
			  !ncolors_defined || !cpp_defined) {
				error("XpmFileInvalid");
			}
			hotspot = false;
			extensions = false;
			return;
		}

		// The short-circuit order matters: each readNextNumber consumes the next word, and the
		// first zero stops the reading. A word that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		if((width = readNextNumber()) == 0
				|| (height = readNextNumber()) == 0
				|| (ncolors = readNextNumber()) == 0
				|| (cpp = readNextNumber()) == 0) {
			error("XpmFileInvalid");
		}
		// An empty word means the values string ended after cpp. In that case hotspot and
		// extensions keep their current values.
		String hs = readNextWord();
		if (hs.length() > 0) {
			extensions = hs.equals("XPMEXT");
			if(extensions) {
				// The marker comes after the hotspot, so there is none.
				hotspot = false;
			} else {
				xHotspot = Integer.parseInt(hs);
				yHotspot = readNextNumber();
				hotspot = true;
				hs = readNextWord();
				extensions = hs.equals("XPMEXT");
			}
		}
	}

	/**
	 * Builds one table entry per color, keyed by the entry's first cpp characters. The '#define'
	 * form stores the rest of the quoted entry as c_color, with words joined by single spaces. The
	 * other forms read key/value pairs in which each key word starts a new value.
	 */
	private void parseColors() throws IOException {
		if (ncolors < 0 || cpp < 0) {
			error("XpmFileInvalid");
		}
		colorTable = new ColorTable(ncolors, cpp);
		if (format != 0) {
			stringBegin = '"';
			// Cleared so this first call only searches forward for the opening quote.
			stringEnd = 0;
			readNextString();
			stringEnd = '"';
			for (int i = 0; i < ncolors; i++) {
				StringBuffer str = new StringBuffer();
				for (int j = 0; j < cpp; j++) {
					str.append(readChar());
				}
				XpmColor color = new XpmColor();
				color.string = str.toString();
				colorTable.addColor(color);
				readNextString();
				StringBuffer cname = new StringBuffer();
				String word;
				while ((word = readNextWord()).length() != 0) {
					if (cname.length() != 0) {
						cname.append(" ");
					}
					cname.append(word);
				}
				color.c_color = cname.toString();
				// The last entry's closing quote is left for the first readNextString in
				// parsePixels to skip.
				if (i < ncolors - 1) {
					readNextString();
				}
			}
			return;
		}

		for (int i = 0; i < ncolors; i++) {
			readNextString();
			StringBuffer str = new StringBuffer();
			for (int j = 0; j < cpp; j++) {
				str.append(readChar());
			}
			XpmColor col = new XpmColor();
			col.string = str.toString();
			colorTable.addColor(col);
			
			// ctype is the index of the current key, or -1 before any key. colorless is true right
			// after a key, so the next word is taken as a value even if it matches a key. Example
			// with a key k: 'k light blue' gives the value 'light blue'.
			int ctype = -1;
			boolean colorless = false;
			StringBuffer cname = new StringBuffer();
			String word;
			while ((word = readNextWord()).length() != 0) {
				boolean found = false;
				int j = 0;
				if (!colorless)
					for (j = 0; j < XpmColor.NKEYS; j++) {
						if (!word.equals(XpmColor.getColorKey(j)))
							continue;
						found = true;
						break;
					}

				// A value word that comes before any key fails the file.
				if (colorless || !found) {
					if (ctype < 0)
						error("XpmFileInvalid");
					if (!colorless)
						cname.append(" ");
					cname.append(word);
					colorless = false;
				} else {
					// Stores the previous key's value before the new key begins.
					if (ctype != -1) {
						col.setColorString(ctype, cname.toString());
					}
					ctype = j;
					cname = new StringBuffer();
					colorless = true;
				}
			}
			// Stores the last key's value; an entry with no key fails.
			if(ctype < 0) {
				error("XpmFileInvalid");
			}
			col.setColorString(ctype, cname.toString());
		}
	}

	/**
	 * Reads height rows, each beginning with readNextString to reach its opening quote. One and
	 * two characters per pixel are looked up as chars, and longer keys as a String.
	 */
	private void parsePixels() throws IOException {
		// Rejects sizes whose product would overflow an int. For example, width and height of
		// 70000 fail, since 2147483647/70000 = 30678.
		if (width < 0 || height < 0
				|| (height > 0 && width > Integer.MAX_VALUE / height)) {
			error("XpmFileInvalid");
		}
		pixels = new int[width * height];
		int pixel = 0;

		if (cpp == 1) {
			for (int y = 0; y < height; y++) {
				readNextString();
				for (int x = 0; x < width; x++) {
					char intChar = readChar();
					// A character of 0 or 256 and above leaves this pixel at index 0, but the
					// position still advances.
					if ((intChar <= 0) || (intChar >= 256)) {
					} else {
						int color = colorTable.getIndex(intChar);
						if (color != -1) {
							pixels[pixel] = color;
						} else {
							pixels = null;
							error("XpmFileInvalid");
						}
					}
					pixel++;
				}
			}
		} else if (cpp == 2) {
			for (int y = 0; y < height; y++) {
				readNextString();
				for (int x = 0; x < width; x++) {
					char intChar = readChar();
					// An out-of-range first character fails the file, while an out-of-range second
					// character leaves the pixel at 0.
					if ((intChar <= 0) || (intChar >= 256)) {
						error("XpmFileInvalid");
					} else {
						char intChar2 = readChar();
						if ((intChar2 <= 0) || (intChar2 >= 256))
							;
						else {
							int color = colorTable.getIndex(intChar, intChar2);
							if (color != -1) {
								pixels[pixel] = color;
							} else {
								pixels = null;
								error("XpmFileInvalid");
							}
						}
					}
					pixel++;
				}

			}

		} else {
			for (int y = 0; y < height; y++) {
				readNextString();
				for (int x = 0; x < width; x++) {
					StringBuffer chars = new StringBuffer();
					for (int i = 0; i < cpp; i++) {
						chars.append(readChar());
					}
					int color = colorTable.getIndex(chars.toString());
					if (color != -1) {
						pixels[pixel] = color;
					} else {
						pixels = null;
						error("XpmFileInvalid");
					}
					pixel++;
				}

			}

		}
	}

	private void error(String message) throws IOException {
		throw new IOException(message);
	}

	/**
	 * A failure from the underlying reader is rethrown as a new IOException with the message
	 * 'IOException'.
	 */
	private char readChar() throws IOException {
		int c = -1;
		try {
			c = pushbackReader.read();
		} catch (IOException e) {
			error("IOException");
		}
		// The decoder never reads past the last pixel of a whole file, so an end here is a
		// truncated one.
		if (c == -1)
			error("XpmFileInvalid");
		return (char)c;
	}

	private int readNextNumber() throws IOException {
		return Integer.parseInt(readNextWord());
	}

	/**
	 * Skips separators and then collects characters up to the next separator or stringEnd. The
	 * stopping character is pushed back for the next reader. It returns an empty string when
	 * stringEnd comes before any word, which callers use to detect the end of a quoted line.
	 */
	private String readNextWord() throws IOException {
		String separators = " \t\n\r\f";
		char c;
		
		for (c = readChar();
				(c != -1) && (separators.indexOf(c) > -1) && (c - stringEnd != 0);
				c = readChar());
		// A char passed here is taken as the initial capacity, not as content; c is appended by
		// the loop below.
		StringBuffer word = new StringBuffer(c);
		for (; (c != -1) && (separators.indexOf(c) == -1) && (c - stringEnd != 0); c = readChar()) {
			word.append(c);
		}
		try {
			pushbackReader.unread(c);
		} catch (IOException ignore) {}
		
		return word.toString();
	}

	/**
	 * Moves the reader to just after the next opening delimiter, skipping comments met on the way.
	 * With no stringBegin, it only consumes comments that start here and pushes back the first
	 * other character.
	 */
	private void readNextString() throws IOException {
		char c;
		
		if (stringEnd != 0)
			for (c = readChar();
					(c - stringEnd != 0) && (c != -1);
					c = readChar());
		if (stringBegin != 0) {
			for (c = readChar();
					c - stringBegin != 0;
					c = readChar()) {
				if (c == -1)
					break;
				if ((commentBegin != null) && (c - commentBegin.charAt(0) == 0)) {
					parseComment();
				}
				continue;
			}
		} else if (commentBegin != null) {
			for (c = readChar();
					c - commentBegin.charAt(0) == 0;
					c = readChar()) {
				parseComment();
			}
			try {
				pushbackReader.unread(c);
			} catch (IOException ignore) {}
		}
	}

	/**
	 * Called after the first character of commentBegin has been read, and needs commentEnd to be
	 * set, as parseHeader always does alongside commentBegin. On a mismatch it pushes back the
	 * read-ahead and returns. Otherwise it reads through the end marker and appends the text to
	 * comment.
	 */
	private void parseComment() throws IOException {
		StringBuffer trialString = new StringBuffer(commentBegin.charAt(0));
		int num = 0;
		char c;
		do {
			c = readChar();
			trialString.append(c);
			num++;
		} while ((num < commentBegin.length())
				&& (c - commentBegin.charAt(num) == 0) && (c != -1));
		
		if (num != commentBegin.length()) {
			char charsToUnread[] = new char[num];
			trialString.getChars(0, num - 1, charsToUnread, 0);
			try {
				pushbackReader.unread(charsToUnread, 0, num);
			} catch (IOException ignore) {}
			return;
		}
		
		StringBuffer commentString = new StringBuffer(c);
		boolean searchingForEnd = true;
		num = 0;
		while (searchingForEnd) {
			while ((c - commentEnd.charAt(0) != 0) && (c != -1)) {
				c = readChar();
				commentString.append(c);
			}
			
			do {
				c = readChar();
				commentString.append(c);
				num++;
			} while ((num < commentEnd.length())
					&& (c - commentEnd.charAt(num) == 0) && (c != -1));
			
			if (num == commentEnd.length()) {
				searchingForEnd = false;
				try {
					pushbackReader.unread(c);
				} catch (IOException ignore) {}
			}
		}
		
		comment = comment + commentString.toString();
	}
}
