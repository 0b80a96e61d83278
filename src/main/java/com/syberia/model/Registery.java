/*
 * Result of a sign-in or registration call: a status code, a cause text and a registration key,
 * stored exactly as given with no checks.
 */
package com.syberia.model;

/**
 * 登录注册的返回结果
 */
public class Registery {
	private int status;
	private String cause;
	private String regKey;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCause() {
		return cause;
	}
	public void setCause(String cause) {
		this.cause = cause;
	}
	public String getRegKey() {
		return regKey;
	}
	public void setRegKey(String regKey) {
		this.regKey = regKey;
	}
}
