package com.welmerex.gaea.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive (each file at the top level, under its own name).
 */
public class ZipUtil {

	public static void zipFiles(ArrayList<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			for (File f : files) {
				out.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
