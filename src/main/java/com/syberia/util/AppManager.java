/*
 * Global static state: whether to show the current-location marker, and an Activity.
 */
package com.syberia.util;

import android.app.Activity;

public class AppManager {
	public static boolean showCurrentLocFlg=true;//是否显示当前位置标记
	public static Activity context;

}
