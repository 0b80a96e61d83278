/*
 * Holds the current user string that callers pass in.
 */
package com.syberia.activity;

/**
 * 报送管理，记录当前用户
 */
public class ReportManager {
	private String oAuthUser;

	public void setOAuthUser(String oAuthUser) {
		this.oAuthUser = oAuthUser;
	}
}
