/*
 * Writes and reads whole files by path, holding the entire content in one byte array.
 */
package com.dorlevia.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SDCardUtil {
	
	/**
	 * Writes data into the file, replacing it; false when it cannot be written.
	 */
	public static boolean writeFile(String filename, byte[] data) {
		try {
			// FileOutputStream truncates an existing file, so its old content is replaced, not
			// appended to.
			FileOutputStream out = new FileOutputStream(filename);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public static byte[] readFile(String filename) throws IOException {
		RandomAccessFile in = new RandomAccessFile(filename, "r");
		try {
			// The length is cast to int and read in one go; an empty file gives an empty array.
			byte[] data = new byte[(int)in.length()];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}
}
