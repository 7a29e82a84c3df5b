/*
 * Stand-in for com.sun.media.jai.codec.FileSeekableStream of Java Advanced Imaging (not served by
 * any registry): a read-only file stream, here an ImageIO FileImageInputStream that
 * JAI.create("stream", ...) hands to an ImageReader.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;

/**
 * JAI's class is an InputStream; this one is an ImageIO ImageInputStream.
 */
public class FileSeekableStream extends FileImageInputStream {

	/** @throws java.io.FileNotFoundException wenn die Datei fehlt */
	public FileSeekableStream(File file) throws IOException {
		super(file);
	}

	public FileSeekableStream(String name) throws IOException {
		super(new File(name));
	}
}
