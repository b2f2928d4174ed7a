package org.pelretra.labnote.testing;

import java.util.Random;

/**
 * Random content for the randomInstance/randomContent helpers used by the serialization tests
 */
public class LabstoryTestUtil {
	private static final Random random = new Random();
	private static final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Exactly len letters and digits
	 */
	public static String randomString(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/**
	 * Between 0 and 1000 random bytes
	 */
	public static byte[] randomByteArray() {
		byte[] arr = new byte[random.nextInt(1001)];
		random.nextBytes(arr);
		return arr;
	}

	/**
	 * 0 to n-1
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}
}
