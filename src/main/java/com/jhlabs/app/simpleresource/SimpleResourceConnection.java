package com.jhlabs.app.simpleresource;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import com.jhlabs.app.SimpleClassLoader;

/**
 * A connection to a resource that the shared plugin class loader holds in memory. The URL's
 * path is the resource's path within its jar.
 */
class SimpleResourceConnection extends URLConnection {
	private byte[] bytes;

	SimpleResourceConnection(URL url) {
		super(url);
	}

	public void connect() throws IOException {
		if (!connected) {
			String name = url.getPath();
			if (name.startsWith("/"))
				name = name.substring(1);
			bytes = SimpleClassLoader.ourLoader.getResourceBytes(name);
			if (bytes == null)
				throw new FileNotFoundException(url.toString());
			connected = true;
		}
	}

	public InputStream getInputStream() throws IOException {
		connect();
		return new ByteArrayInputStream(bytes);
	}

	public int getContentLength() {
		return bytes == null ? -1 : bytes.length;
	}
}
