/*
 * Turns a server answer into a User only when its code is 100000. A null answer or any other code,
 * including a missing one read as 0, gives null.
 */
package com.lormebex.sdk.parser;

import com.lormebex.sdk.bean.User;
import com.lormebex.sdk.json.JsonData;

public class ResponseParser {

	/**
	 * @return the user of a successful answer, else null
	 */
	public static User parseUser(JsonData data) {
		if (data == null || data.getInt("code") != 100000) {
			return null;
		}
		User user = new User();
		user.userId = data.getString("userId");
		user.name = data.getString("name");
		user.password = data.getString("password");
		user.sessionKey = data.getString("sessionKey");
		return user;
	}
}
