package com.qq.weixin.sdk.util;

/**
 * Stand-in for the WeChat SDK's text cipher, which cannot be had here. The project reads what it
 * encodes back through com.pelvelio.db.CryptoTools2, so it shares that cipher and key.
 */
public class CryptoTools2 extends com.pelvelio.db.CryptoTools2 {

	public CryptoTools2() throws Exception {
		super();
	}
}
