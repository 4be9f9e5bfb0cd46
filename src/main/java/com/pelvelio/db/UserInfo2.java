package com.pelvelio.db;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A signed-in user: its fields (userName, userRole, userIP, ...) and login name. Callers register
 * users by client id in allUsers.
 */
public class UserInfo2 {
	public static ConcurrentHashMap<String, UserInfo2> allUsers = new ConcurrentHashMap<String, UserInfo2>();

	public String loginName2 = null;

	public HashMap<String, Object> fields = new HashMap<String, Object>();

	public Object userGetFieldValue(String name) {
		return fields.get(name);
	}

	/** A copy of the user registered under the client id, or null; release it with releaseAll. */
	public static UserInfo2 clientIdGetUser(String clientId) {
		UserInfo2 user = allUsers.get(clientId);
		if (user == null) {
			return null;
		}
		UserInfo2 copy = new UserInfo2();
		copy.loginName2 = user.loginName2;
		copy.fields.putAll(user.fields);
		return copy;
	}

	public void releaseAll() {
		fields.clear();
	}
}
