/*
 * Hashes a string with a salt via SHA-256, derives an AES key from a password and salt with
 * PBKDF2, and encrypts or decrypts UTF-8 strings in CBC mode with that key. encrypt draws a fresh
 * 16-byte IV on every call, so the same text gives a different result each time. decrypt splits
 * the decoded bytes at byte 16 to recover the IV and the cipher text, so both sides need the key
 * that getSecretKey derives from the same password and salt. Every failure is rethrown as
 * AdvancedCryptoException with the original cause.
 */
package com.galleren.utilslibrary.security;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and AES encryption of short strings. Hashes and cipher texts are hex strings
 * (AdvancedCryptoHexEncoder); a cipher text carries its random IV in front.
 */
public class AdvancedCryptoManager {

	private static final String HASH_ALGORITHM = "SHA-256";
	private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	/**
	 * KEY_ITERATIONS and KEY_LENGTH feed PBKDF2, and changing either changes every derived key, so
	 * texts encrypted earlier could no longer be decrypted.
	 */
	private static final int KEY_ITERATIONS = 1000;
	private static final int KEY_LENGTH = 128;
	private static final int IV_LENGTH = 16;

	public static String getHash(String text, String salt) throws AdvancedCryptoException {
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			// The salt bytes enter the digest first, so the hash is SHA-256 over salt followed by
			// text.
			digest.update(salt.getBytes("UTF-8"));
			return AdvancedCryptoHexEncoder.encode(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new AdvancedCryptoException("Unable to hash", e);
		}
	}

	public static SecretKey getSecretKey(String password, String salt) throws AdvancedCryptoException {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"),
					KEY_ITERATIONS, KEY_LENGTH);
			// 128 bits of PBKDF2 output give an AES-128 key, and the same password and salt always
			// give the same key.
			byte[] key = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(spec).getEncoded();
			return new SecretKeySpec(key, "AES");
		} catch (Exception e) {
			throw new AdvancedCryptoException("Unable to create the key", e);
		}
	}

	public static String encrypt(SecretKey key, String text) throws AdvancedCryptoException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			// Example: a 5-byte text pads to one 16-byte block, so the result is 32 hex characters
			// of IV followed by 32 of cipher text, 64 in all.
			return AdvancedCryptoHexEncoder.encode(iv)
					+ AdvancedCryptoHexEncoder.encode(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new AdvancedCryptoException("Unable to encrypt", e);
		}
	}

	public static String decrypt(SecretKey key, String cipherText) throws AdvancedCryptoException {
		try {
			byte[] data = AdvancedCryptoHexEncoder.decode(cipherText);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
			// The bytes after the first 16 are the cipher text. A wrong key or altered input
			// typically fails the padding check and ends up as AdvancedCryptoException.
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			throw new AdvancedCryptoException("Unable to decrypt", e);
		}
	}
}
