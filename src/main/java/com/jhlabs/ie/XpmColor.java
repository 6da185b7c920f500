/*
 * Holds one XPM colour entry: a string, an index, and one colour string for each XPM key:
 * symbolic, mono, 4-level gray, gray and colour. The int constants index xpmColorKeys in the same
 * order, so getColorString(i) and getColorString(getColorKey(i)) return the same field. An unknown
 * index or key returns null from the getters and changes nothing in the setters.
 */
package com.jhlabs.ie;

class XpmColor {
	/**
	 * NKEYS equals the length of xpmColorKeys, and indices 0 to 4 must keep the array's order.
	 */
	static int NKEYS = 5;
	static int SYMBOL = 0;
	static int MONO = 1;
	static int GRAY4 = 2;
	static int GRAY = 3;
	static int COLOR = 4;
	static String xpmColorKeys[] = { "s","m","g4","g","c" };

	/**
	 * An index outside 0..4 throws ArrayIndexOutOfBoundsException.
	 */
	static String getColorKey( int i ) {
	return xpmColorKeys[i];
	}

	String string;
	int cidx;
	String symbolic;
	String m_color;
	String g4_color;
	String g_color;
	String c_color;

	String getColorString( int i ) {
		if ( i == SYMBOL ) return symbolic;
		if ( i == MONO ) return m_color;
		if ( i == GRAY4 ) return g4_color;
		if ( i == GRAY ) return g_color;
		if ( i == COLOR ) return c_color;
		return null;
	}

	/**
	 * key must not be null, because key.equals is called on it.
	 */
	String getColorString( String key ) {
		if ( key.equals( "s" ) ) return symbolic;
		if ( key.equals( "m" ) ) return m_color;
		if ( key.equals( "g4" ) ) return g4_color;
		if ( key.equals( "g" ) ) return g_color;
		if ( key.equals( "c" ) ) return c_color;
		return null;
	}

	void setColorString( String key, String s ) {
		if ( key.equals( "s" ) ) symbolic = s;
		else if ( key.equals( "m" ) ) m_color = s;
		else if ( key.equals( "g4" ) ) g4_color = s;
		else if ( key.equals( "g" ) ) g_color = s;
		else if ( key.equals( "c" ) ) c_color = s;
	}

	void setColorString( int i, String s ) {
		if ( i == SYMBOL ) symbolic = s;
		else if ( i == MONO ) m_color = s;
		else if ( i == GRAY4 ) g4_color = s;
		else if ( i == GRAY ) g_color = s;
		else if ( i == COLOR ) c_color = s;
	}


}
