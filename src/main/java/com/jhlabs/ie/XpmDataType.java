/*
 * Table of output syntaxes for XPM data (natural, C and Lisp), each giving comment delimiters,
 * string quote characters, the separator between strings, a declaration prefix and assignment
 * open/close text. The final all-null entry is what getTypeCode returns for an unknown name.
 */
package com.jhlabs.ie;

class XpmDataType {
	static int NATURAL = 0;
	static int C = 1;
	static int LISP = 2;

	/**
	 * NATURAL, C and LISP are indices into this array.
	 */
	static XpmDataType xpmDataTypes[] = {
		new XpmDataType( "", "!", "\n", '\0', '\n', "", "", "", "" ),
		new XpmDataType( "C", "/*", "*/", '"', '"', ",\n", "static char *", "[] = {\n", "};\n" ),
		new XpmDataType( "Lisp", ";", "\n", '"','"', "\n", "(setq ", " '(\n", "))\n" ),
		new XpmDataType( null, null, null, '\0', '\0', null, null, null, null ) };

	String type;
	String cmt_bgn;
	String cmt_end;
	char str_bgn;
	char str_end;
	String str_sep;
	String dec;
	String ass_bgn;
	String ass_end;

	XpmDataType( String type, String b, String e,
			char sb, char se, String r, String d, String ab, String ae ) {
		this.type = type;
		cmt_bgn = b;
		cmt_end = e;
		str_bgn = sb;
		str_end = se;
		str_sep = r;
		dec = d;
		ass_bgn = ab;
		ass_end = ae;
	}

	static int getTypeCode( String type ) {
		// The loop stops before the sentinel, whose type is null: "Lisp" gives 2, while an unknown
		// or null name falls through to 3.
		for ( int i = 0 ; i < xpmDataTypes.length - 1 ; i++ )
			if ( xpmDataTypes[i].type.equals( type ) ) return i;
		return xpmDataTypes.length - 1;
	}

	/**
	 * There is no range check; an index outside 0..3 throws.
	 */
	static XpmDataType getDataType( int i ) {
		return xpmDataTypes[i];
	}

}
