/*
 * Lets the user write a short report (at most 50 characters) with up to three watermarked photos
 * and the stored location, then either queues it to a background service or, in feedback mode,
 * sends it directly. init reads quality and location settings, builds the counter overlay, picks a
 * location-accuracy icon and offers to import a saved draft. Photo slots 1–3 each keep a content
 * Uri and a file path, and the visibility of pic1–pic3 records which slots are filled. Activity
 * preferences carry the next free slot and the clicked slot between the picker and viewer results.
 * The "report" shared preferences hold the draft text and its lock marker.
 */
package com.syberia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.syberia.activity.service.SendService;
import com.syberia.async.AsyncDataLoader;
import com.syberia.async.AsyncImageSaver;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.listener.OnAsyncLoadListener;
import com.syberia.model.Report;
import com.syberia.model.Send;
import com.syberia.model.User;
import com.syberia.util.AppManager;
import com.syberia.util.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportUpdate extends MenuActivity {
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_SAVE = 0;
	private static final int DIALOG_CLEAN = 1;
	private static final int DIALOG_PIC = 2;
	private static final int DIALOG_TEMPLATE = 3;
	private static final int DIALOG_IMPORT_DRAFT = 4;
	private static final int DIALOG_REPORTUPDATE =5;
	// 使用的定位方式
	private static final String GPS_METHOD = "BaiDu";
	
	
	private LinearLayout reportLinear;
	private ImageView back;
	private TextView name;
	private Button send;
	private ProgressBar titleProgress;
	private EditText edit;
	private ImageView pic1,pic2,pic3;
	private ImageButton topic, location_on, location_hight, location_middle, pic;
	private GifView location;
	/**
	 * Slot numbers 1–3; both are also written to activity preferences under "currentPic" and
	 * "currentPicClick", and the result handlers read those stored values.
	 */
	private int currentPic, currentPicClick;
	/**
	 * uri1–uri3 belong to photo slots 1–3; imageFilePath is the MediaStore row cameraPic creates
	 * for the camera to write into.
	 */
	private Uri uri1, uri2, uri3, imageFilePath;
	private FrameLayout picSend;
	/**
	 * File paths for slots 1–3, filled by setPic from the MediaStore DATA column and used as the
	 * names of the saved copies.
	 */
	private String image1, image2, image3;
	/**
	 * Report type code: 0 after init or clearing, taken from the template result otherwise, and
	 * 999 in feedback mode, which sends directly and skips the local report table.
	 */
	private long btn = 0;
	private double lat = 0;
	private double lng = 0;
	private String content;
	private DBHandler dbHandler;
	private User user;
	/**
	 * Accuracy message picked in init and shown by locationTip; the location buttons overwrite it
	 * when tapped.
	 */
	private String msg;
	/**
	 * Cleared by updateReport on any send failure; onFinishListener reads it to choose between
	 * closing and re-enabling Send, then sets it back to true.
	 */
	private boolean flag = true;

	/**
	 * quality comes from the "list_quality" setting; width and height bound the decoded photo and
	 * convertQuality is passed with the images to sendReportWithPic.
	 */
	private int quality;
	private int width, height, convertQuality;
	private Handler handler;
	/**
	 * Formats the file's last-modified time for the watermark drawn in waterMark.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd EEE HH:mm:ss");
	// 剩余字数提示
	private TextView tv;
	// 保存文件是否可修改标识
	private String changeable = "";
	private long id;
	
	// 按钮等响应
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		// Routes every button and thumbnail tap in the screen to its handler by view id.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reportUpdate_title_back:
				back();
				break;
			case R.id.reportUpdate_title_send: 
				content = edit.getText().toString();
				// An empty report is refused with a toast and nothing is sent or saved.
				if(content.equals("")){
					Toast.makeText(getApplicationContext(), getText(R.string.null_report)+"", Toast.LENGTH_LONG).show();
					break;
				}
				// Reloads user id 1 so the location check below uses the latest stored
				// coordinates.
				user = dbHandler.getUserById(1);
				// 做判断，如果没有百度地址则弹出提示
				if (("BaiDu".equals(GPS_METHOD) && user.getMapLat() < 0.01 && user
						.getMapLng() < 0.01)
						|| ("Google".equals(GPS_METHOD) && user.getLat() <= 0
								&& user.getLng() <= 0)){
					// With GPS_METHOD fixed to "BaiDu", the dialog opens only when both Baidu
					// coordinates are below 0.01, and asks whether to send without a location.
					showDialog(DIALOG_REPORTUPDATE);
				}else {
					// Feedback mode locks the controls and sends right away through the async
					// loader; normal reports are handed to the background service in
					// saveUpdateReport.
					if(btn == 999){
						sendOnClickAfter();
						new AsyncDataLoader(asyncLocalLoadListener)
						.execute();
					}else{
						// 发送后直接至首页
						try {
							saveUpdateReport();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							send.setEnabled(true);
							Toast.makeText(getApplicationContext(), getText(R.string.no_file)+"", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case R.id.image01:
				showImage(1);
				break;
			case R.id.image02:
				showImage(2);
				break;
			case R.id.image03:
				showImage(3);
				break;
			case R.id.reportUpdate_bottom_topic:
				showTopic();
				break;
			case R.id.reportUpdate_bottom_pic:
				showPic();
				break;
			case R.id.reportUpdate_bottom_location:
				msg = getText(R.string.no_findaddress) + "";
				// Each location icon shows its accuracy text beside itself, using the icon's
				// scroll offsets as the toast position.
				showToast(msg, location.getScrollX(), location.getScrollY());
				break;
			case R.id.reportUpdate_bottom_location_on:
				msg = getText(R.string.low_precision) + "";
				showToast(msg, location_on.getScrollX(),
						location_on.getScrollY());
				break;
			case R.id.reportUpdate_bottom_location_hight:
				msg = getText(R.string.high_precision) + "";
				showToast(msg, location_hight.getScrollX(),
						location_hight.getScrollY());
				break;
			case R.id.reportUpdate_bottom_location_middle:
				msg = getText(R.string.common_precision) + "";
				showToast(msg, location_middle.getScrollX(),
						location_middle.getScrollY());
				break;
			}
		}
	};
	// 增加异步线程
	private OnAsyncLoadListener asyncLocalLoadListener = new OnAsyncLoadListener() {

		// Runs updateReport; it reports its own failures through showMessage and flag, an
		// exception here too, and this method always returns null.
		public Object onStartListener() {
			try {
				updateReport(id);
			} catch (Exception e) {
				e.printStackTrace();
				showMessage(getText(R.string.send_error) + "");
				flag = false;
			}
			return null;
		}

		// Swaps the Send button for the progress bar and stops SendService while this direct send
		// is running.
		public void onPrepareListener() {
			// 显示滚动条
			send.setVisibility(View.GONE);
			titleProgress.setVisibility(View.VISIBLE);
			// 停止后台发送
			Intent intent = new Intent();
			intent.setAction(SendService.ACTION);
			intent.setPackage(getPackageName());
			
			// The same action is started again in onFinishListener, so SendService is back whether
			// the send succeeds or fails.
			stopService(intent);
		}

		// Restarts SendService; then closes the screen after a success, or after a failure brings
		// Send back so the user can retry.
		public void onFinishListener(Object data) {
			// 结束后重新启动后台发送
			Intent intent = new Intent();
			intent.setAction(SendService.ACTION);
			intent.setPackage(getPackageName());
			startService(intent);

			if (flag) {
				finish();
			} else {
				send.setVisibility(View.VISIBLE);
				titleProgress.setVisibility(View.GONE);
				for (View v : new View[] { edit, back, pic, location, location_on, location_hight,
						location_middle, topic, pic1, pic2, pic3 }) {
					v.setEnabled(true);
				}
				flag = true;
			}
		}
	};

	// 无位置时确认发送
	DialogInterface.OnClickListener sendReportListener = new DialogInterface.OnClickListener() {
		
		// Confirmed send without a location: locks the controls, then sends feedback at once or
		// queues the report exactly as a normal send does.
		public void onClick(DialogInterface dialog, int which) {
			sendOnClickAfter();
			if (btn == 999) {
				new AsyncDataLoader(asyncLocalLoadListener).execute();
				return;
			}
			try {
				saveUpdateReport();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				send.setEnabled(true);
				Toast.makeText(getApplicationContext(), getText(R.string.no_file)+"", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	// 导入草稿
	DialogInterface.OnClickListener importDraftListener = new DialogInterface.OnClickListener() { 
		// Loads the draft into the editor; selectDraft also clears the stored draft text.
		public void onClick(DialogInterface dialog, int which) { 
			selectDraft();
		} 
	};
	
	// 删除草稿
	DialogInterface.OnClickListener delDraftListener = new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
			delDraft();
		} 
	};

	// 选择是否保存草稿箱
	DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
		// Back dialog, OK: keeps the current text as the draft, then opens Tabs and closes this
		// screen.
		public void onClick(DialogInterface dialog, int which) {
			saveReport();
			Intent i = new Intent(ReportUpdate.this, Tabs.class);
			startActivity(i);
			finish();
		}
	};

	// 选择放弃保存
	DialogInterface.OnClickListener quitListener  = new DialogInterface.OnClickListener() { 
		// Back dialog, Cancel: clears the stored draft text before leaving, so nothing can be
		// imported next time.
		public void onClick(DialogInterface dialog, int which) { 
			delDraft();
			Intent i = new Intent(ReportUpdate.this, Tabs.class);
			startActivity(i);
			finish();
		} 
	};
	
	// 选择是否清空所有
	DialogInterface.OnClickListener cleanListener = new DialogInterface.OnClickListener() {

		// Clears the text and makes the editor focusable again, undoing the lock a template with
		// changeable "1" puts on it.
		public void onClick(DialogInterface dialog, int which) {
			edit.setText("");
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			// Resetting btn stops the cleared report from keeping the template's type code.
			btn = 0;
		}
	};

	// 选择图片来源
	DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {

		// which is the index of the picked item in R.array.picFrom: 0 goes to the camera, 1 to the
		// gallery.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				cameraPic();
				break;
			case 1:
				localPic();
				break;
			}
		}
	};

	// 选择直接编辑或是选择模板
	DialogInterface.OnClickListener temListener = new DialogInterface.OnClickListener() {

		// Opens the template picker with request code 4; onActivityResult then replaces the
		// current text.
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(ReportUpdate.this, ReportTemplate.class);
			startActivityForResult(intent, 4);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_update);
		MyApplication.getInstance().addActivity(this);//添加本Activity至application中
		init();
	}
	
	/**
	 * Setup order matters: preferences and quality first, then the views, the counter overlay, the
	 * accuracy icon and the watcher, and last the feedback or draft check and the location toast
	 * that reads msg.
	 */
	private void init(){
		handler = new Handler();
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Starts photo filling at slot 1; the camera and gallery results read this value to choose
		// the slot.
		editor.putInt("currentPic", 1);
		editor.commit();
		String list_quality_key = "list_quality";
		// Quality 1 gives 1280×960 at 100, 2 (the default) gives 640×480 at 75, and 3 gives
		// 320×240 at 50.
		quality = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(list_quality_key, "2"));
		switch (quality) {
		case 1:
			width = 1280;
			height = 960;
			convertQuality = 100;
			break;
		case 2:
			width = 640;
			height = 480;
			convertQuality = 75;
			break;
		case 3:
			width = 320;
			height = 240;
			convertQuality = 50;
			break;
		}
		dbHandler = new DBHandler(this);
		user = dbHandler.getUserById(1);
		btn = 0;

		reportLinear = (LinearLayout) findViewById(R.id.reportLinear);
		
		back = (ImageView) findViewById(R.id.reportUpdate_title_back);
		back.setOnClickListener(clickListener);
		name = (TextView) findViewById(R.id.reportUpdate_title_name);
        name.setText(R.string.updateReport);
		send = (Button) findViewById(R.id.reportUpdate_title_send);
		send.setOnClickListener(clickListener);
		titleProgress = (ProgressBar) findViewById(R.id.reportUpdate_title_progress);
		edit = (EditText) findViewById(R.id.reportUpdate_edit);
		picSend = (FrameLayout) findViewById(R.id.flPic);

		pic1 = (ImageView) findViewById(R.id.image01);
		pic1.setOnClickListener(clickListener);
		pic2 = (ImageView) findViewById(R.id.image02);
		pic2.setOnClickListener(clickListener);
		pic3 = (ImageView) findViewById(R.id.image03);
		pic3.setOnClickListener(clickListener);

		topic = (ImageButton) findViewById(R.id.reportUpdate_bottom_topic);
		topic.setOnClickListener(clickListener);
		pic = (ImageButton) findViewById(R.id.reportUpdate_bottom_pic);
		pic.setVisibility(View.VISIBLE);
		pic.setOnClickListener(clickListener);

		location = (GifView) findViewById(R.id.reportUpdate_bottom_location);
		location.setGifImage(R.drawable.ani_location);
		location_on = (ImageButton) findViewById(R.id.reportUpdate_bottom_location_on);
		location_hight = (ImageButton) findViewById(R.id.reportUpdate_bottom_location_hight);
		location_middle = (ImageButton) findViewById(R.id.reportUpdate_bottom_location_middle);

		// 增加字数显示，只能输入50个字
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(250, 150);
		params.gravity = Gravity.CENTER;
		// Counter overlay, added on top of the layout, showing how many of the 50 characters are
		// left, or the no-edit text when changeable is "1".
		tv = new TextView(getApplicationContext());
		// 判断是否可修改
		if ("1".equals(changeable)) {
			tv.setText(getText(R.string.nomark));
		} else {
			tv.setText(getText(R.string.lavewords) + "" + "\n"
					+ (50 - edit.length()) + "/" + 50); // 默认添加50个字数提示
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(30);
		tv.setMaxHeight(50);
		tv.setMaxWidth(50);
		addContentView(tv, params);
		
		// 根据定位精度显示对应图标
		dbHandler = new DBHandler(this);
		user = dbHandler.getUserById(1);
		// Accuracy bands: above 0 up to 50 is high, above 50 up to 300 is medium, above 300 is
		// low, and 0 or less shows the "no address" animation. For example, acc 120 shows the
		// medium icon.
		if (user.getAcc() > 0 && user.getAcc() <= 50) {
			msg = getText(R.string.high_precision) + "";
			location.setVisibility(View.GONE);
			location_on.setVisibility(View.GONE);
			location_hight.setVisibility(View.VISIBLE);
			location_middle.setVisibility(View.GONE);
			location_hight.setOnClickListener(clickListener);

		} else if (user.getAcc() > 50 && user.getAcc() <= 300) {
			msg = getText(R.string.common_precision) + "";
			location.setVisibility(View.GONE);
			location_on.setVisibility(View.GONE);
			location_hight.setVisibility(View.GONE);
			location_middle.setVisibility(View.VISIBLE);
			location_middle.setOnClickListener(clickListener);

		} else if (user.getAcc() > 300) {
			msg = getText(R.string.low_precision) + "";
			location.setVisibility(View.GONE);
			location_on.setVisibility(View.VISIBLE);
			location_hight.setVisibility(View.GONE);
			location_middle.setVisibility(View.GONE);
			location_on.setOnClickListener(clickListener);

		} else {
			msg = " " + getText(R.string.no_findaddress);
			location.setVisibility(View.VISIBLE);
			location_on.setVisibility(View.GONE);
			location_hight.setVisibility(View.GONE);
			location_middle.setVisibility(View.GONE);
			location.setOnClickListener(clickListener);
		}

		edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Holds the text to 50 characters: typing a 51st removes the last one, and the setText
			// call runs the watcher again with 50, which shows 0/50.
			public void afterTextChanged(Editable s) {
				int num = s.toString().length();
				// Only one trailing character is removed per pass, so a longer paste is trimmed by
				// repeated passes of the watcher through setText.
				if (num > 50) {
					s.delete(s.toString().length() - 1, s.toString().length());
					edit.setText(s);
					edit.setSelection(edit.getText().length());
				} else {
					if ("1".equals(changeable)) {
						tv.setText(getText(R.string.nomark) + "");
					} else
						tv.setText(getText(R.string.lavewords) + "" + "\n"
								+ (50 - num) + "/" + 50);
				}

			}

		});
		
		// 处理从反馈进入的情况
		String opinionDefault = null;
		// An "opinionDefault" extra opens the screen as a feedback form and skips the draft
		// prompt.
		Bundle b = this.getIntent().getExtras();
		Log.i("reportupdate", "Bundle:"+b);
		if(b!=null){
			opinionDefault = b.getString("opinionDefault");
			Log.i("reportupdate", "opinionDefault:"+b.getString("opinionDefault"));
		}
		if(opinionDefault!=null){
			edit.setHint(R.string.opinionDefault);
			name.setText(R.string.feedback);
			reportLinear.setVisibility(View.GONE);
			// 999 is the code the send path checks for feedback mode.
			btn = 999;
		}else {
			showReport();
		}
		// Runs last, after the accuracy branch above has set msg.
		locationTip();
	}

	// 检查编辑信息是否保存
	private void back() {
		// Any unsent text leads to the save-as-draft dialog; an empty editor just closes the
		// screen.
		if (!edit.getText().toString().equals("")) {
			showDialog(DIALOG_SAVE);
		} else {
			finish();
		}
	}

	// 更新报告
	private void updateReport(long sid) throws Exception {
		// Sends the report with the stored location, then records it in the local database and
		// saves copies of its photos; any failure sets flag to false and returns before anything
		// is stored. The sid argument is not read.
		List<Bitmap> images = new ArrayList<Bitmap>();
		Send send1 = null;
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		// Both request forms carry the same ten fields taken from user id 1 plus btn and content.
		user = dbHandler.getUserById(1);
		datas.add(new BasicNameValuePair("key", user.getUkey()));
		datas.add(new BasicNameValuePair("btn", String.valueOf(btn)));
		datas.add(new BasicNameValuePair("msg", content));
		datas.add(new BasicNameValuePair("maplat", String.valueOf(user
				.getMapLat())));
		datas.add(new BasicNameValuePair("maplng", String.valueOf(user
				.getMapLng())));
		datas.add(new BasicNameValuePair("lat", String.valueOf(user.getLat())));
		datas.add(new BasicNameValuePair("lng", String.valueOf(user.getLng())));
		datas.add(new BasicNameValuePair("direction", String.valueOf(user.getDirection())));
		datas.add(new BasicNameValuePair("speed", String.valueOf(user.getSpeed())));
		datas.add(new BasicNameValuePair("acc", String.valueOf(user.getAcc())));

		// With no visible thumbnails the report goes as a plain name–value form; otherwise it goes
		// as a map together with the compressed photos.
		if (pic1.getVisibility() == View.GONE && pic2.getVisibility() == View.GONE
				&& pic3.getVisibility() == View.GONE) {
			// A null result counts as a connection failure; a status other than 0 is a server-side
			// error, shown with its cause.
			send1 = LocationClient.getInstance().sendReport(datas);
			if(send1 == null){
				showMessage(getText(R.string.connent_fail)+"");
				flag = false;
				return;
			}
			if (send1.getStatus() != 0) {
				showMessage(getText(R.string.send_error)+"\n" + send1.getCause());
				flag = false;
				return;
			}
			if (999==btn) {
				showMessage(getText(R.string.feedback_sucess)+"");
			} else {
				showMessage(getText(R.string.send_success)+"");
			}
			
		} else {
			// Same fields as the plain form, in a map for the multipart upload.
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", user.getUkey());
			params.put("btn", String.valueOf(btn));
			params.put("msg", content);
			params.put("maplat", String.valueOf(user.getMapLat()));
			params.put("maplng", String.valueOf(user.getMapLng()));
			params.put("lat", String.valueOf(user.getLat()));
			params.put("lng", String.valueOf(user.getLng()));
			params.put("direction", String.valueOf(user.getDirection()));
			params.put("speed", String.valueOf(user.getSpeed()));
			params.put("acc", String.valueOf(user.getAcc()));

			// Photos are compressed at full quality settings in slot order 1, 2, 3, so their order
			// in images matches the order of the paths in pics below.
			if (pic1.getVisibility() == View.VISIBLE) {
				images.add(zipImage(uri1, width, height));
			}
			if (pic2.getVisibility() == View.VISIBLE) {
				images.add(zipImage(uri2, width, height));
			}
			if (pic3.getVisibility() == View.VISIBLE) {
				images.add(zipImage(uri3, width, height));
			}
			
			// convertQuality (100, 75 or 50) goes with the bitmaps to the upload.
			send1 = LocationClient.getInstance().sendReportWithPic(params,
					images, convertQuality);

			if(send1 == null){
				showMessage(getText(R.string.connent_fail)+"");
				flag = false;
				return;
			}
			if (send1.getStatus() != 0) {
				showMessage(getText(R.string.send_error)+"\n：" + send1.getCause());
				flag = false;
				return;
			}
			showMessage(getText(R.string.send_success)+"");
			
		}
		// ------------------------------保存于本地数据库（ReportFrag）-----------------------------
		Report report = new Report();
		// A successful send is stored as a Report with the next id and the current time; feedback
		// (btn 999) is not stored.
		report.setId(dbHandler.getNextReportId());
		report.setKey(user.getUkey());
		Calendar calendar = Calendar.getInstance();
		report.setSendAt(new Date(calendar.getTimeInMillis()));
		report.setBtn(btn);
		report.setConsValue(1);
		// picNum counts the compressed photos, which equals the number of visible slots.
		report.setPicNum(images.size());
		report.setText(content);
		// 按定位方式保存坐标
		if ("BaiDu".equals(GPS_METHOD)) {
			report.setGps(user.getMapLat() + "," + user.getMapLng() + ","
					+ user.getAcc());
		} else {
			report.setGps(user.getLat() + "," + user.getLng() + ","
					+ user.getAcc());
		}
		// Fixed at three entries; unused slots stay null and setPics is called only when there is
		// at least one photo.
		String[] pics = new String[3];
		if (images.size() != 0) {
			if (pic1.getVisibility() == View.VISIBLE) {
				pics[0] = image1;
			}
			if (pic2.getVisibility() == View.VISIBLE) {
				pics[1] = image2;
			}
			if (pic3.getVisibility() == View.VISIBLE) {
				pics[2] = image3;
			}
			report.setPics(pics);
		}
		report.setUid(1);
		// 判断如果是反馈，则不进去草稿箱
		if (report.getBtn() != 999) {
			dbHandler.save(report);
		}
		// -------------------------------------------------------------------
		int j=0;
		// j advances only on filled slots, so the k-th non-null path is paired with the k-th
		// bitmap. For example, slots 1 and 3 filled gives pics[0]→images[0] and pics[2]→images[1].
		for (int i = 0; i < pics.length; i++) {
			if(pics[i]!=null){
				AsyncImageSaver.getInstance().saveImage(new BitmapDrawable(images.get(j)),
						TextUtil.formatName(pics[i]), "location/pre");
				j++;
			}
		}
	}
	
	/**
	 * Posts the toast through the Handler made in init, so it is shown on the thread that created
	 * that Handler.
	 */
	private void showMessage(final String msg){
		handler.post(new Runnable() {
			
			public void run() {
				Toast.makeText(ReportUpdate.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 提示导入未发布的报告
	private void showReport() {
		Log.i("ReportUpdate", "-------导入未发布的报告信息------");
		// The draft lives in the "report" preferences; a non-empty "content" offers the import
		// dialog.
		SharedPreferences sp = getSharedPreferences("report", Context.MODE_PRIVATE);
		content = sp.getString("content", "");
		Log.i("ReportUpdate", "content:"+content);
		if(!content.equals(""))
			showDialog(DIALOG_IMPORT_DRAFT);
	}

	// 显示图片
	private void showImage(int flag) {
		// Records which slot was opened so the viewer's result can clear that slot if the photo is
		// deleted; request code 1.
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Intent intent = new Intent();
		intent.setClass(this, ImageDetail.class);

		switch (flag) {
		case 1:
			currentPicClick = 1;
			intent.setData(uri1);
			break;
		case 2:
			currentPicClick = 2;
			intent.setData(uri2);
			break;
		case 3:
			currentPicClick = 3;
			intent.setData(uri3);
			break;
		}
		editor.putInt("currentPicClick", currentPicClick);
		editor.commit();
		startActivityForResult(intent, 1);
	}

	// 上传图片按钮响应，选择图片来源
	private void showPic() {
		showDialog(DIALOG_PIC);
	}

	// 使用模板编辑信息
	private void showTopic() {
		// With text already typed, asks first before a template replaces it; with an empty editor,
		// opens the template picker at once.
		if (!edit.getText().toString().equals("")) {
			showDialog(DIALOG_TEMPLATE);
		} else {
			Intent intent = new Intent(this, ReportTemplate.class);
			startActivityForResult(intent, 4);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each dialog once per id; ids this switch does not handle go to the superclass.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SAVE:
			dialog = new AlertDialog.Builder(ReportUpdate.this)
					.setTitle(R.string.note).setMessage(R.string.isSave)
					.setPositiveButton(R.string.ok, saveListener)
					.setNegativeButton(R.string.cancel, quitListener)
					.create();
			break;
		case DIALOG_CLEAN:
			dialog = new AlertDialog.Builder(ReportUpdate.this)
					.setTitle(R.string.note).setMessage(R.string.clean)
					.setPositiveButton(R.string.ok, cleanListener)
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case DIALOG_PIC:
			dialog = new AlertDialog.Builder(ReportUpdate.this)
					.setTitle(R.string.setting)
					.setItems(R.array.picFrom, picListener).create();
			break;
		case DIALOG_TEMPLATE:
			dialog = new AlertDialog.Builder(ReportUpdate.this)
					.setTitle(R.string.note).setMessage(R.string.isChange)
					.setPositiveButton(R.string.ok, temListener)
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case DIALOG_IMPORT_DRAFT:
			dialog = new AlertDialog.Builder(ReportUpdate.this)
					.setTitle(R.string.note).setMessage(R.string.isLoad)
					.setPositiveButton(R.string.ok, importDraftListener)
					.setNeutralButton(R.string.delete, delDraftListener)
					.setNegativeButton(R.string.cancel, null)
					.create();
			break;
		case DIALOG_REPORTUPDATE:
			dialog = new AlertDialog.Builder(ReportUpdate.this)
			.setTitle(R.string.note).setMessage(R.string.isSend)
			.setPositiveButton(R.string.ok, sendReportListener)
			.setNegativeButton(R.string.cancel, null)
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// 调用相机取照片
	private void cameraPic() {
		// Inserts an empty MediaStore image row first and passes its Uri as EXTRA_OUTPUT, so the
		// camera writes there and request code 2 reads back from imageFilePath.
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "testing");
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION,
				"this is description");
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
		// 获得存放图片文件的地址
		imageFilePath = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
		startActivityForResult(intent, 2);
	}

	// 调用图库取图片
	private void localPic() {
		Intent intent = new Intent();
		// Gallery pick of any image type; the picked Uri comes back in data on request code 3.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 3);
	}

	// 选择图片后的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("ReportUpdate", "-------------图片选取完成回调函数-----------");
		// Cancelled results change nothing; the superclass call at the end runs in every case.
		if (resultCode == Activity.RESULT_OK) {
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			switch (requestCode) {
			case 1: // 查看图片页面返回的回调函数
				// 判断删除的是哪一张，删除isDelete
				boolean isDelete = data.getExtras().getBoolean("isDelete");
				if (isDelete) {
					// The deleted slot is read from preferences as written by showImage, not from
					// the field.
					currentPicClick = sp.getInt("currentPicClick", 0);

					switch (currentPicClick) {
					case 1:
						uri1 = null;
						pic1.setImageBitmap(null);
						pic1.setVisibility(View.GONE);
						break;
					case 2:
						uri2 = null;
						pic2.setImageBitmap(null);
						pic2.setVisibility(View.GONE);
						break;
					case 3:
						uri3 = null;
						pic3.setImageBitmap(null);
						pic3.setVisibility(View.GONE);
						break;
					}
					picSendVisible();
					// After a delete, the next photo goes into the lowest empty slot. For example,
					// deleting slot 2 while slots 1 and 3 are filled makes slot 2 the next target.
					currentPic = getFirstPicPosition();
					editor.putInt("currentPic", currentPic);
					editor.commit();
				}
				break;
			case 2: // 拍摄图片后回调函数
				// Camera result: fills the slot stored as "currentPic" from the prepared
				// imageFilePath, then stores the next free slot.
				currentPic = sp.getInt("currentPic", 1);
				try {
					setPic(imageFilePath, currentPic);
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), getText(R.string.no_file)+"", Toast.LENGTH_LONG).show();
					return;
				}
				currentPic = getFirstPicPosition();
				editor.putInt("currentPic", currentPic);
				editor.commit();
				break;
			case 3: // 从图库中选取图片后回调函数
				currentPic = sp.getInt("currentPic", 1);
				try {
					setPic(data.getData(), currentPic);
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), getText(R.string.no_file)+"", Toast.LENGTH_LONG).show();
					return;
				}
				currentPic = getFirstPicPosition();
				editor.putInt("currentPic", currentPic);
				editor.commit();
				break;
			case 4:// 获取模板内文本
				Bundle bundle = data.getExtras();
				// Template result: btn takes the template's code and changeable its int as a
				// string; "1" locks the editor against changes.
				btn = bundle.getLong("btn");
				String text = bundle.getString("text");
				// 判断是否可修改
				changeable = String.valueOf(bundle.getInt("changeable"));
				if ("1".equals(changeable)) {
					edit.setFocusable(false);
					edit.setFocusableInTouchMode(false);
					tv.setText(getText(R.string.nomark) + "");

				} else {
					tv.setText(getText(R.string.lavewords) + "" + "\n"
							+ (50 - edit.length()) + "/" + 50);
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
				}

				// The text is replaced after the lock is set; setText and insert both run the
				// watcher, which redraws the counter.
				edit.setText("");
				edit.getEditableText().insert(0, text);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 图片压缩并加上时间水印
	private Bitmap zipImage(Uri uri, int width, int height)
			throws FileNotFoundException {
		// 计算图片的真实路径
		String[] proj = { MediaStore.Images.Media.DATA };
		// Resolves the Uri to a file path through the MediaStore DATA column, so only the file's
		// last-modified time is taken from the path.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// 按我个人理解 这个是获得用户选择的图片的索引值
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		String path = cursor.getString(column_index);

		// The watermark shows the file's last-modified time, not the time of sending.
		File f = new File(path);
		Date date = new Date(f.lastModified());

		// Get the dimensions of the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads outWidth and outHeight; the stream is opened again for the
		// real decode because the first one has been read.
		options.inJustDecodeBounds = true;
		Bitmap mBitmap = BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(uri), null, options);
		// 下面计算图片宽高并读出到图片上去
		options.inJustDecodeBounds = false;
		// Sample size is the larger ceiling ratio, applied only when both sides exceed their
		// bounds. For example, 2592×1944 against 640×480 gives ratios 5 and 5, so the sample size
		// is 5; 1280×400 gives 2 and 1, so there is no sampling.
		int wRatio = (int) Math.ceil(options.outWidth / (float) width);
		int hRatio = (int) Math.ceil(options.outHeight / (float) height);
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				options.inSampleSize = wRatio;
			} else {
				options.inSampleSize = hRatio;
			}
		}
		options.inJustDecodeBounds = false;

		// The decoded bitmap is redrawn with the timestamp; the uri parameter of waterMark is not
		// used there.
		mBitmap = waterMark(date, BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(uri), null, options), uri);
		return mBitmap;
	}

	// 图片绘出时间
	private Bitmap waterMark(Date date, Bitmap src, Uri uri) {
		// Copies the photo into a new ARGB_8888 bitmap of the same size and draws the formatted
		// date over it.
		int w = src.getWidth();
		int h = src.getHeight();
		String mstrTitle = format.format(date);
		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmpTemp);

		Paint p = new Paint();
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.BLUE);
		p.setTypeface(font);
		p.setTextSize(22);
		canvas.drawBitmap(src, 0, 0, p);
		// Bold blue text of size 22 at x 0, with its baseline at y 50, in the top-left corner.
		canvas.drawText(mstrTitle, 0, 50, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}

	// 设置图片在框图上的显示
	private void setPic(Uri uri, int current) throws FileNotFoundException {
		// 计算图片的真实路径
		String[] proj = { MediaStore.Images.Media.DATA };
		// Same path lookup as zipImage; the path is kept per slot for naming the saved copies.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// A provider that gives no file path is answered like a missing file.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		// 按我个人理解 这个是获得用户选择的图片的索引值
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		String path = cursor.getString(column_index);

		// The thumbnail goes through zipImage with a 100×100 bound, so it is watermarked as well.
		Bitmap bitmap = zipImage(uri, 100, 100);

		ImageView img_show = null;
		// The current slot picks the ImageView and stores that slot's Uri and path; showing the
		// view marks the slot as filled for the send code.
		switch (current) {
		case 1:
			img_show = (ImageView) findViewById(R.id.image01);
			uri1 = uri;
			image1 = path;
			break;
		case 2:
			img_show = (ImageView) findViewById(R.id.image02);
			uri2 = uri;
			image2 = path;
			break;
		case 3:
			img_show = (ImageView) findViewById(R.id.image03);
			uri3 = uri;
			image3 = path;
			break;
		}
		// A current outside 1–3 leaves img_show null.
		img_show.setImageBitmap(bitmap);
		img_show.setVisibility(View.VISIBLE);
		picSendVisible();
	}

	// 判断是否要显示图片信息栏
	private void picSendVisible() {
		// The thumbnail strip is shown while at least one slot is visible.
		if (pic1.getVisibility() == View.VISIBLE
				|| pic2.getVisibility() == View.VISIBLE
				|| pic3.getVisibility() == View.VISIBLE) {
			picSend.setVisibility(View.VISIBLE);
		} else {
			picSend.setVisibility(View.GONE);
		}
	}

	// 获取可以添加图片的第一个位置
	private int getFirstPicPosition() {
		// Returns the lowest gone slot; with all three filled it returns 3, so the next photo
		// replaces slot 3.
		return pic1.getVisibility() == View.GONE ? 1
				: (pic2.getVisibility() == View.GONE ? 2 : 3);
	}
	
	// 保存未发布报告
	private void saveReport() {
		// Writes the editor text as the draft; later calls overwrite the previous draft.
		content = edit.getText().toString();
		Log.i("ReportUpdate", "-------------保存未发布的报告-----------");
		Log.i("ReportUpdate", "content:"+content);
		SharedPreferences sp = getSharedPreferences("report", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("content", content);
		// 添加是否可修改的保存
		if (!"".equals(changeable) && changeable != null) {
			editor.putString("changeable", changeable);
		} else {
			editor.putString("changeable", "");
		}
		editor.commit();
	}

	// 选择导入报告
	private void selectDraft() {
		// Restores text and lock state, then clears the stored text so the same draft is not
		// offered again.
		SharedPreferences sp2 = getSharedPreferences("report", Context.MODE_PRIVATE);
		content = sp2.getString("content", "");
		changeable = sp2.getString("changeable", "");
		
		Log.i("ReportUpdate", "----------导入未发布的报告信息----------");
		Log.i("ReportUpdate", "content:"+content);
		
		edit.setText(content);
		// 增加对于模板信息的处理
		if ("1".equals(changeable)) {
			edit.setFocusable(false);
			edit.setFocusableInTouchMode(false);
			tv.setText(getText(R.string.nomark));

		} else {
			tv.setText(getText(R.string.lavewords) + "" + "\n"
					+ (50 - edit.length()) + "/" + 50);
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
		}
		
		// Only "content" is cleared; the stored "changeable" is kept until the next save.
		delDraft();
	}
	
	// 删除草稿
	private void delDraft(){
		// Also copies the current editor text into content before emptying the stored draft text.
		content = edit.getText().toString();
		Log.i("ReportUpdate", "-------------删除未发布的报告-----------");
		SharedPreferences sp = getSharedPreferences("report",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("content", "");

		editor.commit();
	}

	// 捕获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A first press of Back runs back() and returns false; held repeats and other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	void Log(String msg){
		// Logs under the tag "report" with an "update---" prefix.
		android.util.Log.i("report", "update---"+msg);
	}

	// 位置精度提示框
	private void showToast(String msg, int x, int y) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Anchors the toast to the right edge, offset 130 across and 50 up from the given
		// position.
		toast.setGravity(Gravity.RIGHT, x + 130, y - 50);
		toast.show();
	}
	
	// 判断是否需要显示
	private void locationTip(){
		String list_locationTip_key = "list_locationTip";
		int list_locationTip_def = 2;
		// "list_locationTip" is stored as a string and defaults to "2"; the accuracy toast is
		// suppressed only when its value is 1.
		int locationTip = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(list_locationTip_key, String.valueOf(list_locationTip_def)));
		if(locationTip != (list_locationTip_def-1))
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onStop() {
		// Puts this activity into AppManager's static context each time the screen stops.
		AppManager.context = this;
		super.onStop();
	}
	
	// 不可点击
	private void sendOnClickAfter(){
		// Locks every input except the Send button while a report is going out.
		edit.setEnabled(false);
		back.setEnabled(false);
		pic.setEnabled(false);
		location.setEnabled(false);
		location_on.setEnabled(false);
		location_hight.setEnabled(false);
		location_middle.setEnabled(false);
		topic.setEnabled(false);
		pic1.setEnabled(false);
		pic2.setEnabled(false);
		pic3.setEnabled(false);
	}
	
	// 保存报告
	private void saveUpdateReport() throws FileNotFoundException{
		// Disables Send first so a second tap cannot queue the report twice.
		send.setEnabled(false);
		// Compresses each visible slot in order 1, 2, 3, the same way updateReport does.
		List<Bitmap> images = new ArrayList<Bitmap>();
		if (pic1.getVisibility() == View.VISIBLE) {
			images.add(zipImage(uri1, width, height));
		}
		if (pic2.getVisibility() == View.VISIBLE) {
			images.add(zipImage(uri2, width, height));
		}
		if (pic3.getVisibility() == View.VISIBLE) {
			images.add(zipImage(uri3, width, height));
		}
		// ------------------------------保存于本地数据库（ReportFrag）-----------------------------
		Report report = new Report();
		// Unlike updateReport, this builds the Report for later sending and stores nothing in the
		// database here.
		report.setId(dbHandler.getNextReportId());
		report.setKey(user.getUkey());
		Calendar calendar = Calendar.getInstance();
		report.setSendAt(new Date(calendar.getTimeInMillis()));
		report.setBtn(btn);
		report.setConsValue(1);
		report.setPicNum(images.size());
		report.setText(content);
		// 按定位方式保存坐标
		if ("BaiDu".equals(GPS_METHOD)) {
			report.setGps(user.getMapLat() + "," + user.getMapLng() + ","
					+ user.getAcc());
			//百度地址
			report.setAddress(user.getBaiduadd());
		} else {
			report.setGps(user.getLat() + "," + user.getLng() + ","
					+ user.getAcc());
		}
		// 状态为保存未发送
		report.setState(1);
		// State 1 marks the report as saved but not yet sent; the user and the Baidu address go
		// with it to the service.
		report.setUser(user);
		String[] pics = new String[3];
		if (images.size() != 0) {
			if (pic1.getVisibility() == View.VISIBLE) {
				pics[0] = image1;
			}
			if (pic2.getVisibility() == View.VISIBLE) {
				pics[1] = image2;
			}
			if (pic3.getVisibility() == View.VISIBLE) {
				pics[2] = image3;
			}
			report.setPics(pics);
		}
		report.setUid(1);
		// -------------------------------------------------------------------
		int j=0;
		// Pairs filled paths with bitmaps by a separate index, as in updateReport, and saves each
		// copy under "location/pre".
		for (int i = 0; i < pics.length; i++) {
			if(pics[i]!=null){
				AsyncImageSaver.getInstance().saveImage(new BitmapDrawable(images.get(j)),
						TextUtil.formatName(pics[i]), "location/pre");
				j++;
			}
		}
		// 启动后台服务
		Intent intent = new Intent();
		// Hands the serialized Report to the service started by this action; sending happens there
		// after this screen has closed.
		intent.setAction("com.syberia.service.MyIntentService");
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("report", report);
		intent.putExtras(bundle);
		
		startService(intent);
		// 打开主页并退出
		Intent i = new Intent(ReportUpdate.this, Tabs.class);
		// Opens Tabs and closes this screen right after queuing the report, without waiting for
		// the send.
		startActivity(i);
		finish();
		
	}

	/**
	 * lat and lng are read and written only through these accessors; the send code takes
	 * coordinates from user instead.
	 */
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
}
