package com.belrivio.ie;

/**
 * A thread to create an ImageApplication and open a set of files.
 */
class StartThread extends Thread {

    private String args[];

    public StartThread(String args[]) {
	this.args = args;
    }

    /**
     * Builds the application and opens the files apart from the calling thread.
     */
    public void run() {
	new ImageApplication().openFiles(args);
    }
}
