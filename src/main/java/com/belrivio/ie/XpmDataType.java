/*
 * XpmDataType is a fixed table of XPM text syntaxes. Each entry holds comment delimiters, string
 * delimiters, a string separator, and the declaration and assignment text. The entries sit at the
 * NATURAL, C and LISP indexes, followed by an all-null fourth entry. getTypeCode turns a type name
 * into a table index, and getDataType turns an index back into its entry.
 */
package com.belrivio.ie;

class XpmDataType {
    static int		NATURAL = 0;
    static int		C = 1;
    static int		LISP = 2;

    /**
     * Entry order must match the NATURAL, C and LISP constants. Index 3 is the entry returned for
     * unknown names.
     */
    static XpmDataType xpmDataTypes[] = {
	new XpmDataType("", "!", "\n", (char) 0, '\n', "",
	    "", "", ""),
	new XpmDataType("C", "/*", "*/", '"', '"', ",\n",
	    "static char *", "[] = {\n", "};\n"),
	new XpmDataType("Lisp", ";", "\n", '"', '"', "\n",
	    "(setq ", " '(\n", "))\n"),
	new XpmDataType(null, null, null, (char) 0, (char) 0,
	    null, null, null, null)
    };

    /**
     * The search checks only the first three entries. For example, "C" gives 1, while "Perl" or
     * null gives 3.
     */
    static int getTypeCode(String type) {
	for (int i = 0; i < 3; i++)
	    if (xpmDataTypes[i].type.equals(type))
		return (i);
	return (3);
    }

    /**
     * There is no bounds check, so an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    static XpmDataType getDataType(int type) {
	return (xpmDataTypes[type]);
    }

    String	type;
    String	cmt_bgn;
    String	cmt_end;
    char	str_bgn;
    char	str_end;
    String	str_sep;
    String	dec;
    String	ass_bgn;
    String	ass_end;

    XpmDataType(String type,
	        String cmt_bgn, String cmt_end, char str_bgn, char str_end,
	        String str_sep, String dec, String ass_bgn, String ass_end) {
	this.type = type;
	this.cmt_bgn = cmt_bgn;
	this.cmt_end = cmt_end;
	this.str_bgn = str_bgn;
	this.str_end = str_end;
	this.str_sep = str_sep;
	this.dec = dec;
	this.ass_bgn = ass_bgn;
	this.ass_end = ass_end;
    }
}
