/*
 * Result of sending a position: a status code and a cause text, stored with no checks.
 */
package com.syberia.model;

/**
 * 发送位置信息的返回结果
 */
public class Send {
	private int status;
	private String cause;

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
}
