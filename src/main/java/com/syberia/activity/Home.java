/*
 * Shows the list of sent location reports, first loaded from the local database on a background
 * loader. Two receivers keep the screen current: one rebuilds the list when a send finishes, the
 * other refreshes a status bar from the stored broadcast text. Tapping the last row asks the
 * server for ten older reports on a worker thread. The worker parses them into Report objects,
 * saves them locally and downloads their preview pictures, then asyDownMoreListener reads them
 * back by date and appends them. Tapping a report in state 2 opens a menu to resend it or view it;
 * other reports open their detail.
 */
package com.syberia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.syberia.adapter.ReportItemAdapter;
import com.syberia.async.AsyncDataLoader;
import com.syberia.async.AsyncImageSaver;
import com.syberia.data.DBHandler;
import com.syberia.http.LocationClient;
import com.syberia.listener.OnAsyncLoadListener;
import com.syberia.model.Report;
import com.syberia.model.SystemInfo;
import com.syberia.model.User;
import com.syberia.util.AppVerConstants;
import com.syberia.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends MenuActivity {

	// 最大浏览数
	private int maxView;

	// 图片转换品质
	private int convertQuality;

	protected Handler handler;

	private LinearLayout statusBar;
	private TextView netInfo;
	private Button titleCreateReport;

	private ListView reportList;
	/**
	 * Backing list of the adapter; it is replaced on a full reload and appended to on load-more,
	 * so both paths must run on the UI thread.
	 */
	private List<Report> reports;
	/**
	 * Result of the last load-more query; stays null if that query's parse failed.
	 */
	private List<Report> moreReports;
	private ReportItemAdapter adapter;

	private DBHandler dbHandler;
	private SystemInfo sysInfo;

	private Boolean success = true;// 检测定位是否成功
	private String broadcastContent = ""; // 广播内容

	// 图片质量
	private int quality;

	// 最后时间
	private Date date;

	// 加载更多进度
	private GifView loadReportProgress;
	private TextView more_do;

	// 位置报送对象
	private Report secSend;

	// 列表更新和状态广播的接收器
	private DataReceiver receiver;
	private Receiver receiverBroadcast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		MyApplication.getInstance().addActivity(this);
		dbHandler = new DBHandler(this);

		broadcastContent = dbHandler.getBroadcast();

		getViews();
		setViews();
		setListener();

		// Created on the UI thread before onStart registers the receivers, so Receiver always
		// finds it set.
		handler = new Handler();

		// 最大缺省浏览数
		sysInfo = dbHandler.getSysSetting();
		setMaxView(sysInfo.getMaxView());

		SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The preferences file is private to this activity, and commit writes before returning.
		editor.putInt("currentPic", 1); // 记录当前是第几张照片
		editor.commit();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// 设置图片质量
		quality = Integer.parseInt(prefs.getString("list_quality", "2"));
		switch (quality) {
		case 1:
			setConvertQuality(100);
			break;
		case 2:
			setConvertQuality(75);
			break;
		case 3:
			setConvertQuality(50);
			break;
		}

		new AsyncDataLoader(asyncLocalLoadListener).execute();
	}

	@Override
	protected void onStart() {
		// The receivers are registered once, on the first start, and unregistered in onDestroy,
		// so the list also follows sends finished while another screen is in front.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter("com.as.receiver");
			receiver = new DataReceiver();
			registerReceiver(receiver, filter);

			// 广播
			IntentFilter filterBroadcast = new IntentFilter("com.as.nonetwork");
			receiverBroadcast = new Receiver();
			registerReceiver(receiverBroadcast, filterBroadcast);
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both receivers are registered together, so checking one covers both.
		if (receiver != null) {
			unregisterReceiver(receiver);
			unregisterReceiver(receiverBroadcast);
		}
		super.onDestroy();
	}

	/*
	 * 加载本地数据
	 */
	private OnAsyncLoadListener asyncLocalLoadListener = new OnAsyncLoadListener() {

		@Override
		public Object onStartListener() {

			try {
				// If parsing fails, the list is shown empty.
				reports = new DBHandler(Home.this).getReports();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
				reports = new ArrayList<Report>();
			}
			return null;
		}

		@Override
		public void onPrepareListener() {

		}

		@Override
		public void onFinishListener(Object data) {

			// 列表和每行数据
			adapter = new ReportItemAdapter(Home.this, reports);
			reportList.setAdapter(adapter);

		}
	};

	/*
	 * 加载更多数据
	 */
	private OnAsyncLoadListener asyDownMoreListener = new OnAsyncLoadListener() {
		@Override
		public void onPrepareListener() {

		}

		@Override
		public Object onStartListener() {

			try {
				moreReports = new DBHandler(Home.this).getMore(date);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onFinishListener(Object data) {
			addMoreData();
		}

	};

	/**
	 * 接收获取数据更新的广播
	 * 
	 */
	private class DataReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String cute = intent.getStringExtra("cute");
			if ("true".equals(cute)) {
				try {
					// Only a "cute" extra equal to "true" triggers a reload; a failed parse leaves
					// the previous list and adapter in place.
					reports = new DBHandler(Home.this).getReports();

					adapter = new ReportItemAdapter(Home.this, reports);
					reportList.setAdapter(adapter);
				} catch (java.text.ParseException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 接收状态更改的广播
	 * 
	 */
	private class Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The status bar is hidden when the stored text is empty and shown with that text
			// otherwise.
			handler.post(new Runnable() {
				public void run() {
					broadcastContent = dbHandler.getBroadcast(); // 更新广播内容
					if ("".equals(broadcastContent)) {
						statusBar.setVisibility(View.GONE);
					} else {
						netInfo.setText(broadcastContent); // 显示广播内容
						statusBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	/*
	 * 添加更多数据
	 */
	private void addMoreData() {
		// Waits 500 ms on a worker thread, then appends and updates the adapter on the UI thread.
		new Thread() {

			@Override
			public void run() {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// A null result from a failed query still restores the footer views, so
						// the spinner never stays visible.
						if (moreReports != null) {
							reports.addAll(moreReports);
						}
						adapter.notifyDataSetChanged();
						loadReportProgress.setVisibility(View.GONE);
						more_do.setVisibility(View.VISIBLE);

					}
				});

			}

		}.start();
	}

	/*
	 * 保存加载更多的数据
	 */
	private void saveMore(List<Report> reports) {
		// Saves one report at a time; an empty list writes nothing.
		DBHandler dbHandler = new DBHandler(this);
		for (int i = 0; i < reports.size(); i++) {
			dbHandler.save(reports.get(i));
		}
	}

	/**
	 * 初始化
	 */
	private void getViews() {
		statusBar = (LinearLayout) findViewById(R.id.network);
		netInfo = (TextView) findViewById(R.id.netInfo);
		titleCreateReport = (Button) findViewById(R.id.toUpdateReport);

		reportList = (ListView) findViewById(R.id.home_reportList);
	}

	/**
	 * 设置
	 */
	private void setViews() {
		titleCreateReport.setVisibility(View.VISIBLE);
		if ("".equals(broadcastContent)) {
			statusBar.setVisibility(View.GONE);
		} else {
			netInfo.setText(broadcastContent);
			statusBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		titleCreateReport.setOnClickListener(clickListener);

		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The last row acts as the load-more row; its spinner and label are kept in fields
				// so addMoreData can restore them later.
				if (arg2 == reportList.getCount() - 1) {

					loadReportProgress = (GifView) arg1
							.findViewById(R.id.load_report_progress);
					more_do = (TextView) arg1.findViewById(R.id.more_do);
					loadReportProgress.setVisibility(View.VISIBLE);
					more_do.setVisibility(View.GONE);
					// 加载更多
					String strDate = "";
					dbHandler = new DBHandler(Home.this);
					final User user = dbHandler.getUserById(1L);

					final SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					// With no reports the cut-off is now; otherwise it is the send time of the row
					// above the load-more row, formatted to the millisecond. It is sent as
					// strLastDate and parsed back into date for the later local query.
					if (reports.size() == 0) {

						Calendar cal = Calendar.getInstance();
						Date curDate = new Date(cal.getTimeInMillis());
						strDate = formatter.format(curDate);

					} else {
						strDate = formatter.format(reports.get(arg2 - 1)
								.getSendAt());
					}

					try {
						date = formatter.parse(strDate);
					} catch (java.text.ParseException e1) {

						e1.printStackTrace();
					}

					final Map<String, String> map = new HashMap<String, String>();
					map.put("strCompanyId", user.getCompanyId());// 取企业ID
					map.put("strMemberMobiles", user.getPhone());// 取用户电话
					map.put("strLastDate", strDate);// 传入参数时间
					map.put("record", "10");// 取10条数据

					// The request runs on its own thread, off the UI thread; the list and the
					// messages are updated back on the UI thread.
					new Thread() {
						public void run() {
							String json = LocationClient.getInstance().getMoreReports(
									map);

							if (json != null && !"".equals(json)) {
								List<Report> jsonReports = new ArrayList<Report>();
								// 获取下一个ID
								int k = dbHandler.getNextReportId();
								try {
									// 解析得到json的值
									JSONArray jsonArray = new JSONArray(json);

									// Because the catch is outside the loop, a JSONException keeps
									// the reports parsed before it, and those are still saved.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject mark = jsonArray.getJSONObject(i);

										Report report = new Report();
										Date time = new Date();
										try {
											time = formatter.parse(mark
													.getString("reportTime"));
										} catch (java.text.ParseException e) {
											e.printStackTrace();
										}
										// Each report gets its own member, named by its mobile.
										User member = new User();
										member.setName(mark.getString("memberMobile"));

										report.setId(k + i);
										report.setUser(member);

										report.setAddress("null".equals(mark
												.getString("address")) ? "" : mark
												.getString("address"));

										// 报送图片张数
										int num = 0;

										// Counts the picture paths that aren't empty.
										for (int p = 1; p <= 3; p++) {
											if (mark.getString("imagePath" + p).length() > 0) {
												num++;
											}
										}

										report.setPicNum(num);

										// 添加图片路径
										String s1 = mark.getString("imagePath1");
										String s2 = mark.getString("imagePath2");
										String s3 = mark.getString("imagePath3");

										// Backslashes become forward slashes, so "up\\a.jpg"
										// becomes "up/a.jpg" before it is downloaded and stored.
										s1 = s1.replace("\\", "/");
										s2 = s2.replace("\\", "/");
										s3 = s3.replace("\\", "/");

										if (s1 != null && s1.length() > 0) {
											downPic(s1);
										}
										if (s2 != null && s2.length() > 0) {
											downPic(s2);
										}
										if (s3 != null && s3.length() > 0) {
											downPic(s3);
										}

										report.setPics(new String[] { s1, s2, s3 });
										report.setSendAt(time);
										report.setText(mark.getString("reportText"));
										// With the BaiDu version the map coordinates are kept.
										if ("Google".equals(AppVerConstants.VERSION)) {
											// 获取经纬度
											report.setGps(mark.getString("gpsLat")
													+ ","
													+ mark.getString("gpsLng")

													+ "," + user.getAcc());
										} else {
											// The stored gps string is always "lat,lng,acc", with
											// the accuracy taken from the local user rather than
											// the server.
											report.setGps(mark.getString("mapLat")
													+ "," + mark.getString("mapLng")
													+ "," + user.getAcc());
										}
										report.setUid(1L);
										// Writes the address again, with "null" again mapped to empty.
										report.setAddress("null".equals(mark
												.getString("address")) ? "" : mark
												.getString("address"));
										report.setState(0);

										jsonReports.add(report);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

								// 保存在SqLite
								saveMore(jsonReports);
								runOnUiThread(new Runnable() {
									public void run() {
										new AsyncDataLoader(asyDownMoreListener).execute();
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(Home.this.getApplicationContext(),
												Home.this.getText(R.string.connent_fail),
												Toast.LENGTH_LONG).show();

										// An empty or missing response shows a toast and then
										// leaves through LocationCenter.
										LocationCenter.getInstance().backToHome(Home.this);
									}
								});
							}
						}
					}.start();

				} else {
					// State 2 opens the resend menu; any other state goes straight to the detail
					// view.
					if (reports.get(arg2).getState() == 2) {

						secSend = reports.get(arg2);
						showDialog(1);

					} else {
						LocationCenter.getInstance().goToDetail(Home.this,
								reports.get(arg2));
					}
				}

			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toUpdateReport:
				createReport();
				break;
			}
		}
	};

	/**
	 * 
	 * 触发创建报送
	 */
	private void createReport() {
		// Report creation opens only while success is true.
		if (success) {
			LocationCenter.getInstance().updateReport(this);
		}
	}

	/*
	 * 预览图片下载
	 */
	private void downPic(final String url) {
		// Each picture downloads on its own thread, and only a decoded bitmap is saved under the
		// name formatted from its path.
		Runnable runnable = new Runnable() {
			Bitmap bm = null;

			public void run() {

				// 图片服务器地址
				String imageURL = "http://www.reports.example/";

				InputStream is = null;
				try {
					// The relative path from the server is appended to a fixed upload folder on
					// the image host.
					URL source = new URL(imageURL + "images/upload/" + url);
					HttpURLConnection connection = (HttpURLConnection) source
							.openConnection();
					connection.setDoInput(true);
					is = connection.getInputStream();
				} catch (IOException e) {

					e.printStackTrace();
				}

				bm = BitmapFactory.decodeStream(is);
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (bm != null) {

					// 保存
					AsyncImageSaver.getInstance().saveImage(
							new BitmapDrawable(bm), TextUtil.formatName(url),
							"location/pre");
				}
				Home.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});

			}
		};

		new Thread(runnable).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Menu entries come from R.array.report_item, and their positions match the cases in
			// repListener.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.setting)

			.setItems(R.array.report_item, repListener).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	DialogInterface.OnClickListener repListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The 'which' argument contains the index position
			// of the selected item
			switch (which) {

			// 重新上传
			case 0:

				// The report is marked state 1 before it is handed to the service, so the rebuilt
				// list no longer offers the resend menu for it.
				dbHandler.updateReportState(1, secSend);

				// 发送给Service等待上传
				Intent intent = new Intent();

				// 设定Action
				intent.setAction("com.syberia.service.MyIntentService");
				// Restricting the intent to this package keeps the service start inside the app.
				intent.setPackage(getPackageName());

				// 建立Bundle对象，将参数放在Bundle
				Bundle bundle = new Bundle();
				bundle.putSerializable("report", secSend);

				// 添加Bundle到Intent
				intent.putExtras(bundle);

				// 启动服务
				startService(intent);

				// 更新信息
				try {
					// If parsing fails, the old list is kept and the adapter is still rebuilt from
					// it.
					reports = new DBHandler(Home.this).getReports();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

				adapter = new ReportItemAdapter(Home.this, reports);
				reportList.setAdapter(adapter);

				// The receivers are registered already, so onStart registers nothing again.
				onStart();
				break;

			// 查看报送信息
			case 1:

				LocationCenter.getInstance().goToDetail(Home.this, secSend);

				break;

			}
		}
	};

	public int getMaxView() {
		return maxView;
	}

	public void setMaxView(int maxView) {
		this.maxView = maxView;
	}

	public int getConvertQuality() {
		return convertQuality;
	}

	public void setConvertQuality(int convertQuality) {
		this.convertQuality = convertQuality;
	}

}
