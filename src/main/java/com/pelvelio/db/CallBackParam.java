/*
 * Carries a numeric type plus three maps that all start empty, so callers can put entries without
 * null checks.
 */
package com.pelvelio.db;

import java.util.HashMap;

public class CallBackParam {

	public int type;

	public HashMap<String, Object> params = null;

	public HashMap<String, String> names = null;

	public HashMap<String, Object> nameValueMap = null;

	public CallBackParam(int type) {
		this.type = type;
		params = new HashMap<String, Object>();
		names = new HashMap<String, String>();
		nameValueMap = new HashMap<String, Object>();
	}
}
