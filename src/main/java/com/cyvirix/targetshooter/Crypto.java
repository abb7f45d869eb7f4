/*
 * Turns a string into an IV-prefixed, Base64-encoded AES/CBC token and back again. encryptString
 * and decryptString each derive the key from the MD5 digest of the fixed passphrase and build the
 * IV. They store both in static fields, then call the private encrypt or decrypt, which read those
 * fields to initialise the shared cipher. Because the cipher, key and IV are static, every Crypto
 * instance shares them, and each new instance replaces the cipher made by an earlier constructor
 * call.
 */
package com.cyvirix.targetshooter;

import android.annotation.SuppressLint;
import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	public static final String TAG = "ad";

	private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static String CIPHER_ALGORITHM = "AES";
	private static String MESSAGEDIGEST_ALGORITHM = "MD5";
	
	// the AES key is the MD5 digest of this passphrase
	private static String pass = "YOUR_ENCRYPTION_PASSPHRASE";
	
	private byte[] passwordKey;
	
	/**
	 * Static, so it is shared by all instances; encrypt and decrypt re-initialise it on every
	 * call, which resets whatever mode it held before.
	 */
	private static Cipher aesCipher;
	private static SecretKey secretKey;
	private static IvParameterSpec ivParameterSpec;
	
	public Crypto () {
		try {
			aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + CIPHER_ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "No such padding PKCS5", e);
		}
	}
	
	
	public String encryptString(String original) {
		String initVector = generateIV();
		
	    // MD5 yields 16 bytes, so the key is AES-128.
	    passwordKey = encodeDigest(pass);
		secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);
		
		// The IV is 16 ASCII digits, so getBytes yields exactly the 16 bytes one AES block needs.
		ivParameterSpec = new IvParameterSpec(initVector.getBytes());
		byte[] encrypted = encrypt(original.getBytes());
		// For a 5-byte input, PKCS5 padding fills one 16-byte block, which Base64 turns into 24
		// characters, so the result is 16 + 24 = 40 characters.
		String encryptedString = new String(Base64Coder.encode(encrypted));
		// the 16-character IV is sent in front of the Base64 ciphertext
		return initVector + encryptedString;
	}
	
	public String decryptString(String encrypted) {
		// Expects the first 16 characters to be the IV written by encryptString; a string shorter
		// than 16 characters makes substring throw.
		String initVector = encrypted.substring(0, 16);
		String sub = encrypted.substring(16);
		
		passwordKey = encodeDigest(pass);
		secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);

		ivParameterSpec = new IvParameterSpec(initVector.getBytes());
		
		byte[] original = decrypt(Base64Coder.decode(sub));
		String originalString = new String(original);
		
		return originalString;
	}
	
	@SuppressLint("TrulyRandom")
	private byte[] encrypt(byte[] clearData) {
		try {
			// On a key or IV failure the error is logged and null is returned instead of throwing;
			// a doFinal failure likewise leaves null.
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		}
			
		byte[] encrypted = null;
		try {
			encrypted = aesCipher.doFinal(clearData);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "Illegal block size", e);
		} catch (BadPaddingException e) {
			Log.e(TAG, "Bad padding", e);
		}
		return encrypted;
	
	}
	
	private byte[] decrypt(byte[] encryptedData) {
			
		try {
			aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		}
			
		byte[] decrypted = null;
		
		try {
			decrypted = aesCipher.doFinal(encryptedData);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "Illegal block size", e);
		} catch (BadPaddingException e) {
			Log.e(TAG, "Bad padding", e);
		}
		
		return decrypted;
		
	}
	
	private byte[] encodeDigest(String password) {
		
		MessageDigest messageDigest = null;
		byte[] digestOfPassword = null;
		
		try {
			messageDigest = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
			digestOfPassword = messageDigest.digest(password.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
		}
		
		return digestOfPassword;
	}
	
	private String generateIV() {
		String newIV = "";
		SecureRandom generator = new SecureRandom();
		// Each of the 16 positions is a SecureRandom digit from 0 to 9, giving one of 10^16
		// possible strings.
		for (int i=0; i< 16; i++) {
			int randNum = generator.nextInt(10);
			newIV += Integer.toString(randNum);
		}
		return newIV;
	}
	
}
