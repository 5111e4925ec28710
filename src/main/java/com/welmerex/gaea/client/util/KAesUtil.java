/*
 * Encrypts and decrypts byte arrays and whole files with AES through crypt, which picks the key
 * and cipher the same way for both directions. The file versions read the source through FileUtil,
 * write the result beside it, and delete the source only after the write succeeded.
 */
package com.welmerex.gaea.client.util;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) on bytes and files. A key of 16, 24 or 32 bytes is used as it is;
 * for any other length (such as a database password) its MD5 digest is the key.
 */
public class KAesUtil {

	private static byte[] crypt(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		// Example: a 10-byte password becomes its 16-byte MD5 digest, so AES-128 is used; a
		// 32-byte key is used directly for AES-256. Encrypting and decrypting apply the same rule,
		// so the same key bytes undo each other.
		byte[] k = key.length == 16 || key.length == 24 || key.length == 32 ? key
				: MessageDigest.getInstance("MD5").digest(key);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "AES"));
		// With PKCS5 padding the ciphertext is the input length rounded up to the next multiple of
		// 16, with a full extra block when it is already aligned: 32 bytes give 48. A wrong key
		// usually makes decryption fail with BadPaddingException, which is a
		// GeneralSecurityException.
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, key, data);
	}

	/** Encrypts the file path into path + ".aes" and deletes the plain file. */
	public static boolean encryptFile(byte[] key, String path) {
		return cryptFile(Cipher.ENCRYPT_MODE, key, path, path + ".aes");
	}

	/** Decrypts path (ending with ".aes") into the file without ".aes" and deletes the encrypted one. */
	public static boolean decryptFile(byte[] key, String path) {
		if (!path.endsWith(".aes"))
			return false;
		// Drops the 4 characters of ".aes": "a.db.aes" gives "a.db".
		return cryptFile(Cipher.DECRYPT_MODE, key, path, path.substring(0, path.length() - 4));
	}

	private static boolean cryptFile(int mode, byte[] key, String src, String dst) {
		try {
			// A null context means no asset fallback, so only real files are read.
			byte[] data = FileUtil.readFileBytes(src, null);
			if (data == null || !FileUtil.writeFile(dst, crypt(mode, key, data)))
				return false;
			// Reached only after dst is written, so a failed write never loses the source.
			new File(src).delete();
			return true;
		} catch (GeneralSecurityException e) {
			Log.e("KAesUtil: " + src + ": " + e.getMessage());
			return false;
		}
	}
}
