/*
 * Checks email format with the platform pattern, which must match the whole string, and reads the
 * device's ANDROID_ID, sent as deviceId.
 */
package com.lormebex.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

public class CommonUtil {

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
