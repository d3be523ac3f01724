package com.lormebex.sdk.json;

import org.json.JSONObject;

/**
 * A JSON object from the server, read without checked exceptions.
 */
public class JsonData {

	private final JSONObject object;

	public JsonData(JSONObject object) {
		this.object = object;
	}

	public int getInt(String name) {
		return object.optInt(name);
	}

	public String getString(String name) {
		return object.optString(name, null);
	}
}
