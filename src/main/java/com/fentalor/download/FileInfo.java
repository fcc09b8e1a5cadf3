/*
 * read() loads the whole file into memory, passes it through NativeCall.encryptString from offset
 * 0, splits the UTF-8 result on newlines and checks its shape before parsing the date.
 */
package com.fentalor.download;

import com.fentalor.lib.NativeCall;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a licence file as the licence server issues it: seven lines, encoded through NativeCall
 * from position 0, the fourth line holding the expiry date (yyyyMMdd).
 */
public class FileInfo {
	private String path = null;

	public FileInfo(String path) {
		this.path = path;
	}

	// Returns the expiry date as yyyyMMdd, or -1 when the file is missing or not in that form
	public int read() throws IOException {
		File file = new File(path);

		if (!file.exists())
			return -1;

		byte[] fileBuffer = new byte[(int) file.length()];
		RandomAccessFile input = new RandomAccessFile(file, "r");
		input.readFully(fileBuffer);
		input.close();

		String[] articles = new String(new NativeCall().encryptString(fileBuffer, 0), "UTF-8").split("\n");

		// Any other line count, or a fourth line that is not exactly eight digits once trimmed,
		// gives -1; eight digits always fit an int, so parseInt cannot throw here.
		if (articles.length != 7 || !articles[3].trim().matches("[0-9]{8}"))
			return -1;

		return Integer.parseInt(articles[3].trim());
	}
}
