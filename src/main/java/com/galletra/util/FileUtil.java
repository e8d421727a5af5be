/*
 * Two static helpers: one writes a byte array to a path, the other copies one file to another and
 * replaces an existing target.
 */
package com.galletra.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
	// Both create missing parent directories; an I/O error is only printed.
	public static void writeToBytes(byte[] data, String path) {
		File file = new File(path);
		try {
			// getAbsoluteFile gives even a bare relative name such as "a.txt" a parent, so
			// getParentFile is not null.
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String src, String dst) {
		File file = new File(dst);
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(new File(src).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
