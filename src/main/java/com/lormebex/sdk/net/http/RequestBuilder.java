/*
 * Builds a URL-encoded form and POSTs it to baseUrl + path, reading the whole answer as one JSON
 * object. A failed connection, an error status or a body that is not JSON gives null. baseUrl is
 * static and must be set first: a null one makes the URL null/gump/reg.do, which fails and also
 * gives null.
 */
package com.lormebex.sdk.net.http;

import android.content.Context;
import android.net.Uri;

import com.lormebex.sdk.json.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * A form post to the account server at baseUrl + path.
 */
public class RequestBuilder {

	public static String baseUrl;

	private String path;
	private final StringBuilder form = new StringBuilder();

	public static RequestBuilder with(Context context) {
		return new RequestBuilder();
	}

	public RequestBuilder path(String path) {
		this.path = path;
		return this;
	}

	public RequestBuilder param(String name, Object value) {
		if (value != null) {
			// Null values are skipped and only later pairs get "&", so param("a", "x
			// y").param("b", null).param("c", 5) gives a=x%20y&c=5.
			form.append(form.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
		}
		return this;
	}

	/**
	 * @return the server's answer, or null when no answer came
	 */
	public ApiResponse execute() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new ApiResponse(new JsonData(new JSONObject(scanner.next())));
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
