package com.jhlabs.app;

/**
 * What a plugin jar holds: the names of its beans, as Beans.instantiate takes them.
 */
public class JarInfo {
	private String[] beanNames;

	public JarInfo(String[] beanNames) {
		this.beanNames = beanNames;
	}

	public int getCount() {
		return beanNames.length;
	}

	public String getName(int i) {
		return beanNames[i];
	}
}
