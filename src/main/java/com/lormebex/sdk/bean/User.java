/*
 * Fields ResponseParser fills from a successful answer; absent ones stay null.
 */
package com.lormebex.sdk.bean;

public class User {

	public String userId;
	public String name;
	public String password;
	public String sessionKey;
}
