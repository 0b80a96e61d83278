/*
 * Shows the map screen: the user's own position with an accuracy circle, stored reports and saved
 * landmarks as tappable markers, and an address bubble for a long-pressed point. `onCreate` builds
 * one shared pop-up view and hands it to three `MyItemizedOverlay` layers, then starts location
 * updates whose callback `onCurrentLocation` moves the own-position marker. When opened with a
 * `report` extra, only that report is shown and the camera jumps to it; otherwise all reports and
 * landmarks are loaded, and landmarks are reloaded on every resume. Long-press and geocoding
 * results come back as `Message`s to `mHandler`, which updates the bubble text on the main thread.
 */
package com.syberia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.syberia.activity.service.AppStatusService;
import com.syberia.activity.service.SendService;
import com.syberia.activity.service.UpdateService;
import com.syberia.data.DBHandler;
import com.syberia.map.LedLocationManager;
import com.syberia.map.LongPressOverlay;
import com.syberia.map.MyItemizedOverlay;
import com.syberia.model.GpsBubble;
import com.syberia.model.Landmark;
import com.syberia.model.Report;
import com.syberia.model.SystemInfo;
import com.syberia.util.AppManager;
import com.syberia.util.CommonHelper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements `LocationCallBack` so the location manager can push fixes into `onCurrentLocation`.
 */
