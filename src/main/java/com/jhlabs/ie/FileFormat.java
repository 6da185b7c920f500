/*
 * Describes an image file format by name, MIME types, file extensions and a Mac file type, with
 * default read and write behaviour. The base class matches only by extension, recognizes no magic
 * bytes, reads nothing and writes nothing; other behaviour comes from overriding canRead,
 * readImage(File, InputStream) and writeImage. The document-level readImage turns the producer
 * into a Pixmap and leaves the document unchanged when the producer is null.
 */
package com.jhlabs.ie;

import java.awt.Frame;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFormat {
	protected String name;
	protected String[] mimeTypes;
	protected String[] fileExtensions;
	protected String macFileType;

	/**
	 * The single MIME type and extension are wrapped in one-element arrays.
	 */
	public FileFormat( String name, String mimeType, String fileExtension, String macFileType ) {
		initialize( name, new String[] {mimeType}, new String[] {fileExtension}, macFileType );
	}

	public FileFormat( String name, String[] mimeTypes, String[] fileExtensions, String macFileType ) {
		initialize( name, mimeTypes, fileExtensions, macFileType );
	}

	public void initialize( String name, String[] mimeTypes, String[] fileExtensions, String macFileType ) {
		this.name = name;
		this.mimeTypes = mimeTypes;
		this.fileExtensions = fileExtensions;
		this.macFileType = macFileType;
	}

	public String getName() {
		return name;
	}

	public String[] getMimeTypes() {
		return mimeTypes;
	}

	public String[] getFileExtensions() {
		return fileExtensions;
	}

	/**
	 * Matching is exact and case-sensitive, so "JPG" does not match "jpg"; a null argument throws
	 * NullPointerException when the array is not empty.
	 */
	public boolean canRead(String fileExtension) {
		if (fileExtensions != null) {
			for (int i = 0; i < fileExtensions.length; i++)
				if (fileExtension.equals(fileExtensions[i]))
					return true;
			return false;
		} else
			return false;
	}

	public boolean canRead( byte[] magic ) {
		return false;
	}

	public void readImage(File file, InputStream is, ImageDocument document) throws IOException {
		ImageProducer producer = readImage(file, is);
		if (producer != null)
			document.setPixmap( new Pixmap( producer ) );
	}

	public ImageProducer readImage(File file, InputStream is) throws IOException {
		return null;
	}

	public void writeImage(File file, OutputStream os, ImageDocument document) throws IOException {
	}

	/**
	 * The base format has no options dialog and returns false.
	 */
	public boolean showOptionsDialog( Frame parent, ImageDocument document ) {
		return false;
	}

	public String toString() {
		return name;
	}
}
