/*
 * Provides static file helpers: recursive removal of a folder or its contents, writing text or
 * bytes to a path after creating missing parent folders, and reading a whole file as bytes or
 * text. cleanFolder and deleteFolder call each other to walk nested folders, and readTextFile
 * builds on readBinaryFile.
 */
package com.welmerex.xpush.framework.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IOUtil {
	
	/**
	 * Removes the folder's contents but keeps the folder itself; a plain file is deleted and true
	 * returned whatever the delete result. It returns false at the first entry that cannot be
	 * removed, leaving later entries in place.
	 */
	public static boolean cleanFolder(File folder) {
		if (folder.isFile()) {
			folder.delete();
			return true;
		}

		File[] fs = folder.listFiles();
		if (fs == null || fs.length == 0) {
			return true;
		}
		for(int i= 0; i < fs.length; i++) {
			if (fs[i].isDirectory()) {
				if (!deleteFolder(fs[i])) {
					return false;
				}
			} else {
				if (!fs[i].delete()) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * A missing path counts as deleted. For a folder, its contents are cleared first because a
	 * non-empty directory cannot be deleted.
	 */
	public static boolean deleteFolder(File folder) {
		if (!folder.exists()) {
			return true;
		}
		
		if (folder.isFile()) {
			folder.delete();
			return true;
		}
		
		return cleanFolder(folder) ? folder.delete() : false;
	}
	
	/**
	 * Writes the string's UTF-8 bytes, replacing any existing file; a path that cannot be opened
	 * becomes an IOException.
	 */
	public static void writeUtf8File(String filepath, String xml) throws IOException {
		FileOutputStream out = null;
		try {
			byte[] utf8filetag={(byte)0xEF,(byte)0xBB,(byte)0xBF};
			File file = new File(filepath);
			File parentFold = file.getParentFile();
			if (!parentFold.exists()) {
				parentFold.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(xml.getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			throw new IOException("File not exist");
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {;}
			}
		}
		
	}
	
	public static void writeBinaryFile(String filepath, byte[] content) throws IOException {
		FileOutputStream out = null;
		try {
			File file = new File(filepath);
			File parentFold = file.getParentFile();
			if (!parentFold.exists()) {
				parentFold.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(content);
		} catch (FileNotFoundException e) {
			throw new IOException("File not exist");
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {;}
			}
		}
	}

	public static byte[] readBinaryFile(File file) throws IOException {
		RandomAccessFile fis = null;
		byte[] b = null;
		
		try {
			fis = new RandomAccessFile(file, "r");
			// The whole file is loaded into one array sized from its length, so it must fit in
			// memory and in an int-indexed array.
			b = new byte[(int)fis.length()];
			fis.read(b);
		} catch (FileNotFoundException e) {
			Log.e("IO", "Read file fail:" + file.getAbsolutePath());
			throw new IOException("File not exist");
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return b;
	}
	
	/**
	 * A file longer than three bytes that starts with the marker is decoded from its fourth byte.
	 * Other files over three bytes are decoded as UTF-8, and files of three bytes or fewer use the
	 * platform default charset.
	 */
	public static String readTextFile(String fullFilePath) throws Exception {
		byte[] b = readBinaryFile(new File(fullFilePath));
		// Skip the UTF-8 byte order mark if present
		if(b.length>3&&b[0]==-17&&b[1]==-69&&b[2]==-65){
			return new String(b, 3, b.length - 3, "UTF-8");
		}else{
			if (b.length > 3) {
				return new String(b, "UTF-8");
			} else {
				return new String(b);
			}
		}
	}
	
}
