/*
 * XpmColor holds the strings of one XPM color table entry, one for each of the five keys s, m, g4,
 * g and c. Each string can be read or written either by key text or by index constant. The index
 * constants follow the order of xpmColorKeys, so getColorKey(i) names the field that index i
 * reaches.
 */
package com.belrivio.ie;

class XpmColor {
    /**
     * NKEYS equals the length of xpmColorKeys, and valid indexes run from 0 to 4.
     */
    static int 	NKEYS	= 5;
    static int 	SYMBOL	= 0;
    static int 	MONO	= 1;
    static int 	GRAY4	= 2;
    static int 	GRAY	= 3;
    static int 	COLOR	= 4;
    static String xpmColorKeys[] = { "s", "m", "g4", "g", "c" };

    static String getColorKey(int index)	{ return (xpmColorKeys[index]); }

    String 	string;
    String 	symbolic;
    String 	m_color;
    String 	g4_color;
    String 	g_color;
    String 	c_color;
    int 	cidx;

    /**
     * An index outside 0 to 4 returns null.
     */
    String getColorString(int index) {
	if (index == SYMBOL)
	    return (symbolic);

	if (index == MONO)
	    return (m_color);

	if (index == GRAY4)
	    return (g4_color);

	if (index == GRAY)
	    return (g_color);

	if (index == COLOR)
	    return (c_color);

	return (null);
    }

    /**
     * An unknown key returns null, and a null key throws NullPointerException.
     */
    String getColorString(String key) {
	if (key.equals("s"))
	    return (symbolic);

	if (key.equals("m"))
	    return (m_color);

	if (key.equals("g4"))
	    return (g4_color);

	if (key.equals("g"))
	    return (g_color);

	if (key.equals("c"))
	    return (c_color);

	return (null);
    }

    /**
     * An unknown key changes nothing.
     */
    void setColorString(String key, String s) {
	if (key.equals("s")) {
	    symbolic = s;
	    return;
	}

	if (key.equals("m")) {
	    m_color = s;
	    return;
	}

	if (key.equals("g4")) {
	    g4_color = s;
	    return;
	}

	if (key.equals("g")) {
	    g_color = s;
	    return;
	}

	if (key.equals("c")) {
	    c_color = s;
	    return;
	}
    }

    /**
     * An index outside 0 to 4 changes nothing.
     */
    void setColorString(int index, String s) {
	if (index == SYMBOL) {
	    symbolic = s;
	    return;
	}
	if (index == MONO) {
	    m_color = s;
	    return;
	}
	if (index == GRAY4) {
	    g4_color = s;
	    return;
	}
	if (index == GRAY) {
	    g_color = s;
	    return;
	}
	if (index == COLOR) {
	    c_color = s;
	    return;
	}
    }
}
