/*
 * Keeps one shared list of opened screens so that exit can finish them all at once and then empty
 * the list.
 */
package com.syberia.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class MyApplication {
	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Creates the single instance on first use; synchronized so that two threads cannot each
	 * create one.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * Duplicates are not checked, and only exit removes entries from the list.
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 关闭所有界面
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
