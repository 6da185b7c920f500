package com.belrivio.ie;

/**
 * Text tool that changes only the selection mask and never paints pixels.
 */
class SelectTextTool extends TextTool {

    /**
     * New text tool that only changes the selection.
     */
    public SelectTextTool() {
	super();
	setSelectionOnly(true);
    }
}
