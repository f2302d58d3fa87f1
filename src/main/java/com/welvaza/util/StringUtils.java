/*
 * Returns a random version-4 UUID as its 36-character hyphenated string.
 */
package com.welvaza.util;

import java.util.UUID;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * A new random token on every call.
	 */
	public static String createToken() {
		return UUID.randomUUID().toString();
	}
}
