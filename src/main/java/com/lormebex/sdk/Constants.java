/*
 * Key names shared by request form fields and fragment arguments.
 */
package com.lormebex.sdk;

public class Constants {

	public static class Keys {
		public static final String APP_ID = "appId";
		public static final String APP_KEY = "appkey";
		public static final String URL = "url";
	}
}
