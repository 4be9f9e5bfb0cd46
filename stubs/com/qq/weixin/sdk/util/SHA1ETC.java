package com.qq.weixin.sdk.util;

import java.net.URLEncoder;

/**
 * Stand-in for the WeChat SDK's helper, which cannot be had here: encodeUTF2 makes text
 * cookie-safe as UTF-8 URL encoding (read back by com.pelvelio.util.DESUtil.decodeUTF2).
 */
public class SHA1ETC {

	public static String encodeUTF2(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}
}
