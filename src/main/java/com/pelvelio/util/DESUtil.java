package com.pelvelio.util;

import java.net.URLDecoder;

public class DESUtil {

	/**
	 * Reverses the cookie-safe UTF-8 URL encoding of SHA1ETC.encodeUTF2.
	 */
	public static String decodeUTF2(String text) throws Exception {
		return URLDecoder.decode(text, "UTF-8");
	}
}
