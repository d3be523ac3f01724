/*
 * Keeps the saved account in the private preferences file gump_sdk, one key per value, so it
 * survives restarts. Getters give -1 or null when nothing was stored.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored account: its login type (-1 when none), user name and password.
 */
public class GumpPreference {

	private final SharedPreferences preferences;

	private GumpPreference(Context context) {
		preferences = context.getSharedPreferences("gump_sdk", Context.MODE_PRIVATE);
	}

	public static GumpPreference getInstance(Context context) {
		return new GumpPreference(context); //the platform keeps one SharedPreferences a name
	}

	public int getLoginType() {
		return preferences.getInt("loginType", -1);
	}

	public void setLoginType(int loginType) {
		// commit writes the file on the calling thread before returning, so a read right after
		// sees the new value.
		preferences.edit().putInt("loginType", loginType).commit();
	}

	public String getUserName() {
		return preferences.getString("userName", null);
	}

	public void setUserName(String userName) {
		preferences.edit().putString("userName", userName).commit();
	}

	public String getPassword() {
		return preferences.getString("password", null);
	}

	public void setPassword(String password) {
		preferences.edit().putString("password", password).commit();
	}
}
