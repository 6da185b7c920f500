/*
 * Stand-in for the outside image-filter library (com.jhlabs.image), which cannot be had here:
 * only what the editor calls, written from its callers.
 */
package com.jhlabs.image;

import java.beans.Customizer;

import javax.swing.JPanel;

/**
 * A panel that edits a filter (or another bean), reaching the application through a
 * FilterContext.
 */
public class FilterCustomizer extends JPanel implements Customizer {
	protected Object object;
	protected FilterContext filterContext;

	public FilterCustomizer() {
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setFilterContext(FilterContext filterContext) {
		this.filterContext = filterContext;
	}
}
