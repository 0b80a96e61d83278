/*
 * Runs a background refresh that, once started, repeatedly fetches template settings from the
 * server and then restarts SendService. onCreate loads the user with id 1 and the refresh period
 * from preferences. onStart schedules a TimerTask that calls requestTemplates on the Timer thread.
 * requestTemplates posts device and version fields; on a reply with status 0 or 9 it replaces the
 * stored templates and landmarks and updates the system settings row, and on a failed or null
 * reply it writes status -2. Toasts go through a Handler created in onCreate, so they run on the
 * main thread.
 */
package com.syberia.activity.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syberia.activity.LocationCenter;
import com.syberia.activity.R;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.model.Landmark;
import com.syberia.model.SystemInfo;
import com.syberia.model.TemInfo;
import com.syberia.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateService extends Service {
	public static final String ACTION = "com.syberia.service.UpdateService";
//	后台任务
	private TimerTask task;
	private Timer timer;
	/**
	 * Created in onCreate, which runs on the main thread, so posts from the timer thread land
	 * there.
	 */
	private Handler handler;
	private long timeInterval;  
//	是否停止标志
	private boolean isStop = true;
	private SystemInfo sysInfo;
	private User user;
	private String networkOperatorName;
	private String  deviceSoftwareVersion;
	private String  locationSoftwareVersion;
	private String versionName;
	private String model;
	private DBHandler dbHandler;
	@Override
	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();
		handler = new Handler();
		timer = new Timer();
		dbHandler = new DBHandler(this);
		// requestTemplates takes the report key sent to the server and stamped on landmarks from
		// this user row.
		user = dbHandler.getUserById(1L);
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is in minutes and is turned into milliseconds; the default "720" gives
		// 720*60*1000 = 43,200,000 ms, which is twelve hours.
		timeInterval = Integer.parseInt(spf.getString("list_interval", "720"))*60*1000;
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("onStart");
		if(isStop){
			// A Timer throws IllegalStateException when asked to schedule a task it has already
			// scheduled, which the isStop check prevents.
			if (task == null) {  
				task = new TimerTask() {
					public void run() {
						requestTemplates();
						Intent intent = new Intent();
						intent.setAction(SendService.ACTION);
						// Setting the package restricts the intent to this app's own SendService.
						intent.setPackage(getPackageName());
						// Stopping first makes SendService go through a fresh create and start
						// after each refresh, rather than only receiving another start.
						stopService(intent);
						startService(intent);
					}
				};
			}
			// The first run happens at once (delay 0), then repeats every timeInterval
			// milliseconds.
			timer.schedule(task, 0, timeInterval);
			isStop = false;
		}	
	}
	
