/*
 * Holds an error code together with its message text.
 */
package com.pelvelio.db;

public class ErrorObj {
	public int errorCode;
	public String errorText;

	public ErrorObj(int errorCode, String errorText) {
		this.errorCode = errorCode;
		this.errorText = errorText;
	}
}
