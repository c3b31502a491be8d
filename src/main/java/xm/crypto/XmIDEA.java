/*
 * Encrypts and decrypts single settings values with IDEA under one fixed key. Both directions
 * share one routine that builds a new cipher on every call, so calls keep no state between them.
 * Decrypt undoes encrypt's steps in reverse order: Base64, then the cipher, then UTF-8.
 */
package xm.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * IDEA cipher (PKCS7 padding) for the connection values in the settings file: UTF-8 text in,
 * Base64 text out.
 */
public class XmIDEA {
	/**
	 * These are 16 ASCII bytes, the 128 bits IDEA uses; changing them leaves values already
	 * encrypted in the settings file unreadable.
	 */
	private static final byte[] KEY = "XM-Customize-Key".getBytes(StandardCharsets.US_ASCII);
	
	public static String encrypt(String text) throws Exception{
		return Base64.getEncoder().encodeToString(cipher(true, text.getBytes(StandardCharsets.UTF_8)));
	}
	
	public static String decrypt(String text) throws Exception{
		return new String(cipher(false, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
	
	private static byte[] cipher(boolean encrypt, byte[] input) throws Exception{
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new IDEAEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(KEY));
		// This sizes for the worst case, for example 10 input bytes padded up to 16 (two 8-byte
		// blocks); copyOf then trims to what was actually written.
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int length = cipher.processBytes(input, 0, input.length, output, 0);
		// On decrypt, a wrong key or damaged input fails the padding check here and throws to the
		// caller.
		length += cipher.doFinal(output, length);
		return Arrays.copyOf(output, length);
	}
}