public class Map extends MapActivity implements
		LedLocationManager.LocationCallBack {

	private final String TAG = "MapActivity";

	/**
	 * Every map object is stored in microdegrees: a latitude of 30.5 becomes `GeoPoint` latitudeE6
	 * 30500000 through the `* 1E6` casts used throughout.
	 */
	private MapView mapView;
	private EditText edit;
	private ImageView loction_Btn;
	private MyItemizedOverlay myLocationOverlay, myReportOverlay, myLandmarkOverlay;
	private MyLocationOverlay myPosition;
	private List<Overlay> mapOverlays;
	private Drawable myLocationDrawable;
	private Drawable myBubbleDrawable;
	private Drawable landmarkDrawable;
	private LedLocationManager location;
	private View popView;
	private OverlayItem overlayitem = null;
	private MapController controller;
	/**
	 * Shared by the landmark and report loaders, the long-press path and the geocode result, so
	 * its value is whichever of them wrote last; the long-press handler reads it when its message
	 * arrives.
	 */
	public GeoPoint locPoint;
	/**
	 * `what` codes for `mHandler`; `LongPressOverlay` receives the same handler and can raise
	 * `MSG_VIEW_LONGPRESS`.
	 */
	public final int MSG_VIEW_LONGPRESS = 10001; // 长按确定目标标识
	public final int MSG_VIEW_ADDRESSNAME = 10002; // 长按获取目标地址名
	public final int MSG_VIEW_ADDRESSNAME_FAIL = 10004; // 长按获取目标地址名失败
	public final int MSG_VIEW_LOCATIONLATLNG = 10003; // 地点解析
	public final int MSG_VIEW_LOCATIONLATLNG_FAIL = 10005; // 地点解析失败
	/**
	 * Zoom used both when jumping to a passed-in report and when centring on the user's own fix.
	 */
	public int zoom = 20;

	protected String opinionDefault;
	private Report mReport;
	private List<Report> reports;
	private List<GpsBubble> bubbles;
	private List<Landmark> landmarks;
	private SystemInfo sysInfo;
	private int maxView;
	/**
	 * Set to true by `initReportView` once at least one report has been turned into a bubble.
	 */
	private boolean flag;
	private DBHandler dbHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		MyApplication.getInstance().addActivity(this);

		loction_Btn = (ImageView) findViewById(R.id.loction);
		loction_Btn.setOnClickListener(clickListener);

		myLocationDrawable = getResources().getDrawable(R.drawable.point_where);
		myBubbleDrawable = getResources().getDrawable(R.drawable.poi_1);
		landmarkDrawable = getResources().getDrawable(R.drawable.poi_2);

		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);

		// 初始化气泡
		initPopView();

		controller = mapView.getController();
		myLocationOverlay = new MyItemizedOverlay(myLocationDrawable, this,
				mapView, popView, controller);
		myReportOverlay = new MyItemizedOverlay(myBubbleDrawable, this,
				mapView, popView, controller);
		myLandmarkOverlay = new MyItemizedOverlay(landmarkDrawable, this,
				mapView, popView, controller);
		mapOverlays = mapView.getOverlays();

		// Added first, so it lies beneath every marker layer added after it.
		LongPressOverlay longpressOverlay = new LongPressOverlay(this, mapView,
				mHandler, controller);
		// 添加长按监听
		mapOverlays.add(longpressOverlay);

		// 初始化坐标为城市坐标
		GeoPoint cityLocPoint = new GeoPoint(28708330, 104354170);

		// The initial camera view is only applied while the global flag asks for the current
		// location; a report opened from a detail page clears the flag just below.
		if (AppManager.showCurrentLocFlg) {
			controller.animateTo(cityLocPoint);
			controller.setZoom(3);
		}

		// 初始化定位
		LedLocationManager.init(getApplicationContext(), this);
		location = LedLocationManager.getInstance();
		location.registerLocationManager();

		// 地图从详细页进入------->直接跳转到详细页蓝点
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mReport = (Report) bundle.getSerializable("report");
			if (mReport != null) {
				AppManager.showCurrentLocFlg = false; // 进入不显示当前自己位置，直接跳转

				// Report GPS is stored as "lat,lng": for example "30.5,104.1" gives the point
				// (30500000, 104100000).
				String[] tmp = mReport.getGps().split(",");
				double lat = Double.parseDouble(tmp[0]);
				double lng = Double.parseDouble(tmp[1]);

				GeoPoint reportPoint = new GeoPoint((int) (lat * 1E6),
						(int) (lng * 1E6));
				
				controller.setZoom(zoom);
				controller.animateTo(reportPoint);
			}
		}
		// 添加被指报点
		initReportView();
		
		// 添加landmark
		if (mReport == null) {
			if(location.getMyLocation() == null){
				Toast toast = Toast.makeText(this, R.string.location_load, Toast.LENGTH_SHORT);
				toast.show();
			}
		
			initLandmarkView();
		}
		
		//根据MyLocationOverlay.draw中的接口计算合适的精度范围
		List<Overlay> overlays = mapView.getOverlays();
		overlays.remove(myPosition);
		myPosition = new MyLocationOverlay(myLocationDrawable);
		overlays.add(myPosition);
		
	}

	/**
	 * Inflates the shared bubble once, attaches it to the map anchored at its bottom centre, and
	 * keeps it hidden until an item or long press shows it.
	 */
	private void initPopView() {
		if (popView == null) {
			popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
			mapView.addView(popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
					MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads all landmarks from `DBHandler`, first removing any `LandmarkOverlay` layers and the
	 * earlier `myLandmarkOverlay` with its items from the map, and puts each landmark as an item
	 * into `myLandmarkOverlay`. The layer is added to the map only if it holds items.
	 */
	private void initLandmarkView() {
		landmarks = new DBHandler(this).getList();
		Log.d(TAG, "********************initLandmarkView:" + landmarks.size());
		Object[] objOverlays = mapOverlays.toArray();
		for (Object objOverlay : objOverlays) {
			if (objOverlay instanceof LandmarkOverlay) {
				mapOverlays.remove(objOverlay);
			}
		}
		mapOverlays.remove(myLandmarkOverlay);
		while (myLandmarkOverlay.size() > 0) {
			myLandmarkOverlay.removeOverlay(0);
		}

		// 循环设置每个landmark的地址图层
		for (Landmark landmark : landmarks) {
			locPoint = new GeoPoint((int) (landmark.getLocLat() * 1E6),
					(int) (landmark.getLocLng() * 1E6));
			// Snippet is name, tel, address and memo, the form OverItemT reads; an empty field
			// becomes "--", so name "A", tel "123", address "" and memo "m" give "A;123;--;m".
			String snippet = "";
			snippet += "".equals(landmark.getName()) ? "--;" : landmark
					.getName() + ";";
			snippet += "".equals(landmark.getTelNo()) ? "--;" : landmark
					.getTelNo() + ";";
			snippet += "".equals(landmark.getAddress()) ? "--;" : landmark
					.getAddress() + ";";
			snippet += "".equals(landmark.getMemo()) ? "--" : landmark.getMemo();

			overlayitem = new OverlayItem(locPoint, landmark.getName(), snippet);

			myLandmarkOverlay.addOverlay(overlayitem);
		}

		if (myLandmarkOverlay.size() != 0)
			mapOverlays.add(myLandmarkOverlay);

		popView.setVisibility(View.GONE);
		mapView.invalidate();
	}

	/**
	 * Loads system settings and stored reports from `DBHandler`, turns each report into a
	 * `GpsBubble`, then into an overlay item whose snippet is "id,text". When a report was passed
	 * in, the list is cut down to that one report.
	 */
	private void initReportView() {
		// 初始化数据库
		dbHandler = new DBHandler(this);
		sysInfo = dbHandler.getSysSetting();
		setMaxView(sysInfo.getMaxView());

		// A `ParseException` from the database leaves no reports to show.
		try {
			reports = dbHandler.getReports();
		} catch (ParseException e) {
			e.printStackTrace();
			reports = new ArrayList<Report>();
		}
		
		//从详细页进入时，只显示被指报点
		if(mReport != null && reports != null) {
			reports.clear();
			reports.add(mReport);
		}

		// 把每个报点转换成气泡对象
		bubbles = new ArrayList<GpsBubble>();
		for (Report report : reports) {
			this.setFlag(true);
			String[] tmp = report.getGps().split(",");
			double lat = Double.parseDouble(tmp[0]);
			double lng = Double.parseDouble(tmp[1]);

			GpsBubble bubble = new GpsBubble();
			bubble.setLat(lat);
			bubble.setLng(lng);
			String content = report.getId() + "," + report.getText();
			bubble.setText(content);

			bubbles.add(bubble);
		}
		// 循环设置每个气泡
		for (GpsBubble bubble : bubbles) {
			locPoint = new GeoPoint((int) (bubble.getLat() * 1E6),
					(int) (bubble.getLng() * 1E6));

			overlayitem = new OverlayItem(locPoint, getText(R.string.report_info) + "："
					, bubble.getText());
			myReportOverlay.addOverlay(overlayitem);
		}

		// The report layer joins the map only when it holds at least one item.
		if (myReportOverlay.size() != 0)
			mapOverlays.add(myReportOverlay);

		popView.setVisibility(View.GONE);
		mapView.invalidate();
	}

	/**
	 * Created as a field during activity construction, so its messages, including those sent from
	 * the geocoding thread, are handled on the main thread, where touching `popView` is allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Geocoding runs on a new thread so the network lookup does not block the UI. The
			// address lookup is retried every 500 ms: an empty result on the sixth try sends
			// `MSG_VIEW_ADDRESSNAME_FAIL` and stops the loop, while a non-empty result ends the
			// loop and is sent as `MSG_VIEW_ADDRESSNAME`.
			case MSG_VIEW_LONGPRESS: // 长按地图触发
				if (locPoint != null) {
					// The thread looks up the pressed point, whatever locPoint holds later.
					final GeoPoint pressed = locPoint;
					new Thread(new Runnable() {

						@Override
						public void run() {
							String addressName;
							int count = 0;
							do {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								count++;
								addressName = getLocationAddress(pressed);
								Log.d(TAG, "获取地址名称");
								if ("".equals(addressName) && count > 5) {
									Message msg = new Message();
									msg.what = MSG_VIEW_ADDRESSNAME_FAIL;
									mHandler.sendMessage(msg);
									break;
								}
							} while ("".equals(addressName));

							// After a failure exit `count` is 6 and the name is empty, so this
							// branch is skipped and only the failure message is delivered.
							if (!"".equals(addressName) || count < 5) {
								Message msg = new Message();
								msg.what = MSG_VIEW_ADDRESSNAME;
								msg.obj = addressName;
								mHandler.sendMessage(msg);
							}
						}
					}).start();

					// 显示气泡
					overlayitem = new OverlayItem(locPoint, ""
							+ getText(R.string.address), ""
							+ getText(R.string.get_address));
					MapView.LayoutParams params = (MapView.LayoutParams) popView.getLayoutParams();
					params.point = overlayitem.getPoint();
					mapView.updateViewLayout(popView, params);
					TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
					title.setText(overlayitem.getTitle());
					title.setVisibility(View.VISIBLE);
					TextView text = (TextView) popView.findViewById(R.id.map_bubbleText);
					text.setText(overlayitem.getSnippet());
					text.setVisibility(View.VISIBLE);
					popView.findViewById(R.id.map_bubbleAddress).setVisibility(View.GONE);
					popView.findViewById(R.id.map_bubbleMemo).setVisibility(View.GONE);
					popView.setOnClickListener(null);
					popView.setVisibility(View.VISIBLE);
				}

				break;

			case MSG_VIEW_ADDRESSNAME: // 长按获取目标地址名
				TextView desc = (TextView) popView
						.findViewById(R.id.map_bubbleText);
				desc.setText((String) msg.obj);// 设置气泡内容地址
				popView.setVisibility(View.VISIBLE);
				break;

			case MSG_VIEW_LOCATIONLATLNG: // 地点解析
				CommonHelper.closeProgress();
				Address loc = (Address) msg.obj;
				locPoint = new GeoPoint((int) (loc.getLatitude() * 1E6),
						(int) (loc.getLongitude() * 1E6));
				overlayitem = new OverlayItem(locPoint, ""
						+ getText(R.string.address), loc.getAddressLine(1));

				break;

			case MSG_VIEW_LOCATIONLATLNG_FAIL:
				CommonHelper.closeProgress();
				break;
				
			case MSG_VIEW_ADDRESSNAME_FAIL:
				TextView tv = (TextView) popView.findViewById(R.id.map_bubbleText);
				tv.setText("" + getText(R.string.lose_address));
				popView.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

	// 根据坐标取该点的地址
	private String getLocationAddress(GeoPoint geopoint) {
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		String add = "";
		try {
			List<Address> addresses = geoCoder.getFromLocation(
					geopoint.getLatitudeE6() / 1E6,
					geopoint.getLongitudeE6() / 1E6, 1);
			// No address found: the empty name makes the caller try again and then fail.
			if (addresses == null || addresses.isEmpty()) {
				return add;
			}
			Address address = addresses.get(0);
			int maxLine = address.getMaxAddressLineIndex();
			if (maxLine >= 2) {
				add = address.getAddressLine(1) + address.getAddressLine(2);
			} else {
				add = address.getAddressLine(1);
			}

		} catch (IOException e) { 
			add = "";
			e.printStackTrace();
		}
		return add;
	}

	/**
	 * Takes the shared location manager's fixes again, as another map screen may have taken or
	 * removed them, and reloads landmarks on each return to the screen, so edits made elsewhere
	 * appear. The reload is skipped in single-report mode, like in `onCreate`.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LedLocationManager.init(getApplicationContext(), this);
		location.registerLocationManager();
		if (mReport == null)
			initLandmarkView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fine accuracy at low power, with no cost allowed and no speed, altitude or bearing needed.
	 */
	public Criteria getCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loction:
				// Re-enables camera following before replaying the last known fix, so
				// `onCurrentLocation` will zoom and centre; with no fix yet, only a toast is
				// shown.
				if (location.getMyLocation() != null) {
					AppManager.showCurrentLocFlg = true;
					onCurrentLocation(location.getMyLocation());
				}else{
					Toast.makeText(Map.this, R.string.location_load, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	// 地标图层
	final class LandmarkOverlay extends ItemizedOverlay<OverlayItem> {
		
		private Landmark landmark;

		public LandmarkOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(new GeoPoint((int) (landmark.getLocLat() * 1E6), (int) (landmark.getLocLng() * 1E6)), landmark.getName(), null);
		}

		@Override
		public int size() {
			return landmark == null ? 0 : 1;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (!shadow) {
				super.draw(canvas, mapView, shadow);
			}
		}

		/**
		 * `populate` must follow the change so the base class re-reads `size` and `createItem`.
		 */
		public void setLandmark(Landmark landmark) {
			this.landmark = landmark;
			populate();
		}
	}

	/**
	 * A one-item layer for the user's fix that also paints a translucent circle whose radius
	 * reflects the stored accuracy value. It holds no item while `mLocation` is null.
	 */
	class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {

		Location mLocation;

		public void setLocation(Location location) {
			this.mLocation = location;
		}

		public MyLocationOverlay(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
			// Picks up the manager's current fix at construction; this is why callers replace the
			// layer rather than update it.
			if (location != null && location.getMyLocation() != null) {
				mLocation = location.getMyLocation();
			}
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(new GeoPoint(
					(int) (mLocation.getLatitude() * 1E6),
					(int) (mLocation.getLongitude() * 1E6)), "", null);
		}

		@Override
		public int size() {
			return (mLocation == null ? 0 : 1);
		}

		/**
		 * Shadow passes are skipped entirely, so the circle and marker are painted once per frame.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapview, boolean shadow) {
			// draw my location
			if (!shadow) {
				// draw accuracy
				if (mLocation != null && mLocation.getLatitude() != 0) {
					
					// Derives a metres-to-pixels scale: `results[0]` is the ground distance in
					// metres of 0.01 degree of longitude at this latitude, and `pixels` is how far
					// apart those two points are on screen at the current zoom.
					double testLongitude = mLocation.getLongitude() + 0.01;
					float[] results = new float[1]; 
					Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), mLocation.getLatitude(), testLongitude, results);
					
					GeoPoint geoPoint = getItem(0).getPoint();
					GeoPoint testGeoPoint = new GeoPoint(geoPoint.getLatitudeE6(), (int)(testLongitude * 1E6));
					
					Projection projection = mapview.getProjection();
					Point point = projection.toPixels(geoPoint, null);
					Point testPoint = projection.toPixels(testGeoPoint, null);
					
					int pixels = Math.abs(point.x - testPoint.x);

					if(pixels>0){
						// Accuracy in metres times pixels per metre. For example, if 0.01 degree
						// spans 1000 m and 50 px and the stored accuracy is 100, the radius is 100
						// * 50 / 1000 = 5 px. The `pixels > 0` guard keeps the circle from being
						// drawn when the two points fall on the same pixel.
						float radius = new DBHandler(Map.this).getUserById(1L).getAcc() * pixels / results[0];
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setStyle(Paint.Style.FILL);
	                    paint.setColor(Color.argb(0x22, 0x33, 0x99, 0xff));
	                    Log.d(TAG, "*********************point.x:" + point.x);
	                    Log.d(TAG, "*********************point.y:" + point.y);
	                    // Shifted 15 px up from the projected point, then painted twice: a pale
	                    // fill and a darker outline of the same radius.
	                    int y = point.y - 15;
	                    canvas.drawCircle(point.x, y, radius, paint);
	                    
	                    paint.setStyle(Paint.Style.STROKE);
	                    paint.setColor(Color.argb(0xaa, 0x00, 0x66, 0xff));
	                    canvas.drawCircle(point.x, y, radius, paint);
					}


				}
				super.draw(canvas, mapview, shadow);
			}
		}
	}

	/**
	 * Called by the location manager with each new fix, and by the location button with the last
	 * one. It replaces the single item in `myLocationOverlay`, rebuilds the own-position layer so
	 * it reads the newest fix, and centres the map only when `showCurrentLocFlg` is set.
	 */
	@Override
	public void onCurrentLocation(Location desLoc) {
		Log.d(TAG, "onCurrentLocation");
		if (desLoc != null) {
			GeoPoint point = new GeoPoint((int) (desLoc.getLatitude() * 1E6),
					(int) (desLoc.getLongitude() * 1E6));

			overlayitem = new OverlayItem(point, "" + getText(R.string.location), "");
			
			if (myLocationOverlay.size() > 0) {
				myLocationOverlay.removeOverlay(0);// 先删除自己当前位置
				
			}
			
			List<Overlay> overlays = mapView.getOverlays();
			overlays.remove(myPosition);
			myPosition = new MyLocationOverlay(myLocationDrawable);
			overlays.add(myPosition);
			
			myLocationOverlay.addOverlay(overlayitem);
			mapOverlays.remove(myLocationOverlay);
			mapOverlays.add(myLocationOverlay);

			if (AppManager.showCurrentLocFlg) {
				controller.setZoom(zoom);
				controller.animateTo(point);
			}

		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		location.destroyLocationManager();
	}

	/**
	 * Item ids 2, 3, 5, 6 and 7 are the ones `onOptionsItemSelected` acts on; id 4 only opens the
	 * submenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		setEdit((EditText) findViewById(R.id.reportUpdate_edit));

		menu.add(Menu.NONE, 2, 1, R.string.setting).setIcon(
				R.drawable.moreitems_setting_icon);
		menu.add(Menu.NONE, 3, 2, R.string.same).setIcon(
				R.drawable.moreitems_version);

		SubMenu otherMenu = menu.addSubMenu(1, 4, 100,
				R.string.other).setIcon(R.drawable.icon_more);
		otherMenu.add(2, 5, 101, R.string.feedback).setIcon(
				android.R.drawable.sym_action_email);
		otherMenu.add(2, 6, 102, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		otherMenu.add(2, 7, 103, R.string.exit).setIcon(
				android.R.drawable.ic_menu_revert);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			Intent setting = new Intent(this, Setting.class);
			startActivity(setting);
			break;

		// Stopping and then starting the service by its action string restarts it.
		case 3:
			Intent intent = new Intent();
			intent.setAction(UpdateService.ACTION);
			intent.setPackage(getPackageName());
			stopService(intent);
			startService(intent);

			break;

		// Passes the `opinionDefault` extra to `ReportUpdate`, which opens it as the feedback form.
		case 5:
			Bundle bundle = new Bundle();
			bundle.putString("opinionDefault", String.valueOf(R.string.opinionDefault));
			Log.i("Menu", "opinionDefault:" + R.string.opinionDefault);
			Intent intent2 = new Intent(this, ReportUpdate.class);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;

		case 6:
			Intent about = new Intent(this, About.class);
			startActivity(about);

			break;

		case 7:
			mapDialog();
			break;

		}
		// Returns false even after handling an item.
		return false;
	}

	/**
	 * Offers three choices. Going back launches the home screen and leaves the app's services
	 * running. Exit stops the services through `exit()` and then calls the application's `exit`.
	 * Cancel just closes the dialog.
	 */
	protected void mapDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.prompt))
				.setMessage(getText(R.string.out))
				.setPositiveButton(getText(R.string.run_back),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addCategory(Intent.CATEGORY_HOME);
								startActivity(intent);
							}
						})
				.setNeutralButton(getText(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								exit();
								MyApplication.getInstance().exit();
							}

						})
				.setNegativeButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	public int getMaxView() {
		return maxView;
	}

	public void setMaxView(int maxView) {
		this.maxView = maxView;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public EditText getEdit() {
		return edit;
	}

	public void setEdit(EditText edit) {
		this.edit = edit;
	}

	/**
	 * Stops the update, location and send services, each addressed by its action string.
	 */
	public void exit() {
		Intent intent = new Intent();
		intent.setAction(UpdateService.ACTION);
		intent.setPackage(getPackageName());
		stopService(intent);

		Intent intent2 = new Intent();
		intent2.setAction("com.syberia.service.LocationService");
		intent2.setPackage(getPackageName());
		stopService(intent2);

		Intent intent4 = new Intent();
		intent4.setAction(SendService.ACTION);
		intent4.setPackage(getPackageName());
		stopService(intent4);

		Intent intent5 = new Intent();
		intent5.setAction(AppStatusService.ACTION);
		intent5.setPackage(getPackageName());
		stopService(intent5);
	}

}
