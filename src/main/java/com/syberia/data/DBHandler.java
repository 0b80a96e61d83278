/*
 * Keeps the app's local SQLite data: system settings, a send-state flag, broadcast text, users,
 * reports, templates, landmarks, a queue of unsent location points, journey records and their
 * track points. Every method builds its own SQLHelper from mContext, opens a readable or writable
 * database, runs its query or writes, then closes cursor, database and helper, so no connection is
 * kept between calls. Reports are read together with their user through getUserById. Times are
 * stored as yyyyMMddHHmmss text, so ordering and range filters on the time column compare as text
 * in time order. Queued points enter through save(Nosend), come out oldest first through
 * selnoSend, and leave one at a time through delete(Nosend). The system, state and broadcast
 * tables need a row inserted first, since their update methods only change existing rows.
 */
package com.syberia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syberia.model.Landmark;
import com.syberia.model.Nosend;
import com.syberia.model.Record;
import com.syberia.model.Report;
import com.syberia.model.SystemInfo;
import com.syberia.model.Template;
import com.syberia.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no open database between calls; its only state is the context and three list fields that
 * the read methods overwrite. Apart from that insert-before-update rule for the settings tables,
 * methods can be called in any order.
 */
public class DBHandler {
	/**
	 * Reassigned to a new list by each getUsers call and returned as is, so a later call doesn't
	 * alter a list already handed out, but the field only points at the latest one.
	 */
	private List<User> dataUsers;
	/**
	 * Shared by getReports, getnosend and getMore; each call replaces it with a fresh list before
	 * filling it.
	 */
	private List<Report> dataReports;
	/**
	 * Replaced by each getTemplates call before it is filled.
	 */
	private List<Template> dataTemplates;
	/**
	 * Every method builds a new SQLHelper from this context.
	 */
	private Context mContext;

	/**
	 * The context is kept for the life of this object and passed to every SQLHelper it creates.
	 */
	public DBHandler(Context mContext) {
		this.mContext = mContext;
	}

	// 查询SystemInfo设置
	public SystemInfo getSysSetting() {
		// Stays null when table_common_system has no row, so callers get null until
		// save(SystemInfo) has run.
		SystemInfo sysInfo = null;
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// No selection or ORDER BY: the query returns every row, though only the first is used.
		Cursor cursor = db.query("table_common_system", null, null, null, null,
				null, null);
		// Only the first row is read; save(SystemInfo) inserts rather than replaces, so rows added
		// by later saves are ignored here.
		if (cursor.moveToNext()) {
			long interval = cursor.getLong(cursor.getColumnIndexOrThrow("interval"));
			int max_view = cursor.getInt(cursor.getColumnIndexOrThrow("maxview"));
			String start_time = cursor.getString(cursor.getColumnIndexOrThrow("starttime"));
			String end_time = cursor.getString(cursor.getColumnIndexOrThrow("endtime"));
			String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			String networkOperatorName = cursor.getString(cursor.getColumnIndexOrThrow("networkOperatorName"));
			String model = cursor.getString(cursor.getColumnIndexOrThrow("model"));
			String deviceSoftwareVersion = cursor.getString(cursor.getColumnIndexOrThrow("deviceSoftwareVersion"));
			String locationSoftwareVersion = cursor.getString(cursor.getColumnIndexOrThrow("locationSoftwareVersion"));
			sysInfo = new SystemInfo();
			sysInfo.setInterval(interval);
			sysInfo.setMaxView(max_view);
			sysInfo.setEndTime(end_time);
			sysInfo.setStartTime(start_time);
			// status is kept as text, because save writes String.valueOf of the int, so it is
			// parsed back; a null or non-numeric value throws NumberFormatException here.
			sysInfo.setStatus(Integer.parseInt(status));
			sysInfo.setNetworkOperatorName(networkOperatorName);
			sysInfo.setModel(model);
			sysInfo.setDeviceSoftwareVersion(deviceSoftwareVersion);
			sysInfo.setLocationSoftwareVersion(locationSoftwareVersion);
		}
		// Each method repeats this order: cursor, then database, then helper. The cursor has to be
		// fully read before the database closes.
		cursor.close();
		db.close();
		sqlHelper.close();
		return sysInfo;
	}

	// 获取系统正在发送的状态
	public String getSendState() {
		// Empty string, not null, when the state table has no row yet, that is before
		// initSendState has run.
		String sendState = "";
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_state", null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			// Holds "yes" after initSendState, or whatever updateState last wrote.
			sendState = cursor.getString(cursor.getColumnIndexOrThrow("sendstate"));
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return sendState;
	}
	
	// 获取广播数据
	public String getBroadcast() {
		// Empty string if table_broadcast has no row.
		String broadcastcontent = "";
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_broadcast", null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			broadcastcontent = cursor.getString(cursor.getColumnIndexOrThrow("broadcastcontent"));
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return broadcastcontent;
	}
	
	// 更新广播数据
	public void updateBroadcast(String broadcastcontent) {
		ContentValues values = new ContentValues();
		values.put("broadcastcontent",broadcastcontent);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		// No selection, so every row is overwritten; on an empty table nothing is stored, because
		// update never inserts.
		db.update("table_broadcast", values, null, null);
		db.close();
		sqlHelper.close();
	}

