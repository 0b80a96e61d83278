/*
 * Keeps one shared progress dialog. closeProgress dismisses it if present and clears the field, so
 * a second call does nothing.
 */
package com.syberia.util;

import android.app.ProgressDialog;

/**
 * 公用的进度框
 */
public class CommonHelper {
	private static ProgressDialog progressDialog;

	// 关闭正在显示的进度框
	public static void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
