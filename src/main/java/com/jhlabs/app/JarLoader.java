/*
 * Reads every file entry of a jar into the shared SimpleClassLoader: classes go under their dotted
 * names, and every other entry goes under its entry path as a resource. It then returns, as a
 * JarInfo, the manifest entries marked Java-Bean True. The jar is closed even when reading fails.
 */
package com.jhlabs.app;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Loads a plugin jar into the shared plugin class loader and lists its beans: the entries that
 * the manifest marks with "Java-Bean: True".
 */
public class JarLoader {
	private File file;

	public JarLoader(File file) {
		this.file = file;
	}

	public JarInfo loadJar() throws IOException {
		Vector beans = new Vector();
		JarFile jar = new JarFile(file);

		try {
			for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
				JarEntry entry = (JarEntry) e.nextElement();
				String name = entry.getName();

				if (entry.isDirectory())
					continue;
				InputStream in = jar.getInputStream(entry);
				byte[] bytes = in.readAllBytes();
				in.close();
				if (name.endsWith(".class"))
					SimpleClassLoader.ourLoader.putClass(beanName(name, ".class"), bytes);
				else
					SimpleClassLoader.ourLoader.putResource(name, bytes);
			}
			Manifest manifest = jar.getManifest();
			if (manifest != null) {
				for (Object o : manifest.getEntries().entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					String name = (String) entry.getKey();
					String bean = ((Attributes) entry.getValue()).getValue("Java-Bean");
					if ("True".equalsIgnoreCase(bean))
						beans.addElement(beanName(name, name.endsWith(".ser") ? ".ser" : ".class"));
				}
			}
		} finally {
			jar.close();
		}
		String[] names = new String[beans.size()];
		beans.copyInto(names);
		return new JarInfo(names);
	}

	/**
	 * The suffix is cut only when present; slashes always become dots.
	 */
	private static String beanName(String entryName, String suffix) {
		if (entryName.endsWith(suffix))
			entryName = entryName.substring(0, entryName.length() - suffix.length());
		return entryName.replace('/', '.');
	}

	public ClassLoader getLoader() {
		// Every JarLoader gives the same static loader, so beans of all loaded jars share one set
		// of names.
		return SimpleClassLoader.ourLoader;
	}
}
