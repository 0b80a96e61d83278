/*
 * Startup screen that prepares local state and then decides where the user goes. onCreate reads
 * the app version, the device details and the stored user, settings and send state, and saves
 * default settings when none are stored. It then opens Guide when no user exists, or starts
 * ProgressThread to fetch the server template with the user's key. That thread reports back
 * through Handler messages whose what code picks a dialog in showDialog. The success path and
 * several dialog buttons go through lastDo, which checks the location providers before starting
 * the background services and opening Tabs.
 */
package com.syberia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syberia.activity.service.AppStatusService;
import com.syberia.activity.service.UpdateService;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.model.SystemInfo;
import com.syberia.model.TemInfo;
import com.syberia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Load extends Activity {
	private User user;
	private SystemInfo sysInfo;
	private DBHandler dbHandler;
	private String sendstate;
	private String versionName;
	private String networkOperatorName;
	private String model;
	private String deviceSoftwareVersion;
	private String locationSoftwareVersion;
	private TextView version;
	/**
	 * Written by ProgressThread on its worker thread and read again on the UI thread when the OK
	 * button of a status-9 dialog saves it.
	 */
	private TemInfo temInfo;
	/**
	 * Created only when a user exists; ProgressThread and lastDo post their dialog requests to it.
	 */
	protected Handler handler;

	public static final String TEMPLATE = "template";
	/**
	 * Aliases of LocationCenter's column names, so both classes refer to the same strings.
	 */
	public static final String TEM_TEXT = LocationCenter.TEXT;
	public static final String TEM_CHANGEABLE = LocationCenter.CHANGEABLE;
	public static final String TEM_ID = LocationCenter.ID;
	public static final String TEM_INTERVAL = LocationCenter.INTERVAL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		MyApplication.getInstance().addActivity(this);
		
		getViews();
		// Fills versionName, which the version string below and the server request in
		// ProgressThread both use, so this must run first.
		setViews();

		dbHandler = new DBHandler(this);
		// Login saves its single account with uid 1, which is the id looked up here; null means no
		// account has been saved yet.
		user = dbHandler.getUserById(1L);
		sysInfo = dbHandler.getSysSetting();
		sendstate = dbHandler.getSendState();
		
		SIMCardInfo siminfo = new SIMCardInfo(this);
		networkOperatorName = siminfo.getProvidersName();
		model = android.os.Build.MODEL;
		deviceSoftwareVersion = android.os.Build.VERSION.RELEASE;
		locationSoftwareVersion = "BaiDu-"+versionName;
		
		// Runs after the device fields are filled, because it copies them into the default
		// settings.
		initData();

		if (user==null) {
			toGuide();
		}
		else {
			// Built here on the UI thread, so messages sent from worker threads are handled on the
			// UI thread, where dialogs can be shown.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					String message = (String) msg.obj;
					Load.this.showDialog(message, msg.what);
					super.handleMessage(msg);
				}
			};

			Thread t = new ProgressThread();
			t.start();
		}
	}
	
	/**
	 * A missing or empty send state is initialised, and any stored one is set to yes; the
	 * broadcast value is cleared on every start.
	 */
	private void initData() {
		if(sendstate == null || "".equals(sendstate)){
			dbHandler.initSendState();
		}else{
			dbHandler.updateState("yes");
		}
		dbHandler.updateBroadcast("");
		// With no settings row, defaults are saved: interval 0, at most 10 views, a window from
		// 0001 to 2359, status 0 and the device details. The row is then read back, so sysInfo
		// holds what was stored.
		if (sysInfo == null) {
			sysInfo = new SystemInfo();
			sysInfo.setInterval(0L);
			sysInfo.setMaxView(10);
			sysInfo.setStartTime("0001");
			sysInfo.setEndTime("2359");
			sysInfo.setStatus(0);
			sysInfo.setNetworkOperatorName(networkOperatorName);
			sysInfo.setModel(model);
			sysInfo.setDeviceSoftwareVersion(deviceSoftwareVersion);
			sysInfo.setLocationSoftwareVersion(locationSoftwareVersion);
			dbHandler.save(sysInfo);
			sysInfo = dbHandler.getSysSetting();
			String ss = sysInfo.getLocationSoftwareVersion();
			System.out.println(ss);
		}
	}

	private void getViews() {
		version = (TextView) findViewById(R.id.txtVersion);
	}

	private void setViews() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps each what code to a dialog: 5 offers location settings and 1 hides the progress views
	 * and offers a download. Every other code shows an OK button: 2 closes, 3 stores the fetched
	 * template and continues, 4 continues without it, 6 goes to login, and other codes such as 0
	 * only dismiss.
	 */
	private void showDialog(String msg, final int oper) {
		if (oper == 5) {
			new AlertDialog.Builder(Load.this).setTitle(getText(R.string.prompt)).setMessage(msg)
			.setPositiveButton(getText(R.string.setting), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Coming back from settings lands in onActivityResult, which starts the
					// services and opens Tabs.
					startActivityForResult(intent, 0);
				}
			}).show();
		}
		else if (oper == 1){
			ProgressBar loadBar = (ProgressBar)findViewById(R.id.load_bar);
			TextView loadTitle = (TextView)findViewById(R.id.load_title);
			loadBar.setVisibility(View.GONE);
			loadTitle.setVisibility(View.GONE);
			new AlertDialog.Builder(Load.this).setTitle(getText(R.string.prompt)).setMessage(msg)
			.setPositiveButton(getText(R.string.download), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					final String url = "https://www.download.example/location/jsp/ClientDownload.jsp?client=android_baidu&ext=apk";
					download(getApplicationContext(), url);
					// The download opens in a browser, so this screen closes right after.
					finish();
				}
			}).show();
		}
		else {
			new AlertDialog.Builder(Load.this).setTitle(getText(R.string.prompt)).setMessage(msg)
			.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					switch (oper) {
					case 2:
						Load.this.finish();
						break;
					case 3:
						Load.this.saveTempInfo(temInfo);
						lastDoInBackground();
						break;
					case 4:
						lastDoInBackground();
						break;
					case 6:
						Load.this.toLogin();
						break;
					}
				}
			}).show();
		}
	}
	
	// lastDo waits before opening the main screen, so from a dialog it runs off the UI thread,
	// as it does after the check-in.
	private void lastDoInBackground() {
		new Thread() {
			public void run() {
				lastDo();
			}
		}.start();
	}

	private void toLogin() {
		Intent i = new Intent(this, Login.class);
		startActivity(i);
		finish();
	}

	private void toGuide() {
		Intent intent = new Intent(Load.this, Guide.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Replaces all stored templates with the fetched list and copies the interval, time window and
	 * status into the settings row. It needs sysInfo to be non-null, which initData ensures.
	 */
	private void saveTempInfo(TemInfo temInfo){
		dbHandler.clearTable(LocationCenter.TEMPLATE_TABLE);
		dbHandler.saveAll(temInfo.getTemplates());
		sysInfo.setInterval(temInfo.getInterval());
		sysInfo.setStartTime(temInfo.getStartTime());
		sysInfo.setEndTime(temInfo.getEndTime());
		sysInfo.setStatus(temInfo.getStatus());
		dbHandler.update(sysInfo);
	}

	/**
	 * Sends the user key and app version to get the template info. It then either saves the result
	 * and calls lastDo on this same thread, or posts a message so the UI decides what follows.
	 */
	private class ProgressThread extends Thread {
		public void run() {
			List<NameValuePair> datas = new ArrayList<NameValuePair>();
			datas.add(new BasicNameValuePair(LocationCenter.KEY, 
					user.getUkey()));
			datas.add(new BasicNameValuePair("version",
					versionName));
			LocationClient locationClient = LocationClient.getInstance();
			temInfo = locationClient.getTemplateInfo(datas);
			if (temInfo != null) {
				if ( temInfo.getStatus() != 0) {
					String str_temp = temInfo.getCause();
					Message message = Message.obtain();
					message.obj = str_temp;
					int sta = temInfo.getStatus();
					// Server status maps to dialog codes: -1 to 6 (login), 1 to 1 (download), 2 to
					// 2 (close), 9 to 3 (save and continue). Any other nonzero status leaves what
					// at 0, which gives a dialog whose button only dismisses.
					switch(sta){
						case -1:
							message.what = 6;
							break;
						case 1:
							message.what = 1;
							break;
						case 2:
							message.what = 2;
							break;
						case 9:
							message.what = 3;
							break;
					}
					handler.sendMessage(message);
					return;
				}
				else{
					saveTempInfo(temInfo);
				}
			}
			else{
				// A null result counts as a failed connection; code 4 lets the user continue
				// without new templates.
				String str_temp = getText(R.string.connent_fail) + "";
				Message message = Message.obtain();
				message.obj = str_temp;
				message.what = 4;
				handler.sendMessage(message);
				return;
			}
			lastDo();
		}
	}
	
	/**
	 * Left empty so the back key never closes this screen; dispatchKeyEvent shows the exit dialog
	 * instead.
	 */
	public void onBackPressed() {
	}
	
	/**
	 * True only when both the GPS and network providers are enabled; if either is off, lastDo
	 * shows the settings prompt.
	 */
	private boolean openGPSSettings() {
		LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		return false;
	}

	/**
	 * Zeros the stored location values through both update overloads. It then starts three
	 * services with one explicit intent, changing only the action between calls: the update
	 * service, the location service and the app-status service.
	 */
	private void startService() {
		dbHandler.update(0d, 0d, 0f);
		dbHandler.update(0d,0d,0f,0f,"");
		Intent intent = new Intent();
		intent.setAction(UpdateService.ACTION);
		intent.setPackage(getPackageName());
		startService(intent);
		intent.setAction("com.syberia.service.LocationService");
		startService(intent);
		intent.setAction(AppStatusService.ACTION);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startService();
		Intent i = new Intent(this, Tabs.class);
		startActivity(i);
		finish();
	}
	
	public void download(Context context, String url) {
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Html.fromHtml turns HTML entities such as &amp; into plain characters before the
			// address is parsed.
			Uri data = Uri.parse(Html.fromHtml(url).toString());
			intent.setData(data);
			intent.setPackage("com.android.browser");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(new ComponentName("com.android.browser",
					"com.android.browser.BrowserActivity"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Without the stock browser, any browser may open the address.
				intent.setPackage(null);
				intent.setComponent(null);
				startActivity(intent);
			}
		}
	}

	/**
	 * A back key-down opens the exit confirmation and is consumed; key-ups and all other keys go
	 * to the normal dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dialog();
			flag = false;
		}
		else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	protected void dialog() {
		new AlertDialog.Builder(this).setTitle(getText(R.string.prompt)).setMessage(getText(R.string.out))
		.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MyApplication.getInstance().exit();
			}
		}).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		}).show();
	}
	
	/**
	 * Called on worker threads (ProgressThread or lastDoInBackground), so the 4-second sleep
	 * delays opening Tabs after the services start without blocking the UI thread.
	 */
	public void lastDo(){
		if (!openGPSSettings()) {
			String str_temp = "" + getText(R.string.open_gps);
			Message message = Message.obtain();
			message.obj = str_temp;
			message.what = 5;
			handler.sendMessage(message);
		}
		else {
			startService();
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(Load.this, Tabs.class);
			startActivity(intent);
			finish();
		}
	}

}
