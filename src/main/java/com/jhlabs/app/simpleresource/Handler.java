/*
 * Routes connections for this URL protocol to a SimpleResourceConnection built from the requested
 * URL.
 */
package com.jhlabs.app.simpleresource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler
{
	@Override
	public URLConnection openConnection( URL url ) throws IOException {
		return new SimpleResourceConnection( url );
	}
}
