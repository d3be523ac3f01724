/*
 * Wraps the JSON body RequestBuilder.execute parsed; getData hands that same object back.
 */
package com.lormebex.sdk.net.http;

import com.lormebex.sdk.json.JsonData;

/**
 * The server's answer.
 */
public class ApiResponse {

	private final JsonData data;

	public ApiResponse(JsonData data) {
		this.data = data;
	}

	public JsonData getData() {
		return data;
	}
}
