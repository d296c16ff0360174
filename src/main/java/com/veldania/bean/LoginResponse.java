/*
 * A plain public-field holder. Every String field starts empty except password, which starts null.
 */
package com.veldania.bean;

public class LoginResponse {
	public String firstName = "";
	public String lastLame = "";
	public String password;
	public String userId = "";
}
