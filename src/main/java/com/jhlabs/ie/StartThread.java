/*
 * Creates the image application and opens the given files on a separate thread.
 */
package com.jhlabs.ie;


class StartThread extends Thread {
	private String[] args;

	public StartThread(String[] args) {
		this.args = args;
	}

	public void run() {
		ImageApplication application = new ImageApplication();
		application.openFiles(args);
	}
}
