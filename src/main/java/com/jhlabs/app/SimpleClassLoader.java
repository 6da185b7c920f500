package com.jhlabs.app;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import com.jhlabs.app.simpleresource.Handler;

/**
 * The shared class loader of plugin classes. It holds the classes and resources read from
 * plugin jars in memory; its resources are served through simpleresource: URLs.
 */
public class SimpleClassLoader extends ClassLoader {
	public static final String PROTOCOL = "simpleresource";

	/**
	 * The loader that all plugins share.
	 */
	public static SimpleClassLoader ourLoader = new SimpleClassLoader();

	private Hashtable classes = new Hashtable();
	private Hashtable resources = new Hashtable();

	public SimpleClassLoader() {
		super(SimpleClassLoader.class.getClassLoader());
	}

	/**
	 * Hold the bytes of a class, given its dotted name.
	 */
	public void putClass(String name, byte[] bytes) {
		classes.put(name, bytes);
	}

	/**
	 * Hold the bytes of a resource, given its path within a jar.
	 */
	public void putResource(String name, byte[] bytes) {
		resources.put(name, bytes);
	}

	/**
	 * The bytes of a resource held by this loader, or null.
	 */
	public byte[] getResourceBytes(String name) {
		return (byte[]) resources.get(name);
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		byte[] bytes = (byte[]) classes.get(name);
		if (bytes == null)
			throw new ClassNotFoundException(name);
		return defineClass(name, bytes, 0, bytes.length);
	}

	protected URL findResource(String name) {
		if (getResourceBytes(name) == null)
			return null;
		try {
			return new URL(PROTOCOL, "", -1, "/" + name, new Handler());
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