//	震动
	private void remind() {
		Vibrator vibrator =(Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
		//依次设置震动和暂停的时间，单位毫秒
		long[] pattern={100, 50, 100, 50, 100, 50,100, 100, 50, 100, 50, 100, 50,100, 50, 100, 50, 100, 50,100, 100, 50, 100, 50, 100, 50,100, 100, 50, 100, 50, 100, 50,100};
		// A repeat index of -1 plays the pattern once.
		vibrator.vibrate(pattern, -1);
		handler.post(new Runnable() {
			
			public void run() {
//			执行UI线程的任务
				Toast.makeText(UpdateService.this, "", Toast.LENGTH_LONG).show(); 
				
			}
		});
    }
	
	/**
	 * Runs on the Timer thread. The version comes from the package manager, and the other device
	 * fields come from the stored system settings row.
	 */
	private void requestTemplates() {
		// 向服务器发送的版本号
		PackageManager pm = this.getPackageManager();
		PackageInfo info = null;
		try {
			// If the lookup fails, versionName keeps its value from an earlier run, which is null
			// on the first run.
			info = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sysInfo = dbHandler.getSysSetting();
		networkOperatorName = sysInfo.getNetworkOperatorName();
		model = sysInfo.getModel();
		deviceSoftwareVersion =sysInfo.getDeviceSoftwareVersion();
		locationSoftwareVersion =sysInfo.getLocationSoftwareVersion();
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		datas.add(new BasicNameValuePair("key", user.getUkey()));// 上报的key
		datas.add(new BasicNameValuePair("version", versionName));// 版本号
		datas.add(new BasicNameValuePair("networkOperatorName", networkOperatorName));
		datas.add(new BasicNameValuePair("model",model));
		datas.add(new BasicNameValuePair("deviceSoftwareVersion",deviceSoftwareVersion));
		datas.add(new BasicNameValuePair("locationSoftwareVersion", locationSoftwareVersion));
		// The ten mobileothers fields are always sent empty.
		datas.add(new BasicNameValuePair("mobileothers1", ""));
		datas.add(new BasicNameValuePair("mobileothers2", ""));
		datas.add(new BasicNameValuePair("mobileothers3", ""));
		datas.add(new BasicNameValuePair("mobileothers4", ""));
		datas.add(new BasicNameValuePair("mobileothers5", ""));
		datas.add(new BasicNameValuePair("mobileothers6", ""));
		datas.add(new BasicNameValuePair("mobileothers7", ""));
		datas.add(new BasicNameValuePair("mobileothers8", ""));
		datas.add(new BasicNameValuePair("mobileothers9", ""));
		datas.add(new BasicNameValuePair("mobileothers10", ""));
		TemInfo temInfo = null;
		try {
			// Any exception from the request counts as a connection failure: the toast is shown,
			// status -2 is stored and nothing else is saved.
			temInfo = LocationClient.getInstance().getTemplateInfo(datas);
		} catch (Exception e) {
			showMessage(getText(R.string.connent_fail)+"");
			savenoInfo();
			return;
		}
		if(temInfo!=null){
			// Only statuses 0 and 9 save data; any other status leaves the database unchanged and
			// shows nothing.
			if (temInfo.getStatus() == 0) {
				saveTempInfo(temInfo);
				showMessage(getText(R.string.synchronous_success)+"" );
			}
			// Status 9 also saves the data, but it shows the cause sent by the server instead of
			// the success text.
			if (temInfo.getStatus() == 9) {
				saveTempInfo(temInfo);
				showMessage(temInfo.getCause());
			}
		}else{
			// Reached when the request returned null; a request that threw has returned above.
			showMessage(getText(R.string.connent_fail)+"");
			savenoInfo();
		}
		
	}

	/**
	 * Re-reads the settings row so that only its status changes and the other stored values are
	 * kept.
	 */
	private void savenoInfo() {
		sysInfo = dbHandler.getSysSetting();
		sysInfo.setStatus(-2);
		dbHandler.update(sysInfo);
	}
//保存模版信息
	private void saveTempInfo(TemInfo temInfo) {
		// 清除模板数据
		dbHandler.clearTable(LocationCenter.TEMPLATE_TABLE);
		// The table is cleared first, so it holds only the templates from the latest reply.
		dbHandler.saveAll(temInfo.getTemplates());
		// 更新模板时间系统信息
		sysInfo = dbHandler.getSysSetting();
		// The settings row is fetched fresh, and the template times, interval and status are
		// copied onto it before it is written back.
		sysInfo.setStartTime(temInfo.getStartTime());
		sysInfo.setEndTime(temInfo.getEndTime());
		sysInfo.setInterval(temInfo.getInterval());
		sysInfo.setStatus(temInfo.getStatus());
		dbHandler.update(sysInfo);


		
		// 更新地标
		dbHandler.clearTable(Landmark.LANDMARK_TABLENAME);
//		通过此方法保存landmaker
		for (Landmark lm : temInfo.getLandmarks()) {
			// Each landmark is stamped with the current user's key before it is inserted into the
			// freshly cleared table.
			lm.setRegKey(user.getUkey());
			dbHandler.insert(lm);
		}
		
	}
	/**
	 * The toast is posted to the main-thread handler because this method is called from the Timer
	 * thread.
	 */
	private void showMessage(final String msg) {
		handler.post(new Runnable() {
			
			public void run() {
//			执行UI线程的任务
				Toast.makeText(UpdateService.this, msg, Toast.LENGTH_LONG).show(); 	
			}
		});
	}
	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
		task = null;
		// A cancelled Timer cannot schedule again.
		timer.cancel();
		System.out.println("onDestory");
	}

}
