package com.jhlabs.app;

/**
 * Something that can show a one-line status message and a progress percentage.
 */
public interface StatusDisplay {

	public void showMessage(String message);

	public void showProgress(int progress);
}
