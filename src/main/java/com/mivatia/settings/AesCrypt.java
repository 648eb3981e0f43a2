/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode, using a key made from a password.
 * decrypt turns the password into a key with deriveKey, decodes the Base64 input, and hands both
 * to decryptAes along with the fixed 16-byte IV in zeroIv. It then reads the resulting bytes as
 * UTF-8.
 */
package com.mivatia.settings;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypt {

	/**
	 * Sixteen bytes, the AES block size, which is the IV length that CBC mode requires.
	 */
	private static final byte[] zeroIv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * When true, decrypt logs an encoding failure before it rethrows it.
	 */
	public static boolean debugLogging = false;

	public static String decrypt(String password, String base64EncodedCipherText)
			throws GeneralSecurityException {
		try {
			SecretKeySpec key = deriveKey(password);
			byte[] cipherText = Base64.decode(base64EncodedCipherText,
					Base64.NO_WRAP);

			byte[] plainText = decryptAes(key, zeroIv, cipherText);
			return new String(plainText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (debugLogging) {
				Log.e("AESCrypt", "UnsupportedEncodingException ", e);
			}
			// Wrapping the encoding error means callers only have to handle one checked exception
			// type.
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * SHA-256 always yields 32 bytes, so the key is always AES-256, and the same password always
	 * gives the same key.
	 */
	private static SecretKeySpec deriveKey(String password)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] bytes = password.getBytes("UTF-8");
		digest.update(bytes, 0, bytes.length);
		byte[] key = digest.digest();
		return new SecretKeySpec(key, "AES");
	}

	public static byte[] decryptAes(SecretKeySpec key, byte[] iv, byte[] cipherText)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		// With a wrong key or IV, the padding check at this step usually fails and throws a
		// GeneralSecurityException subtype.
		return cipher.doFinal(cipherText);
	}

}
