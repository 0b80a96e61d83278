/*
 * Keeps an ongoing status-bar notification in step with whether the app's own process is in the
 * foreground. Each start request starts a thread that asks ActivityManager once a second: in the
 * foreground it cancels notification 0, and in the background it posts notification 0 again.
 * onStartCommand sets activityManager and packageName before the thread reads them. onDestroy sets
 * isStop, which the loop checks before and after each sleep.
 */
package com.syberia.activity.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.syberia.activity.R;
import com.syberia.util.AppManager;

import java.util.List;

public class AppStatusService extends Service {
	
	private ActivityManager activityManager;
	/**
	 * Volatile so the polling thread sees the write that onDestroy makes on the main thread.
	 */
	private volatile boolean isStop = false;
	private String packageName;
	private static final String TAG="AppStatusService";
	public static final String ACTION="com.syberia.service.AppStatusService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		System.out.println("启动服务");
		// Every call starts another loop, and all of them stop on the same isStop flag.
		new Thread() {
			public void run() {
				try {
					while (!isStop) {
						// The one-second sleep sets how fast the notification follows foreground
						// changes; an interrupt ends the loop through the catch below, and a stop
						// during the sleep ends it without posting.
						Thread.sleep(1000);
						if (isStop) break;
						if(isAppOnForeground()){
							Log.v(TAG,"前台运行");
							hiddenNotification();
						}else{
							Log.v(TAG,"后台运行");
							showNotification();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	// 程序是否处于前台运行
	public boolean isAppOnForeground() {
		// Only the process whose name equals the package name counts; a null process list gives
		// false.
		boolean isOnForeground = false; //记录是否处于前台运行
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}

	// 服务被终止
	public void onDestroy() {
		super.onDestroy();
		System.out.println("终止服务");
		isStop = true;
	}
	
	/**
	 * 显示通知栏
	 */
	public void showNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.icon;           //通知图标
		CharSequence tickerText = getText(R.string.notice_name);          //状态栏显示的通知文本提示
		long when = System.currentTimeMillis();         //通知产生的时间，会在通知信息里显示
		Notification notification = new Notification(icon, tickerText,when);
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Ongoing keeps the user from swiping it away, so it goes only through cancel(0) when the
		// app returns to the foreground.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		notification.defaults = Notification.DEFAULT_LIGHTS;  
		// notification.ledARGB 是显示指示灯的颜色
		notification.ledARGB = Color.BLUE;  
		// 指示灯亮起的时长
		notification.ledOnMS = 5000; 	
		CharSequence contentTitle = getText(R.string.app_name);   //通知栏标题
		CharSequence contentText =getText(R.string.notice_content);            //通知栏内容
		// AppManager.context must already be set when the app first goes to the background;
		// tapping opens that context's class with the launcher action and category.
		Intent notificationIntent = new Intent(AppManager.context, AppManager.context.getClass());//点击该通知后要跳转的Activity
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(AppManager.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的事件消息（框架自 API 23 起没有 setLatestEventInfo，标题与内容放在 extras 中）
		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		// Uses the same id that hiddenNotification cancels, so posting every second replaces one
		// notification instead of stacking new ones.
		mNotificationManager.notify(0, notification);//把Notification传递给NotificationManager
	}
	
	/** 取消通知栏 */
	private void hiddenNotification()
	{
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

}
