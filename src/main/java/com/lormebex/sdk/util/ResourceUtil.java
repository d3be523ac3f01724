/*
 * Resolves each name through Resources.getIdentifier in the running package, so the sdk's
 * resources must be built into the app under these names.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Looks the sdk's resources up by name in the running package.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		return context.getString(getIdentifier(context, name, "string"));
	}

	private static int getIdentifier(Context context, String name, String type) {
		// An unknown name gives 0, and getString then throws Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
