package com.lormebex.sdk;

/**
 * What the game sets before it starts the sdk, and the signed-in user's id after.
 */
public class GumpSDK {

	public static String appId;
	public static String appKey;
	public static String userId;
}
