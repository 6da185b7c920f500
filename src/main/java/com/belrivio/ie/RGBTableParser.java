/*
 * Reads a whitespace-separated table in which each entry is three numbers followed by a name of
 * one or more words, and returns a Hashtable that maps each name to an Integer packed as
 * (r<<16)|(g<<8)|b. A name is stored when the next number starts a new entry, and the final name
 * is stored after EOF. Any IOException ends parsing and returns the entries read so far. For
 * example, "255 0 0 dark red" yields "dark red" mapped to 16711680.
 */
package com.belrivio.ie;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Hashtable;

class RGBTableParser {

    private StreamTokenizer	tokens;

    public RGBTableParser(Reader reader) {
	tokens = new StreamTokenizer(reader);
    }

    public Hashtable parse() {
	Hashtable ht = new Hashtable();
	try {
	    int token;
	    int rgb[] = new int[3];
	    int count = 0;
	    boolean gotName = false;
	    String name = null;
	    Integer rgbValue = null;
	    while ((token = tokens.nextToken()) != StreamTokenizer.TT_EOF) {
		if (token == StreamTokenizer.TT_NUMBER) {
		    if (count == 0 && name != null) {
			// Reaching this number means the previous name is complete, so it is stored with the
			// three values read before it.
			rgbValue = new Integer(rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
			ht.put(name, rgbValue);
			name = null;
			gotName = false;
		    }
		    rgb[count] = (int)tokens.nval;
		    ++count;
		} else if (token == StreamTokenizer.TT_WORD) {
		    if (!gotName && count < 2) {
			// A word that arrives before a name has started and after fewer than two numbers
			// aborts parsing; the catch below keeps what was already parsed.
			throw new IOException("less number");
		    }
		    if (name != null) {
			// Consecutive words join with single spaces, so "navy blue" becomes one key.
			name = new StringBuffer(name).append(' ').append(tokens.sval).toString();
		    } else {
			name = tokens.sval;
		    }
		    count = 0;
		    gotName = true;
		}
	    }
	    // The last name still goes with the numbers read before it
	    if (name != null) {
		ht.put(name, new Integer(rgb[0] << 16 | rgb[1] << 8 | rgb[2]));
	    }
	} catch (IOException e) {
	}
	return ht;
    }
}
