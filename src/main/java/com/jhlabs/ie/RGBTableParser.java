/*
 * Reads tokens of three color numbers followed by a name of one or more words into a table mapping
 * each name to a packed 0xRRGGBB Integer.
 */
package com.jhlabs.ie;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Hashtable;

class RGBTableParser {
	private StreamTokenizer tokens;

	public RGBTableParser(Reader reader) {
		tokens = new StreamTokenizer( reader );
	}

	public Hashtable parse() {
		Hashtable table = new Hashtable();

		try {
			int num = 0;
			int[] rgb = new int[3];
			boolean foundName = false;
			String name = null;
			Integer n = null;
			int type;
			while ( (type = tokens.nextToken()) != StreamTokenizer.TT_EOF ) {
				if ( type == StreamTokenizer.TT_NUMBER ) {
					// A number arriving after a name closes the previous entry: for 255 0 0 dark
					// red 0 ..., the second run's first 0 stores "dark red" as 0xff0000.
					if ( num == 0 && name != null ) {
						n = new Integer( (rgb[0] << 16) | (rgb[1] << 8) | rgb[2] );
						table.put( name, n );
						foundName = false;
						name = null;
					}
					rgb[num] = (int) tokens.nval;
					num++;
				}
				else if ( type == StreamTokenizer.TT_WORD ) {
					// Words after the first are joined to the name with single spaces.
					if ( foundName || num >= 3 ) {
						if ( name != null )
							name = name + ' ' + tokens.sval;
						else
							name = tokens.sval;
						num = 0;
						foundName = true;
					}
					else {
						// A word before three numbers ends parsing; the catch below keeps every
						// entry stored so far.
						throw new IOException( "less number" );
					}
				}
			}
			// the last entry is only complete at end of input
			if (name != null)
				table.put(name, new Integer( (rgb[0] << 16) | (rgb[1] << 8) | rgb[2] ));
		}
		catch ( IOException e ) {
		}
		return table;
	}
}
