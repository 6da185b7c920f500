package com.jhlabs.ie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

/**
 * Makes plugin jars for the tests: the classes are compiled here from source, so that only the
 * jar holds them.
 */
public class Plugins {
	public static final String FILTER = "package plugins;\n"
			+ "public class InvertFilter extends java.awt.image.RGBImageFilter {\n"
			+ "  public InvertFilter() { canFilterIndexColorModel = true; }\n"
			+ "  public int filterRGB(int x, int y, int rgb) { return rgb ^ 0xffffff; }\n"
			+ "  public String toString() { return \"Invert\"; }\n"
			+ "}\n";
	public static final String CUSTOMIZER = "package plugins;\n"
			+ "public class InvertFilterCustomizer extends com.jhlabs.image.PreviewFilterCustomizer {\n"
			+ "}\n";
	public static final String BEAN = "package plugins;\n"
			+ "public class Bean implements java.io.Serializable {\n"
			+ "  public String toString() { return \"bean\"; }\n"
			+ "}\n";

	/**
	 * The filter plugin: InvertFilter, a bean, with its customizer and a text resource.
	 */
	public static void writePluginJar(File jar) throws IOException {
		writeJar(jar, new String[] { "InvertFilter", FILTER, "InvertFilterCustomizer", CUSTOMIZER }, "plugins/InvertFilter.class");
	}

	/**
	 * A jar of the given classes (name, source pairs in package plugins), with the text
	 * resource plugins/readme.txt, and a manifest that marks the given entry, if any, as a bean.
	 */
	public static void writeJar(File jar, String[] classes, String beanEntry) throws IOException {
		File dir = Files.createTempDirectory("plugin-src").toFile();
		File pkg = new File(dir, "plugins");
		pkg.mkdir();
		String[] args = new String[classes.length / 2 + 4];
		args[0] = "-d";
		args[1] = dir.getPath();
		args[2] = "-cp";
		args[3] = System.getProperty("java.class.path");
		for (int i = 0; i < classes.length; i += 2) {
			File source = new File(pkg, classes[i] + ".java");
			Files.writeString(source.toPath(), classes[i + 1]);
			args[4 + i / 2] = source.getPath();
		}
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0)
			throw new IOException("plugin did not compile");

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (beanEntry != null) {
			Attributes bean = new Attributes();
			bean.putValue("Java-Bean", "True");
			manifest.getEntries().put(beanEntry, bean);
		}
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			for (int i = 0; i < classes.length; i += 2) {
				out.putNextEntry(new JarEntry("plugins/" + classes[i] + ".class"));
				out.write(Files.readAllBytes(new File(pkg, classes[i] + ".class").toPath()));
			}
			out.putNextEntry(new JarEntry("plugins/readme.txt"));
			out.write("plugin resource".getBytes("UTF-8"));
		}
	}
}