	// 查询所有Users
	public List<User> getUsers() {
		// Builds identity and counter fields only; the coordinate, heading, speed and address
		// columns that getUserById loads are not read here, so those User fields are left unset.
		dataUsers = new ArrayList<User>();
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_user", null, null, null, null,
				null, null);
		// One User per row, in the table's own order since no ORDER BY is given.
		while (cursor.moveToNext()) {
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			String ukey = cursor.getString(cursor.getColumnIndexOrThrow("ukey"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
			String portrait = cursor.getString(cursor.getColumnIndexOrThrow("portrait"));
			String company_id = cursor.getString(cursor.getColumnIndexOrThrow("comid"));
			String company_name = cursor.getString(cursor.getColumnIndexOrThrow("comname"));
			int send_num = cursor.getInt(cursor.getColumnIndexOrThrow("sendnum"));
			int total_num = cursor.getInt(cursor.getColumnIndexOrThrow("totalnum"));
			User user = new User();
			user.setUid(uid);
			user.setUkey(ukey);
			user.setName(name);
			user.setPhone(phone);
			user.setPortrait(portrait);
			user.setCompanyId(company_id);
			user.setCompanyName(company_name);
			user.setSendNum(send_num);
			user.setTotalNum(total_num);
			dataUsers.add(user);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return dataUsers;
	}

	// 根据Key查询一个User
	public User getUserByKey(String key) {
		// Null when no row has this ukey; if several rows share it, only the first is used.
		User user = null;
		// Passed as a bound argument, so the key is never spliced into the SQL text.
		String sql = "ukey=?";
		String[] selectionArgs = { key };
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_user", null, sql, selectionArgs,
				null, null, null);
		if (cursor.moveToNext()) {
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			String ukey = cursor.getString(cursor.getColumnIndexOrThrow("ukey"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
			String portrait = cursor.getString(cursor.getColumnIndexOrThrow("portrait"));
			String company_id = cursor.getString(cursor.getColumnIndexOrThrow("comid"));
			String company_name = cursor.getString(cursor.getColumnIndexOrThrow("comname"));
			int send_num = cursor.getInt(cursor.getColumnIndexOrThrow("sendnum"));
			int total_num = cursor.getInt(cursor.getColumnIndexOrThrow("totalnum"));
			// Unlike getUsers this also loads the raw and map coordinates, heading, speed and
			// address text, but not accuracy or content, which only getUserById reads.
			double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			double maplat = cursor.getDouble(cursor.getColumnIndexOrThrow("maplat"));
			double maplng = cursor.getDouble(cursor.getColumnIndexOrThrow("maplng"));
			float direction = cursor.getFloat(cursor.getColumnIndexOrThrow("direction"));
			float speed = cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
			String baiduadd=cursor.getString(cursor.getColumnIndexOrThrow("baiduadd"));
			user = new User();
			user.setUid(uid);
			user.setUkey(ukey);
			user.setName(name);
			user.setPhone(phone);
			user.setPortrait(portrait);
			user.setCompanyId(company_id);
			user.setCompanyName(company_name);
			user.setSendNum(send_num);
			user.setTotalNum(total_num);
			user.setLat(lat);
			user.setLng(lng);
			user.setMapLat(maplat);
			user.setMapLng(maplng);
			user.setDirection(direction);
			user.setSpeed(speed);
			user.setBaiduadd(baiduadd);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return user;
	}

	// 根据Id查询一个User
	public User getUserById(long id) {
		// Null when no row has this uid. The report readers call this once per report, and each
		// call opens its own connection.
		User user = null;
		String sql = "uid=?";
		String[] selectionArgs = { String.valueOf(id) };
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_user", null, sql, selectionArgs,
				null, null, null);
		if (cursor.moveToNext()) {
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			String ukey = cursor.getString(cursor.getColumnIndexOrThrow("ukey"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
			String portrait = cursor.getString(cursor.getColumnIndexOrThrow("portrait"));
			String company_id = cursor.getString(cursor.getColumnIndexOrThrow("comid"));
			String company_name = cursor.getString(cursor.getColumnIndexOrThrow("comname"));
			int send_num = cursor.getInt(cursor.getColumnIndexOrThrow("sendnum"));
			int total_num = cursor.getInt(cursor.getColumnIndexOrThrow("totalnum"));
			double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			double maplat = cursor.getDouble(cursor.getColumnIndexOrThrow("maplat"));
			double maplng = cursor.getDouble(cursor.getColumnIndexOrThrow("maplng"));
			// accuracy and content are read only here, not in getUserByKey.
			float acc = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
			float direction = cursor.getFloat(cursor.getColumnIndexOrThrow("direction"));
			float speed = cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
			String cont=cursor.getString(cursor.getColumnIndexOrThrow("content"));
			String baiduadd=cursor.getString(cursor.getColumnIndexOrThrow("baiduadd"));
			user = new User();
			user.setUid(uid);
			user.setUkey(ukey);
			user.setName(name);
			user.setPhone(phone);
			user.setPortrait(portrait);
			user.setCompanyId(company_id);
			user.setCompanyName(company_name);
			user.setSendNum(send_num);
			user.setTotalNum(total_num);
			user.setLat(lat);
			user.setLng(lng);
			user.setMapLat(maplat);
			user.setMapLng(maplng);
			user.setAcc(acc);
			user.setDirection(direction);
			user.setSpeed(speed);
			user.setContent(cont);
			user.setBaiduadd(baiduadd);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return user;
	}

	// 根据Id查询一个Report
	public Report getReportById(long id) throws ParseException {
		// Null when no report has this id; a stored time that doesn't fit yyyyMMddHHmmss makes the
		// parse below throw ParseException.
		Report report = null;
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_report", null, "id=?",new String[] { String.valueOf(id) }, null, null, null);
		// The same pattern save(Report) writes, so the stored 14-digit text parses back to the
		// send time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		if (cursor.moveToNext()) {
			long reportid = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
			String send_at = cursor.getString(cursor.getColumnIndexOrThrow("time"));
			long btn = cursor.getLong(cursor.getColumnIndexOrThrow("btn"));
			int cons_value = cursor.getInt(cursor.getColumnIndexOrThrow("consvalue"));
			int pic_num = cursor.getInt(cursor.getColumnIndexOrThrow("picnum"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			String gps_info = cursor.getString(cursor.getColumnIndexOrThrow("gpsinfo"));
			String address=cursor.getString(cursor.getColumnIndexOrThrow("address"));
			int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
			// Always three slots; picnum chooses how many are filled from pic1 to pic3. Example:
			// picnum 2 gives {pic1, pic2, null}, while 0 or any value above 3 leaves all three
			// null.
			String[] pics = new String[3];
			if (pic_num == 1) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				pics[0] = pic1;
			}
			if (pic_num == 2) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				pics[0] = pic1;
				pics[1] = pic2;
			}
			if (pic_num == 3) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				String pic3 = cursor.getString(cursor.getColumnIndexOrThrow("pic3"));
				pics[0] = pic1;
				pics[1] = pic2;
				pics[2] = pic3;
			}
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("ruid"));
			report = new Report();
			report.setId(reportid);
			report.setKey(key);
			report.setSendAt(dateFormat.parse(send_at));
			report.setBtn(btn);
			report.setConsValue(cons_value);
			report.setPicNum(pic_num);
			report.setText(content);
			report.setGps(gps_info);
			report.setPics(pics);
			report.setUid(uid);
			// The user is looked up by ruid through a second connection opened while this cursor
			// is still open; if no user has that uid, the report's user is null.
			report.setUser(getUserById(uid));
			report.setState(state);
			report.setAddress(address);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return report;
	}

	// 查询所有Reports
	public List<Report> getReports() throws ParseException {
		dataReports = new ArrayList<Report>();
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// Newest first. Because the times are fixed-width 14-digit text with the year first, a
		// later second always sorts as the larger string, so text order equals time order.
		Cursor cursor = db.query("table_common_report", null, null, null, null,
				null, "time desc");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
			String send_at = cursor.getString(cursor.getColumnIndexOrThrow("time"));
			long btn = cursor.getLong(cursor.getColumnIndexOrThrow("btn"));
			int cons_value = cursor.getInt(cursor.getColumnIndexOrThrow("consvalue"));
			int pic_num = cursor.getInt(cursor.getColumnIndexOrThrow("picnum"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			String gps_info = cursor.getString(cursor.getColumnIndexOrThrow("gpsinfo"));
			int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
			// picnum picks the filled slots exactly as in getReportById.
			String[] pics = new String[3];
			if (pic_num == 1) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				pics[0] = pic1;
			}
			if (pic_num == 2) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				pics[0] = pic1;
				pics[1] = pic2;
			}
			if (pic_num == 3) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				String pic3 = cursor.getString(cursor.getColumnIndexOrThrow("pic3"));
				pics[0] = pic1;
				pics[1] = pic2;
				pics[2] = pic3;
			}
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("ruid"));
			String address=cursor.getString(cursor.getColumnIndexOrThrow("address"));
			Report report = new Report();
			report.setId(id);
			report.setKey(key);
			report.setSendAt(dateFormat.parse(send_at));
			report.setBtn(btn);
			report.setConsValue(cons_value);
			report.setPicNum(pic_num);
			report.setText(content);
			report.setGps(gps_info);
			report.setPics(pics);
			report.setUid(uid);
			// One extra query per report, so a list of n reports opens n+1 connections in all.
			report.setUser(getUserById(uid));
			report.setAddress(address);
			report.setState(state);
			dataReports.add(report);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return dataReports;
	}
	
	// 查询所有Reports（与getReports相同）
	public List<Report> getnosend() throws ParseException {
		dataReports = new ArrayList<Report>();
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// Rows come from table_common_report; the queue in table_common_nosend is read by
		// selnoSend and selAutoSend instead.
		Cursor cursor = db.query("table_common_report", null, null, null, null,
				null, "time desc");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
			String send_at = cursor.getString(cursor.getColumnIndexOrThrow("time"));
			long btn = cursor.getLong(cursor.getColumnIndexOrThrow("btn"));
			int cons_value = cursor.getInt(cursor.getColumnIndexOrThrow("consvalue"));
			int pic_num = cursor.getInt(cursor.getColumnIndexOrThrow("picnum"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			String gps_info = cursor.getString(cursor.getColumnIndexOrThrow("gpsinfo"));
			int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
			String[] pics = new String[3];
			if (pic_num == 1) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				pics[0] = pic1;
			}
			if (pic_num == 2) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				pics[0] = pic1;
				pics[1] = pic2;
			}
			if (pic_num == 3) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				String pic3 = cursor.getString(cursor.getColumnIndexOrThrow("pic3"));
				pics[0] = pic1;
				pics[1] = pic2;
				pics[2] = pic3;
			}
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("ruid"));
			String address=cursor.getString(cursor.getColumnIndexOrThrow("address"));
			Report report = new Report();
			report.setId(id);
			report.setKey(key);
			report.setSendAt(dateFormat.parse(send_at));
			report.setBtn(btn);
			report.setConsValue(cons_value);
			report.setPicNum(pic_num);
			report.setText(content);
			report.setGps(gps_info);
			report.setPics(pics);
			report.setUid(uid);
			report.setUser(getUserById(uid));
			report.setAddress(address);
			report.setState(state);
			dataReports.add(report);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return dataReports;
	}

