package com.renmelin.service;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptToolkit {

	/**
	 * AES of the device code with a key made from the app id, as Base64; the same input gives
	 * the same token.
	 */
	public static String encrypt(String code, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// SHA-256 gives 32 bytes and only the first 16 are kept, so the key is always AES-128,
		// whatever the key string's length.
		SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		// ECB uses no IV, which is why the same code and key always give the same token.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return Base64.encodeToString(cipher.doFinal(code.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
