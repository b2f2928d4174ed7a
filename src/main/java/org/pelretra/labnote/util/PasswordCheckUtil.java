package org.pelretra.labnote.util;

/**
 * Rates how hard a password is to guess
 */
public class PasswordCheckUtil {

	/**
	 * 0 for empty up to 1 for strong. The estimate is length times the bits per character of
	 * the character classes used (lower case, upper case, digits, others), with 80 bits rated 1.
	 */
	public static double ratePassword(String password) {
		boolean lower = false, upper = false, digit = false, other = false;
		for (char c : password.toCharArray()) {
			if (Character.isLowerCase(c))
				lower = true;
			else if (Character.isUpperCase(c))
				upper = true;
			else if (Character.isDigit(c))
				digit = true;
			else
				other = true;
		}
		int pool = 0;
		if (lower)
			pool += 26;
		if (upper)
			pool += 26;
		if (digit)
			pool += 10;
		if (other)
			pool += 32;
		if (pool == 0)
			return 0;
		double bits = password.length() * Math.log(pool) / Math.log(2);
		return Math.min(1.0, bits / 80.0);
	}
}
