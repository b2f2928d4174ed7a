package org.pelretra.labnote.util;

/**
 * Base64 (standard alphabet, with padding) for keys, signatures and IDs
 */
public class Base64 {

	/**
	 * Encode; with lineSep the output is broken into lines of 76 characters by "\r\n"
	 */
	public static char[] encodeToChar(byte[] arr, boolean lineSep) {
		return encodeToString(arr, lineSep).toCharArray();
	}

	public static String encodeToString(byte[] arr, boolean lineSep) {
		if (lineSep)
			return java.util.Base64.getMimeEncoder().encodeToString(arr);
		return java.util.Base64.getEncoder().encodeToString(arr);
	}

	/**
	 * Decode, skipping line breaks and any other characters outside the alphabet
	 */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Decode text that holds only the alphabet, padding, line breaks and surrounding white space
	 */
	public static byte[] decodeFast(String s) {
		return java.util.Base64.getMimeDecoder().decode(s.trim());
	}
}
