/*
 * Central set of names plus a lazily created shared instance. The string constants name the
 * database file, its tables and the column and request keys that other classes pass to DBHandler
 * and to server requests; KEY, for instance, carries the user key in Load's template request. The
 * instance methods start other screens from the Context they are given.
 */
package com.syberia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syberia.model.Report;

public class LocationCenter {
	/**
	 * Public and static, so it can be read or replaced directly; getInstance fills it only when it
	 * is null.
	 */
	public static LocationCenter location;

	/**
	 * Database file name.
	 */
	public static final String LOCATION = "location.db";
	/**
	 * Table names. Login clears all of these except the broadcast table when a new account key
	 * arrives, and Load clears the template table before saving fetched templates.
	 */
	public static final String USER_TABLE = "table_common_user";
	public static final String REPORT_TABLE = "table_common_report";
	public static final String NOSEND_TABLE = "table_common_nosend";
	public static final String LOCUS_TABLE = "table_locus";
	public static final String RECORD_TABLE = "table_record";
	public static final String STATE_TABLE = "table_common_state";
	public static final String SYSTEM_TABLE = "table_common_system";
	public static final String BROADCAST_TABLE = "table_broadcast";
	public static final String TEMPLATE_TABLE = "table_common_template";
	
	/**
	 * Column keys; TEXT, CHANGEABLE, ID and INTERVAL are also exposed by Load as its TEM_ template
	 * keys.
	 */
	public static final String ID = "id";
	public static final String UID = "uid";
	public static final String STATE = "state";
	public static final String SENDSTATE = "sendstate";
	public static final String UKEY = "ukey";
	public static final String NAME = "name";
	public static final String PHONE = "phone";
	public static final String PORTRAIT = "portrait";
	public static final String COMID = "comid";
	public static final String COMNAME = "comname";
	public static final String SENDNUM = "sendnum";
	public static final String TOTALNUM = "totalnum";
	public static final String JOURNEYNAME = "journeyname";
	public static final String JOURNEYID = "journeyid";
	public static final String RUID = "ruid";
	public static final String MAPLAT = "maplat";
	public static final String MAPLNG = "maplng";
	public static final String SPEED = "speed";
	public static final String DIRECTION = "direction";
	public static final String ACC = "accuracy";
	public static final String GPSINFO = "gpsinfo";
	public static final String BAIDUADD = "baiduadd";
	public static final String CONSVALUE = "consvalue";
	public static final String CONTENT = "content";
	public static final String DIFFICULTY = "difficulty";
	public static final String MEMO = "memo";
	public static final String TID = "tid";
	public static final String PICNUM = "picnum";
	public static final String CREATENAME = "createname";
	public static final String RECORDSTATUS = "recordstatus";
	public static final String STARTRECORDTIME="startrecordtime";
	public static final String ENDRECORDTIME="endrecordtime";
	public static final String RECORDTYPE = "recordtype";
	public static final String STATUS = "status";
	public static final String BTN = "btn";
	public static final String TEXT = "text";
	public static final String CHANGEABLE = "changeable";
	public static final String INTERVAL = "interval";
	public static final String STARTTIME = "starttime";
	public static final String ENDTIME = "endtime";
	public static final String MAXVIEW = "maxview";
	public static final String PIC1="pic1";
	public static final String PIC2="pic2";
	public static final String PIC3="pic3";
	/**
	 * Request parameter name under which Load sends the user key.
	 */
	public static final String KEY = "key";
	public static final String MSG = "msg";
	public static final String SEND_DATE = "date";
	public static final String SEND_TIME = "time";
	public static final String LAT = "latitude";
	public static final String LNG = "longitude";
	public static final String ADDRESS = "address";
	public static final String MEMBERMOBILE = "membermobile";
	public static final String BROADCASTCONTENT = "broadcastcontent";
	/**
	 * Device detail keys, matching the SystemInfo fields that Load fills on first start.
	 */
	public static final String NETWORKOPERATORNAME = "networkOperatorName";
	public static final String MODEL = "model";
	public static final String DEVICESOFTWAREVERSION = "deviceSoftwareVersion";
	public static final String LOCATIONSOFTWAREVERSION = "locationSoftwareVersion";
	
	/**
	 * Synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized LocationCenter getInstance(){
		if(location == null){
			location = new LocationCenter();
		}
		return location;
	}
	
	/**
	 * Update report
	 * @param context
	 */
	public void updateReport(Context context) {
		Intent i = new Intent(context, ReportUpdate.class);
		context.startActivity(i);
	}
	
	public void redirectWeibo(Context context, long destWeiboId) {
	}
	
	public void commentWeibo(Context context, long destWeiboId) {
	}
	
	public void backToHome(Context context) {
		Intent i = new Intent(context, Tabs.class);
		// With CLEAR_TOP, an existing Tabs in the task is brought forward and the activities above
		// it are closed, instead of a second Tabs being stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	public void goToDetail(Context context, Report report) {
		Intent i = new Intent(context, ReportDetail.class);
		Bundle bundle = new Bundle();
		// The report travels as a Serializable extra under the key report, so the detail screen
		// reads it under that key.
		bundle.putSerializable("report", report);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	public void goToUserInfo(Context context, long userId) {
	}
	
	public void showAttention(Context context, long userId) {
	}
	
	public void showWeibo(Context context, long userId) {
	}
	
	public void showFans(Context context, long userId) {
	}
	
	public void showBlacklist(Context context, long userId){
	}
	
	public void ShowTopic() {
	}
	
	public void showFavorite(Context context) {
	}

}
