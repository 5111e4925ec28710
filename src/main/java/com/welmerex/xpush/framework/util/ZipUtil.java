package com.welmerex.xpush.framework.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the zip files the push server sends (channel lists, documents).
 */
public class ZipUtil {

	/**
	 * Extracts every entry of zipFile under folder, creating the folders it needs. An entry whose
	 * path would leave folder (such as "../x") stops the extraction with an IOException.
	 */
	public static void unZipFile(File zipFile, String folder) throws IOException {
		File base = new File(folder);
		if (!base.exists() && !base.mkdirs()) {
			throw new IOException("cannot create folder " + folder);
		}
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(base, entry.getName());
				if (!target.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("zip entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					if (!target.isDirectory() && !target.mkdirs()) {
						throw new IOException("cannot create folder " + target);
					}
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create folder " + parent);
				}
				copy(zis, new BufferedOutputStream(new FileOutputStream(target)), buf);
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
