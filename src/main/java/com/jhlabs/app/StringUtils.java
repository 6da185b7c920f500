package com.jhlabs.app;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String utilities.
 */
public class StringUtils {

	/**
	 * Split a string into fields at any of the delimiter characters. Each field is trimmed.
	 * If keepEmpty is true, empty fields (as in "a,,b" or a trailing ",") are kept as empty
	 * strings; otherwise they are dropped. An empty string gives no fields.
	 */
	public static String[] stringToArray(String s, String delimiters, boolean keepEmpty) {
		Vector fields = new Vector();

		if (s.length() != 0) {
			StringTokenizer st = new StringTokenizer(s, delimiters, true);
			String field = "";

			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.length() == 1 && delimiters.indexOf(token.charAt(0)) != -1) {
					if (keepEmpty || field.length() != 0)
						fields.addElement(field);
					field = "";
				} else
					field = token.trim();
			}
			if (keepEmpty || field.length() != 0)
				fields.addElement(field);
		}
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}
}
