package com.pelvelio.db;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Symmetric text cipher (3DES) with Base64 text out: the settings password, the bockey key and
 * the user cookie token are read back with decode.
 */
public class CryptoTools2 {
	private static final byte[] KEY = "pelvelio-conf-text-key24".getBytes();

	private final SecretKey key;

	public CryptoTools2() throws Exception {
		key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY));
	}

	public String encode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}

	public String decode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), "UTF-8");
	}
}
