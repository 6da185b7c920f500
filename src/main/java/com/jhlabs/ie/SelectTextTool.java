/*
 * Text tool whose text becomes part of the selection instead of being drawn.
 */
package com.jhlabs.ie;

class SelectTextTool extends TextTool {
	public SelectTextTool() {
		selectionOnly = true;
	}
}