	// 查询所有更多Reports
	public List<Report> getMore(Date sendAt) throws ParseException {
		// Loads one page: pass the send time of the oldest report already shown to get up to ten
		// reports older than it.
		dataReports = new ArrayList<Report>();
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// Turns sendAt into the 14-digit text form used in the time column so that the comparison
		// below works on text.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		// Strictly older than sendAt, newest first, at most ten rows. The test is strict, so rows
		// whose time equals the bound are excluded.
		Cursor cursor = db.query("table_common_report", null, "time<?",
				new String[] { df.format(sendAt) }, null, null, "time desc",
				"10");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
			String send_at = cursor.getString(cursor.getColumnIndexOrThrow("time"));
			long btn = cursor.getLong(cursor.getColumnIndexOrThrow("btn"));
			int cons_value = cursor.getInt(cursor.getColumnIndexOrThrow("consvalue"));
			int pic_num = cursor.getInt(cursor.getColumnIndexOrThrow("picnum"));
			String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
			String gps_info = cursor.getString(cursor.getColumnIndexOrThrow("gpsinfo"));
			String[] pics = new String[3];
			if (pic_num == 1) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				pics[0] = pic1;
			}
			if (pic_num == 2) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				pics[0] = pic1;
				pics[1] = pic2;
			}
			if (pic_num == 3) {
				String pic1 = cursor.getString(cursor.getColumnIndexOrThrow("pic1"));
				String pic2 = cursor.getString(cursor.getColumnIndexOrThrow("pic2"));
				String pic3 = cursor.getString(cursor.getColumnIndexOrThrow("pic3"));
				pics[0] = pic1;
				pics[1] = pic2;
				pics[2] = pic3;
			}
			String address=cursor.getString(cursor.getColumnIndexOrThrow("address"));
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("ruid"));
			int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
			Report report = new Report();
			report.setId(id);
			report.setKey(key);
			report.setSendAt(dateFormat.parse(send_at));
			report.setBtn(btn);
			report.setConsValue(cons_value);
			report.setPicNum(pic_num);
			report.setText(content);
			report.setGps(gps_info);
			report.setPics(pics);
			report.setUid(uid);
			report.setUser(getUserById(uid));
			report.setAddress(address);
			report.setState(state);
			dataReports.add(report);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return dataReports;
	}

	// 获取今日发送的汇报数量
	public int getSentNum() {
		// count(*) without GROUP BY always yields exactly one row, so num is left 0 only when the
		// count really is 0.
		int num = 0;
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// date holds the yyyy-MM-dd text written by save(Report); date('now','localtime') gives
		// the device's current local day in the same form, so this counts reports saved today.
		String sql = "date=date('now','localtime')";
		Cursor cursor = db.query("table_common_report",
				new String[] { "count(*)" }, sql, null, null, null, null);
		if (cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return num;
	}

	// 获取汇报总数量
	public int getTotalNum() {
		// Counts the rows now stored; after delete() has pruned the table, this is the number
		// kept, not every report ever saved.
		int num = 0;
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_report",
				new String[] { "count(*)" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return num;
	}

	// 获取下一份汇报的ID
	public int getNextReportId() {
		// The next id after the largest stored one, so ids stay unique after delete() has pruned
		// the table. The id column is text, so it is compared as a number.
		int num = 0;
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_report",
				new String[] { "max(cast(id as integer))" }, null, null, null, null, null);
		// max() over an empty table is NULL but still comes back as one row.
		if (cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return num + 1;
	}

	// 查询所有Templates
	public List<Template> getTemplates() {
		// No ORDER BY, so rows come back in the table's own order; saveAll inserts them by
		// ascending tid.
		dataTemplates = new ArrayList<Template>();
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("table_common_template", null, null, null,
				null, null, null);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("tid"));
			String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
			int changeable = cursor.getInt(cursor.getColumnIndexOrThrow("changeable"));
			Template template = new Template();
			template.setTid(id);
			template.setText(text);
			template.setChangeable(changeable);
			dataTemplates.add(template);
		}
		cursor.close();
		db.close();
		sqlHelper.close();
		return dataTemplates;
	}

	// 存储SystemInfo
	public void save(SystemInfo sys) {
		// Always inserts; calling it twice leaves two rows, and getSysSetting reads only the
		// first. insertOrThrow throws SQLException if the row breaks a table constraint.
		long interval = sys.getInterval();
		int max_view = sys.getMaxView();
		String start_time = sys.getStartTime();
		String end_time = sys.getEndTime();
		// Stored as text; getSysSetting parses it back with Integer.parseInt.
		String status = String.valueOf(sys.getStatus());
		String networkOperatorName = sys.getNetworkOperatorName();
		String model = sys.getModel();
		String deviceSoftwareVersion = sys.getDeviceSoftwareVersion();
		String locationSoftwareVersion = sys.getLocationSoftwareVersion();
		ContentValues values = new ContentValues();
		values.put("interval", interval);
		values.put("maxview", max_view);
		values.put("starttime", start_time);
		values.put("endtime", end_time);
		values.put("status", status);
		values.put("networkOperatorName", networkOperatorName);
		values.put("model", model);
		values.put("deviceSoftwareVersion", deviceSoftwareVersion);
		values.put("locationSoftwareVersion", locationSoftwareVersion);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_system", null, values);
		db.close();
		sqlHelper.close();
	}
	
	// 初始化系统设置状态
	public void initSendState() {
		// Must run once before updateState has any effect, because updateState only changes
		// existing rows.
		ContentValues values = new ContentValues();
		values.put("sendstate","yes");
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_state", null, values);
		db.close();
		sqlHelper.close();
	}

	// 更新SystemInfo
	public void update(SystemInfo sys) {
		// Writes only the five schedule fields; operator name, model and software versions keep
		// the values that save(SystemInfo) stored.
		long interval = sys.getInterval();
		int max_view = sys.getMaxView();
		String start_time = sys.getStartTime();
		String end_time = sys.getEndTime();
		String status = String.valueOf(sys.getStatus());
		ContentValues values = new ContentValues();
		values.put("interval", interval);
		values.put("maxview", max_view);
		values.put("starttime", start_time);
		values.put("endtime", end_time);
		values.put("status", status);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		// No selection: every row of the system table gets these values.
		db.update("table_common_system", values, null, null);
		db.close();
		sqlHelper.close();
	}
	
	//更新系统设置状态
	public void updateState(String sendstate) {
		ContentValues values = new ContentValues();
		values.put("sendstate",sendstate);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		// Every row of the state table is overwritten; with no row, nothing changes and
		// getSendState keeps returning an empty string.
		db.update("table_common_state", values, null, null);
		db.close();
		sqlHelper.close();
	}

	// 存储User
	public void save(User user) {
		// Inserts a full row, including coordinates, accuracy, content and address; insertOrThrow
		// throws SQLException if the row breaks a table constraint.
		long uid = user.getUid();
		String ukey = user.getUkey();
		String name = user.getName();
		String phone = user.getPhone();
		String portrait = user.getPortrait();
		String comId = user.getCompanyId();
		String comName = user.getCompanyName();
		int sendNum = user.getSendNum();
		int totalNum = user.getTotalNum();
		double lat = user.getLat();
		double lng = user.getLng();
		double maplat = user.getMapLat();
		double maplng = user.getMapLng();
		float acc = user.getAcc();
		float direction = user.getDirection();
		float speed = user.getSpeed();
		String baiduadd=user.getBaiduadd();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("ukey", ukey);
		values.put("name", name);
		values.put("phone", phone);
		values.put("portrait", portrait);
		values.put("comid", comId);
		values.put("comname", comName);
		values.put("sendnum", sendNum);
		values.put("totalnum", totalNum);
		values.put("latitude", lat);
		values.put("longitude", lng);
		values.put("maplat", maplat);
		values.put("maplng", maplng);
		values.put("accuracy", acc);
		values.put("direction", direction);
		values.put("speed", speed);
		values.put("content",user.getContent());
		values.put("baiduadd",baiduadd);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_user", null, values);
		db.close();
		sqlHelper.close();
	}

	// 更新User
	public void update(User user) {
		// Only identity and counter columns change; the location fields written by the coordinate
		// overloads stay as they were.
		long uid = user.getUid();
		String ukey = user.getUkey();
		String name = user.getName();
		String phone = user.getPhone();
		String portrait = user.getPortrait();
		String comId = user.getCompanyId();
		String comName = user.getCompanyName();
		int sendNum = user.getSendNum();
		int totalNum = user.getTotalNum();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("ukey", ukey);
		values.put("name", name);
		values.put("phone", phone);
		values.put("portrait", portrait);
		values.put("comid", comId);
		values.put("comname", comName);
		values.put("sendnum", sendNum);
		values.put("totalnum", totalNum);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		// Matched by uid; uid is also put in values, but with the same value, so the row's key is
		// unchanged.
		db.update("table_common_user", values, "uid=?",
				new String[] { String.valueOf(uid) });
		db.close();
		sqlHelper.close();
	}

	// 更新User
	public void update(double lat,double lng,float direction,float speed,String content) {
		// The update below has no selection, so every user row receives these coordinates,
		// heading, speed and content.
		ContentValues values = new ContentValues();
		values.put("latitude", lat);
		values.put("longitude", lng);
		values.put("content", content);
		values.put("direction", direction);
		values.put("speed", speed);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.update("table_common_user", values, null,null);
		db.close();
		sqlHelper.close();
	}

	/**
	 * Same as the five-argument overload plus accuracy, and it likewise applies to every row of
	 * the user table.
	 */
	public void update(double lat,double lng,float acc,float direction,float speed,String content) {
		ContentValues values = new ContentValues();
		values.put("latitude", lat);
		values.put("longitude", lng);
		values.put("accuracy", acc);
		values.put("content", content);
		values.put("direction", direction);
		values.put("speed", speed);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.update("table_common_user", values, null,null);
		db.close();
		sqlHelper.close();
	}
	/**
	 * Writes maplat and maplng, which getUserByKey and getUserById load as the map coordinates,
	 * not latitude and longitude, plus accuracy, on every user row.
	 */
	public void update(double lat,double lng,float acc) {
		ContentValues values = new ContentValues();
		values.put("maplat", lat);
		values.put("maplng", lng);

		values.put("accuracy", acc);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.update("table_common_user", values, null,null);
		db.close();
		sqlHelper.close();
	}
	/**
	 * Sets baiduadd on every user row; getUserByKey and getUserById read it back.
	 */
	public void updateAdd(String baiduadd) {
		ContentValues values = new ContentValues();
		values.put("baiduadd", baiduadd);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.update("table_common_user", values, null,null);
		db.close();
		sqlHelper.close();
	}
	// 存储Report
	public void save(Report report) {
		// Two formats of the same send time: the 14-digit time column that the reads and sorts
		// use, and a yyyy-MM-dd date column that getSentNum matches against today's date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		long id = report.getId();
		String key = report.getKey();
		String send_at = sdf.format(report.getSendAt());
		long btn = report.getBtn();
		int cons_value = report.getConsValue();
		int pic_num = report.getPicNum();
		String content = report.getText();
		String gps_info = report.getGps();
		String[] pics = report.getPics();
		long uid = report.getUid();
		int state = report.getState();
		String send_date = sdf2.format(report.getSendAt());
		String address=report.getAddress();
		// A null address goes to the overload that leaves the address column out; otherwise save2
		// writes it. The two inserted rows differ only in that column.
		if(report.getAddress()==null){
			save(id, key, send_at, btn, cons_value, pic_num, content, gps_info, pics, uid, send_date,state);
		}else{
			save2(id, key, send_at, btn, cons_value, pic_num, content, gps_info, pics, uid,send_date, address,state);
		}
		
	}
	
	/**
	 * Queues one point in table_common_nosend. delete(Nosend) later finds the row by this time, so
	 * both sides use the same 14-digit pattern.
	 */
	public void save(Nosend nopic){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		String key = nopic.getKey();
		String send_at = sdf.format(nopic.getSendAt());
		double lat = nopic.getLat();
		double lng = nopic.getLng();
		double maplat = nopic.getMapLat();
		double maplng = nopic.getMapLng();
		// direction and speed are widened to double here; selnoSend reads them back with getFloat.
		double direction = nopic.getDirection();
		double speed = nopic.getSpeed();
		float acc = nopic.getAcc();
		String id = nopic.getId();
		String msg = nopic.getMsg();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("time", send_at);
		values.put("latitude", lat);
		values.put("longitude", lng);
		values.put("maplat", maplat);
		values.put("maplng", maplng);
		values.put("direction", direction);
		values.put("speed", speed);
		values.put("accuracy", acc);
		values.put("msg", msg);
		// id is stored as text; selAutoSend skips rows whose id is "0".
		values.put("id", id);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_nosend", null, values);
		db.close();
		sqlHelper.close();
	}
	/**
	 * Writes only the picN columns that picnum covers, and pics must hold at least picnum entries
	 * or the indexing throws ArrayIndexOutOfBoundsException. Example: picnum 2 writes pic1 and
	 * pic2 and leaves pic3 out of the row.
	 */
	private void save(long reportid, String key, String send_at, long btn,
			int cons_value, int pic_num, String content, String gps_info,
			String[] pics, long uid, String send_date,int state) {
		ContentValues values = new ContentValues();
		values.put("id", reportid);
		values.put("key", key);
		values.put("time", send_at);
		values.put("btn", btn);
		values.put("consvalue", cons_value);
		values.put("picnum", pic_num);
		values.put("content", content);
		values.put("gpsinfo", gps_info);
		if (pic_num == 1) {
			values.put("pic1", pics[0]);
		}
		if (pic_num == 2) {
			values.put("pic1", pics[0]);
			values.put("pic2", pics[1]);
		}
		if (pic_num == 3) {
			values.put("pic1", pics[0]);
			values.put("pic2", pics[1]);
			values.put("pic3", pics[2]);
		}
		// ruid links the report to a uid in table_common_user, which the read methods resolve
		// through getUserById.
		values.put("ruid", uid);
		values.put("date", send_date);
		values.put("state", state);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_report", null, values);
		db.close();
		sqlHelper.close();
	}
	
	/**
	 * Builds the same row as the private save, plus the address column.
	 */
	private void save2(long reportid, String key, String send_at, long btn,
			int cons_value, int pic_num, String content, String gps_info,
			String[] pics, long uid,String send_date,String address,int state) {
		ContentValues values = new ContentValues();
		values.put("id", reportid);
		values.put("key", key);
		values.put("time", send_at);
		values.put("btn", btn);
		values.put("consvalue", cons_value);
		values.put("picnum", pic_num);
		values.put("content", content);
		values.put("gpsinfo", gps_info);
		if (pic_num == 1) {
			values.put("pic1", pics[0]);
		}
		if (pic_num == 2) {
			values.put("pic1", pics[0]);
			values.put("pic2", pics[1]);
		}
		if (pic_num == 3) {
			values.put("pic1", pics[0]);
			values.put("pic2", pics[1]);
			values.put("pic3", pics[2]);
		}
		values.put("ruid", uid);
		values.put("date", send_date);
		values.put("address", address);
		values.put("state", state);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_report", null, values);
		db.close();
		sqlHelper.close();
	}

	// 存储Template
	public void save(Template template) {
		// Inserts one template through its own connection; insertOrThrow throws SQLException if
		// the row breaks a table constraint.
		long id = template.getTid();
		String text = template.getText();
		int changeable = template.getChangeable();
		ContentValues values = new ContentValues();
		values.put("tid", id);
		values.put("text", text);
		values.put("changeable", changeable);
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.insertOrThrow("table_common_template", null, values);
		db.close();
		sqlHelper.close();
	}

	// 存储多个Template
	public void saveAll(List<Template> myTemplates) {
		// Sorts the caller's list in place by ascending tid, so the list passed in is reordered.
		// Each template is then inserted with its own connection and no transaction, so a failure
		// partway leaves the earlier ones stored.
		Comparator<Object> com = new ComparatorTemplate();
		Collections.sort(myTemplates, com);
		for (Template template : myTemplates) {
			save(template);
		}
	}

	// 清空表
	public void clearTable(String tableName) {
		// A null where clause removes every row but keeps the table. tableName goes straight into
		// the statement, so it must name one of the tables used in this class.
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.delete(tableName, null, null);
		db.close();
		sqlHelper.close();
	}

	/*
	 * landmarkinfo 
	 */
	// 初始化landmark Table
	public void initLandmarkTable(List<Landmark> landmarkList) {
		// Inserts landmarks that are missing and updates those whose timestamp differs.
		for (Landmark landmark : landmarkList) {
			// select runs once here and again inside check, so each stored landmark costs two
			// reads. Landmarks that are stored but not in the list stay in place.
			if (select(landmark) == null) {
				insert(landmark);
			} else if (!check(landmark)) {
				update(landmark);
			}
		}
	}

	// 检查landmark
	public boolean check(Landmark landmark) {
		// Only timestamps are compared, so a landmark whose other fields changed under the same
		// timestamp counts as current. The passed landmark's timestamp must be non-null, since
		// equals is called on it.
		Landmark tmpLandmark = select(landmark);
		if (null != tmpLandmark && landmark.getTimestamp().equals(tmpLandmark.getTimestamp()))
			return true;
		else
			return false;
	}

	// 返回所有landmark
	public List<Landmark> getList() {
		List<Landmark> retList = new ArrayList<Landmark>();
		SQLHelper landmarkHelper = new SQLHelper(mContext);
		SQLiteDatabase landmarkDatabase = landmarkHelper.getReadableDatabase();
		// Landmark.getAllColumns supplies the projection; any column looked up below with
		// getColumnIndexOrThrow must be in it, or IllegalArgumentException is thrown.
		Cursor cursor = landmarkDatabase.query("table_landmark_info", Landmark.getAllColumns(), null, null, null, null, null);
		while (cursor.moveToNext()) {
			int intColIdx;
			Landmark landmark = new Landmark();
			intColIdx = cursor.getColumnIndexOrThrow("id");
			landmark.setId(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("name");
			landmark.setName(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("gpsinfo");
			String gpsInfo = cursor.getString(intColIdx);
			// gpsinfo is "lat,lng,radius", as insert and update write it. Example:
			// "30.5,114.3,200" gives lat 30.5, lng 114.3 and radius 200; a radius with a decimal
			// point fails Integer.parseInt, and a null gpsinfo fails split.
			String[] strLocInfo = gpsInfo.split(",");
			landmark.setLocLat(Double.parseDouble(strLocInfo[0]));
			landmark.setLocLng(Double.parseDouble(strLocInfo[1]));
			landmark.setRadius(Integer.parseInt(strLocInfo[2]));
			intColIdx = cursor.getColumnIndexOrThrow("timestamp");
			landmark.setTimestamp(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("inoutflag");
			landmark.setInOutFlag(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("inouttime");
			landmark.setInOutTime(cursor.getString(intColIdx));
			// Unlike select, this also loads address, memo and telno.
			landmark.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
			landmark.setMemo(cursor.getString(cursor.getColumnIndexOrThrow("memo")));
			landmark.setTelNo(cursor.getString(cursor.getColumnIndexOrThrow("telno")));
			landmark.setNoticeForwardKind(cursor.getString(cursor.getColumnIndexOrThrow("noticeforwardkind")));
			retList.add(landmark);
		}
		cursor.close();
		landmarkDatabase.close();
		landmarkHelper.close();
		return retList;
	}

	/*
	 * 查找landmark
	 */
	public Landmark select(Landmark landmark) {
		// Null when no landmark has this id. Fills fewer fields than getList: address, memo and
		// telno are not set, and check needs only the timestamp.
		Landmark result = null;
		String condition = "id=?";
		String[] conditionData = { landmark.getId() };
		SQLHelper landmarkHelper = new SQLHelper(mContext);
		SQLiteDatabase landmarkDatabase = landmarkHelper.getReadableDatabase();
		Cursor cursor = landmarkDatabase.query("table_landmark_info", Landmark.getAllColumns(),
				condition, conditionData, null, null, null);
		if (cursor.moveToNext()) {
			int intColIdx;
			result = new Landmark();
			intColIdx = cursor.getColumnIndexOrThrow("id");
			result.setId(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("name");
			result.setName(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("gpsinfo");
			String gpsInfo = cursor.getString(intColIdx);
			String[] strLocInfo = gpsInfo.split(",");
			result.setLocLat(Double.parseDouble(strLocInfo[0]));
			result.setLocLng(Double.parseDouble(strLocInfo[1]));
			result.setRadius(Integer.parseInt(strLocInfo[2]));
			intColIdx = cursor.getColumnIndexOrThrow("timestamp");
			result.setTimestamp(cursor.getString(intColIdx));
			intColIdx = cursor.getColumnIndexOrThrow("inoutflag");
			result.setInOutFlag(cursor.getString(intColIdx));
			// intColIdx is looked up for inouttime before the noticeforwardkind read, which does
			// its own lookup, so the inouttime read below still uses the right column.
			intColIdx = cursor.getColumnIndexOrThrow("inouttime");
			result.setNoticeForwardKind(cursor.getString(cursor.getColumnIndexOrThrow("noticeforwardkind")));
			result.setInOutTime(cursor.getString(intColIdx));
		}
		cursor.close();
		landmarkDatabase.close();
		landmarkHelper.close();
		return result;
	}

	/*
	 * 插入landmark
	 */
	public void insert(Landmark landmark) {
		ContentValues values = new ContentValues();
		values.put("id", landmark.getId());
		values.put("name", landmark.getName());
		// Joined as "lat,lng,radius", the form that getList and select split on commas.
		values.put("gpsinfo",
				landmark.getLocLat() + "," + landmark.getLocLng() + "," + landmark.getRadius());
		values.put("timestamp", landmark.getTimestamp());
		// A newly inserted landmark starts with an empty in/out flag and time. update leaves these
		// two columns alone, so their values survive later updates.
		values.put("inoutflag", "");
		values.put("inouttime", "");
		values.put("address", landmark.getAddress());
		values.put("memo", landmark.getMemo());
		values.put("telno", landmark.getTelNo());
		values.put("noticeforwardkind", landmark.getNoticeForwardKind());
		SQLHelper landmarkHelper = new SQLHelper(mContext);
		SQLiteDatabase landmarkDatabase = landmarkHelper.getWritableDatabase();
		landmarkDatabase.insertOrThrow("table_landmark_info", null, values);
		landmarkDatabase.close();
		landmarkHelper.close();
	}

	/*
	 * 更新landmark
	 */
	public void update(Landmark landmark) {
		String condition = "id=?";
		String[] conditionData = { landmark.getId() };
		ContentValues values = new ContentValues();
		values.put("id", landmark.getId());
		values.put("name", landmark.getName());
		values.put("gpsinfo",
				landmark.getLocLat() + "," + landmark.getLocLng() + "," + landmark.getRadius());
		// ukey is written here from getRegKey, but insert never sets it, and neither getList nor
		// select reads it back.
		values.put("ukey", landmark.getRegKey());
		values.put("timestamp", landmark.getTimestamp());
		values.put("address", landmark.getAddress());
		values.put("memo", landmark.getMemo());
		values.put("telno", landmark.getTelNo());
		values.put("noticeforwardkind", landmark.getNoticeForwardKind());
		SQLHelper landmarkHelper = new SQLHelper(mContext);
		SQLiteDatabase landmarkDatabase = landmarkHelper.getWritableDatabase();
		// Matched by id; if the id is not stored, nothing changes, which is why initLandmarkTable
		// inserts missing landmarks instead.
		landmarkDatabase.update("table_landmark_info", values, condition, conditionData);
		landmarkDatabase.close();
		landmarkHelper.close();
	}

	/*
	 * 删除landmark
	 */
	public void delete(Landmark landmark) {
		String condition = "id=?";
		String[] conditionData = { landmark.getId() };
		SQLHelper landmarkHelper = new SQLHelper(mContext);
		SQLiteDatabase landmarkDatabase = landmarkHelper.getWritableDatabase();
		// Removes every row with this id.
		landmarkDatabase.delete("table_landmark_info", condition, conditionData);
		landmarkDatabase.close();
		landmarkHelper.close();
	}
	public void delete (Nosend n){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		// Deletes one row of that send time, the first in selnoSend's order, so a point queued in
		// the same second stays queued.
		String condition = "rowid=(select min(rowid) from table_common_nosend where time=?)";
		// Formatted with the same pattern that save(Nosend) used, so the text matches the stored
		// time exactly.
		String[] conditionData = { sdf.format(n.getSendAt()) };
		SQLHelper sqlHelper = new SQLHelper(mContext);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.delete("table_common_nosend", condition, conditionData);
		db.close();
		sqlHelper.close();
	}

	void log(String msg) {
		// Logs at info level under a fixed tag, with a DBOperate-- prefix on the message.
		Log.i("weibo","DBOperate--" + msg);
	}

	// 更新Report
		public void update(Report report) {
			// Only the address column changes; the row is matched by report id.
			ContentValues values = new ContentValues();
			values.put("address", report.getAddress());
			SQLHelper sqlHelper = new SQLHelper(mContext);
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			db.update("table_common_report", values, "id=?",	new String[] { String.valueOf(report.getId()) });
			db.close();
			sqlHelper.close();
		}

		// 删除多余数据，保留十条
		public void delete() {
			SQLHelper sqlHelper = new SQLHelper(mContext);
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			// Keeps rows whose time is among the ten newest times. Example: 15 reports with
			// distinct times lose the 5 oldest. Every row that shares a time with one of the kept
			// rows also stays, so more than ten rows can remain when times repeat.
			String sql = "delete from table_common_report where time not in (select  time from table_common_report order by time desc limit 10)";
			db.execSQL(sql);
			db.close();
			sqlHelper.close();
		}

		// 更新Report状态
		public void updateReportState(int state, long id) {
			// Matched by report id, so only that one report changes.
			ContentValues values = new ContentValues();
			values.put("state", state);
			SQLHelper sqlHelper = new SQLHelper(mContext);
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			db.update("table_common_report", values, "id=?",	new String[] { String.valueOf(id) });
			db.close();
			sqlHelper.close();
		}
		
		//未发送查询
		public List<Nosend> selnoSend() throws Exception{
			// Returns every queued point; an empty queue gives an empty list. A time not in the
			// 14-digit pattern makes the parse throw.
			List<Nosend> reports = new ArrayList<Nosend>();
			SQLHelper sqlHelper=new SQLHelper(mContext);
			SQLiteDatabase db=sqlHelper.getReadableDatabase();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);
			// Oldest first, because yyyyMMddHHmmss strings sort in time order; rows of one second in
			// the order they were queued.
			Cursor cursor=db.query("table_common_nosend", null, null, null, null, null, "time, rowid");
			while(cursor.moveToNext()){
				String id =cursor.getString(cursor.getColumnIndexOrThrow("id"));
				String key =cursor.getString(cursor.getColumnIndexOrThrow("key"));
				String time=cursor.getString(cursor.getColumnIndexOrThrow("time"));
				String msg=cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				double lat=cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
				double lng=cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
				double maplat =cursor.getDouble(cursor.getColumnIndexOrThrow("maplat"));
				double maplng =cursor.getDouble(cursor.getColumnIndexOrThrow("maplng"));
				float direction =cursor.getFloat(cursor.getColumnIndexOrThrow("direction"));
				float speed =cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
				float acc =cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
				Nosend report=new Nosend();
				report.setAcc(acc);
				report.setDirection(direction);
				report.setSpeed(speed);
				report.setLat(lat);
				report.setLng(lng);
				report.setMapLat(maplat);
				report.setMapLng(maplng);
				report.setKey(key);
				report.setSendAt(dateFormat.parse(time));
				report.setMsg(msg);
				report.setId(id);
				reports.add(report);
			}
			cursor.close();
			db.close();
			sqlHelper.close();
			return reports;
		}
		public List<Nosend> selAutoSend() throws Exception{
			List<Nosend> reports = new ArrayList<Nosend>();
			SQLHelper sqlHelper=new SQLHelper(mContext);
			SQLiteDatabase db=sqlHelper.getReadableDatabase();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);
			// Ordered by time only, so rows in the same second have no set order among themselves,
			// unlike selnoSend's rowid tiebreak.
			Cursor cursor=db.query("table_common_nosend", null, null, null, null, null, "time");
			while(cursor.moveToNext()){
				String id =cursor.getString(cursor.getColumnIndexOrThrow("id"));
				String key =cursor.getString(cursor.getColumnIndexOrThrow("key"));
				String time=cursor.getString(cursor.getColumnIndexOrThrow("time"));
				String msg=cursor.getString(cursor.getColumnIndexOrThrow("msg"));
				double lat=cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
				double lng=cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
				double maplat =cursor.getDouble(cursor.getColumnIndexOrThrow("maplat"));
				double maplng =cursor.getDouble(cursor.getColumnIndexOrThrow("maplng"));
				float direction =cursor.getFloat(cursor.getColumnIndexOrThrow("direction"));
				float speed =cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
				float acc =cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
				Nosend report=new Nosend();
				report.setAcc(acc);
				report.setDirection(direction);
				report.setSpeed(speed);
				report.setLat(lat);
				report.setLng(lng);
				report.setMapLat(maplat);
				report.setMapLng(maplng);
				report.setKey(key);
				report.setSendAt(dateFormat.parse(time));
				report.setMsg(msg);
				report.setId(id);
				// The Nosend is built before this test, but rows with id "0" are dropped, so the
				// result is the queue without those rows.
				if("0".equals(id)){
					continue;
				}
				reports.add(report);
			}
			cursor.close();
			db.close();
			sqlHelper.close();
			return reports;
		}
		
		// 更新Report状态
				public void updateReportState(int state, Report report) {
					// Matches by send time, not id, so every report saved in that same second gets
					// the new state.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					String time=sdf.format(report.getSendAt());
					ContentValues values = new ContentValues();
					values.put("state", state);
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.update("table_common_report", values, "time=?",
							new String[] { time });
					db.close();
					sqlHelper.close();
				}
				
				// 根据journeyid获取行程记录
				public Record getRecord(long journeyid) {
					// Never returns null: with no row for journeyid, the Record comes back with no
					// fields set, so callers can't test for absence with null.
					Record record= new Record();
					SQLHelper sqlHelper = new SQLHelper(mContext);
					String[] args={String.valueOf(journeyid)};
					// A writable database is opened, though this method only reads.
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					Cursor cursor = db.query("table_record", null,"journeyid=?", args, null,null, null);
					if (cursor.moveToNext()) {
						Long rid=cursor.getLong(cursor.getColumnIndexOrThrow("journeyid"));
						String startrecord=cursor.getString(cursor.getColumnIndexOrThrow("startrecordtime"));
						String endrecord=cursor.getString(cursor.getColumnIndexOrThrow("endrecordtime"));
						String recordname=cursor.getString(cursor.getColumnIndexOrThrow("journeyname"));
						String recordtype=cursor.getString(cursor.getColumnIndexOrThrow("recordtype"));
						String difficulty=cursor.getString(cursor.getColumnIndexOrThrow("difficulty"));
						String remarks=cursor.getString(cursor.getColumnIndexOrThrow("memo"));
						String recordstatus=cursor.getString(cursor.getColumnIndexOrThrow("recordstatus"));
						String membermobile=cursor.getString(cursor.getColumnIndexOrThrow("membermobile"));
						String createname=cursor.getString(cursor.getColumnIndexOrThrow("createname"));
						record.setRid(rid);
						record.setStartrecord(startrecord);
						record.setEndrecord(endrecord);
						record.setRecordname(recordname);
						record.setRecordtype(recordtype);
						record.setDifficulty(difficulty);
						record.setRecordstatus(recordstatus);
						record.setRemarks(remarks);
						record.setMemberMobile(membermobile);
						record.setCreatename(createname);
					}
					cursor.close();
					db.close();
					sqlHelper.close();
					return record;
				}
				// 存储Record（先清空表）
				public void save(Record record) {
					// Empties table_record before inserting, so afterwards it holds only this
					// record, and a journey 999 row stored by saveAuthRecord is removed too. The
					// delete and the insert run without a transaction.
					Long rid = record.getRid();
					String startrecord = record.getStartrecord();
					String endrecord = record.getEndrecord();
					String recordname = record.getRecordname();
					String recordtype = record.getRecordtype();
					String difficulty = record.getDifficulty();
					String remarks = record.getRemarks();
					String recordstatus = record.getRecordstatus();
					String membermobile=record.getMemberMobile();
					String createname=record.getCreatename();
					ContentValues values = new ContentValues();
					values.put("journeyid", rid);
					values.put("startrecordtime", startrecord);
					values.put("endrecordtime", endrecord);
					values.put("journeyname", recordname);
					values.put("recordtype", recordtype);
					values.put("difficulty", difficulty);
					values.put("memo", remarks);
					values.put("recordstatus", recordstatus);
					values.put("membermobile", membermobile);
					values.put("createname", createname);
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.delete("table_record", null, null);
					db.insertOrThrow("table_record", null, values);
					db.close();
					sqlHelper.close();
				}
				/**
				 * Orders Template objects by ascending tid for saveAll; both arguments must be
				 * Template, or the casts throw ClassCastException.
				 */
				public class ComparatorTemplate implements Comparator<Object> {
					@Override
					public int compare(Object arg0, Object arg1) {
						Template t0 = (Template) arg0;
						Template t1 = (Template) arg1;
						if (t0.getTid() > t1.getTid())
							return 1;
						return -1;
					}
				}

				/**
				 * Always targets journeyid 1, whatever journey save(Record) stored; if no row has
				 * that id, nothing changes.
				 */
				public void updateRecordStatus(String string) {
					ContentValues values = new ContentValues();
					values.put("recordstatus", string);
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.update("table_record", values, "journeyid=?",
							new String[] { String.valueOf(1) });
					db.close();
					sqlHelper.close();
				}
				/**
				 * Copies every field except rid onto the row whose journeyid is 1; the record's
				 * own rid is not used to find the row.
				 */
				public void updateRecord(Record record) {
					ContentValues values = new ContentValues();
					values.put("recordstatus", record.getRecordstatus());
					values.put("journeyname", record.getRecordname());
					values.put("startrecordtime", record.getStartrecord());
					values.put("endrecordtime", record.getEndrecord());
					values.put("recordtype", record.getRecordtype());
					values.put("difficulty", record.getDifficulty());
					values.put("memo", record.getRemarks());
					values.put("membermobile", record.getMemberMobile());
					values.put("createname", record.getCreatename());
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.update("table_record", values, "journeyid=?",
							new String[] { String.valueOf(1) });
					db.close();
					sqlHelper.close();
				}
				/**
				 * Appends one track point to table_locus under the Nosend's journeyid, with the
				 * same columns and 14-digit time as save(Nosend).
				 */
				public void saveLocus(Nosend nopic) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
					String key = nopic.getKey();
					String send_at = sdf.format(nopic.getSendAt());
					double lat = nopic.getLat();
					double lng = nopic.getLng();
					double maplat = nopic.getMapLat();
					double maplng = nopic.getMapLng();
					double direction = nopic.getDirection();
					double speed = nopic.getSpeed();
					float acc = nopic.getAcc();
					String id = nopic.getId();
					String msg = nopic.getMsg();
					long journeyid=nopic.getJourneyid();
					ContentValues values = new ContentValues();
					values.put("key", key);
					values.put("time", send_at);
					values.put("latitude", lat);
					values.put("longitude", lng);
					values.put("maplat", maplat);
					values.put("maplng", maplng);
					values.put("direction", direction);
					values.put("speed", speed);
					values.put("accuracy", acc);
					values.put("msg", msg);
					values.put("id", id);
					values.put("journeyid", journeyid);
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.insertOrThrow("table_locus", null, values);
					db.close();
					sqlHelper.close();
				}
				//轨迹查询
				public List<Nosend> selLocus(String journeyid) throws Exception{
					List<Nosend> reports = new ArrayList<Nosend>();
					SQLHelper sqlHelper=new SQLHelper(mContext);
					SQLiteDatabase db=sqlHelper.getReadableDatabase();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
							Locale.CHINA);
					// No ORDER BY, so points come back in the table's own order. journeyid is
					// matched as the given string and is not copied into the returned Nosend
					// objects.
					Cursor cursor=db.query("table_locus", null, "journeyid=?", new String[]{journeyid}, null, null, null);
					while(cursor.moveToNext()){
						String id =cursor.getString(cursor.getColumnIndexOrThrow("id"));
						String key =cursor.getString(cursor.getColumnIndexOrThrow("key"));
						String time=cursor.getString(cursor.getColumnIndexOrThrow("time"));
						String msg=cursor.getString(cursor.getColumnIndexOrThrow("msg"));
						double lat=cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
						double lng=cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
						double maplat =cursor.getDouble(cursor.getColumnIndexOrThrow("maplat"));
						double maplng =cursor.getDouble(cursor.getColumnIndexOrThrow("maplng"));
						float direction =cursor.getFloat(cursor.getColumnIndexOrThrow("direction"));
						float speed =cursor.getFloat(cursor.getColumnIndexOrThrow("speed"));
						float acc =cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
						Nosend report=new Nosend();
						report.setAcc(acc);
						report.setDirection(direction);
						report.setSpeed(speed);
						report.setLat(lat);
						report.setLng(lng);
						report.setMapLat(maplat);
						report.setMapLng(maplng);
						report.setKey(key);
						report.setSendAt(dateFormat.parse(time));
						report.setMsg(msg);
						report.setId(id);
						reports.add(report);
					}
					cursor.close();
					db.close();
					sqlHelper.close();
					return reports;
				}

				/**
				 * Replaces the journey stored under id 999: that row is deleted first, then the
				 * given record is inserted. A null record only deletes, and other journeys are
				 * kept.
				 */
				public void saveAuthRecord(Record record) {
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.delete("table_record", "journeyid=?", new String[]{String.valueOf(999)});
					if(null != record){
					Long rid = record.getRid();
					String startrecord = record.getStartrecord();
					String endrecord = record.getEndrecord();
					String recordname = record.getRecordname();
					String recordtype = record.getRecordtype();
					String difficulty = record.getDifficulty();
					String remarks = record.getRemarks();
					String recordstatus = record.getRecordstatus();
					String membermobile=record.getMemberMobile();
					String createname=record.getCreatename();
					ContentValues values = new ContentValues();
					values.put("journeyid", rid);
					values.put("startrecordtime", startrecord);
					values.put("endrecordtime", endrecord);
					values.put("journeyname", recordname);
					values.put("recordtype", recordtype);
					values.put("difficulty", difficulty);
					values.put("memo", remarks);
					values.put("recordstatus", recordstatus);
					values.put("membermobile", membermobile);
					values.put("createname", createname);
					db.insertOrThrow("table_record", null, values);
					}
					db.close();
					sqlHelper.close();
					
				}

				/**
				 * Deletes the track points of journey 999, then inserts each given point under its
				 * own journeyid. The delete runs before the transaction begins, and the inserts
				 * are committed together once setTransactionSuccessful and endTransaction run
				 * after the loop. An empty list only clears journey 999.
				 */
				public void saveAutoLocus(List<Nosend> autoNosends) {
					SQLHelper sqlHelper = new SQLHelper(mContext);
					SQLiteDatabase db = sqlHelper.getWritableDatabase();
					db.delete("table_locus", "journeyid=?", new String[]{String.valueOf(999)});
					db.beginTransaction();
					for(int i=0;i<autoNosends.size();i++){
					Nosend autoNopic=new Nosend();
					autoNopic=autoNosends.get(i);
					// The 14-digit pattern that saveLocus writes and selLocus reads.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
					String key = autoNopic.getKey();
					String send_at = sdf.format(autoNopic.getSendAt());
					double lat = autoNopic.getLat();
					double lng = autoNopic.getLng();
					double maplat = autoNopic.getMapLat();
					double maplng = autoNopic.getMapLng();
					double direction = autoNopic.getDirection();
					double speed = autoNopic.getSpeed();
					float acc = autoNopic.getAcc();
					String id = autoNopic.getId();
					String msg = autoNopic.getMsg();
					long journeyid=autoNopic.getJourneyid();
					ContentValues values = new ContentValues();
					values.put("key", key);
					values.put("time", send_at);
					values.put("latitude", lat);
					values.put("longitude", lng);
					values.put("maplat", maplat);
					values.put("maplng", maplng);
					values.put("direction", direction);
					values.put("speed", speed);
					values.put("accuracy", acc);
					values.put("msg", msg);
					values.put("id", id);
					values.put("journeyid", journeyid);
					db.insertOrThrow("table_locus", null, values);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					sqlHelper.close();
				}
}
