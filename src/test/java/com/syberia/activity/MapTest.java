/*
 * Drives the Map activity in Robolectric and checks what its map view shows and does. Each test
 * first clears the location manager's static state. Four tests then log in, store one report and
 * sync landmarks through prepare. The tests press points with tap, read bubble lines with text and
 * count markers with markers. Presses go through the map's projection, so a test first zooms and
 * moves the map to put the target point on screen.
 */
package com.syberia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.syberia.AppTest;
import com.syberia.GeocoderStandIn;
import com.syberia.activity.service.UpdateService;
import com.syberia.map.LedLocationManager;
import com.syberia.map.MyItemizedOverlay;
import com.syberia.model.Report;
import com.syberia.util.AppManager;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The map: reports and landmarks as markers with a bubble, long-press address, own position. */
public class MapTest extends AppTest {

	@Before
	public void freshLocationManager() throws Exception {
		// The location manager keeps its instance and last fix in static fields, across tests.
		for (String name : new String[] { "instance", "lastLocation" }) {
			java.lang.reflect.Field field = LedLocationManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// This flag is static as well, so it is reset and each test starts with it set.
		AppManager.showCurrentLocFlg = true;
	}

	/** Logs in, stores one report and syncs the company's landmarks from the server. */
	private Report prepare() throws Exception {
		login("1001", "13800000001");
		checkIn();
		storeReport(1, "上午巡检完成,一切正常", new Date(), 0, null);
		// The sync service runs with start id 1. Waiting for its success toast means the landmarks
		// are stored before any map opens.
		ServiceController<UpdateService> sync = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		String synced = context().getString(R.string.synchronous_success);
		waitFor(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
		sync.destroy();
		return db().getReportById(1);
	}

	private static void tap(MapView mapView, GeoPoint point, long pressMillis) {
		Point pixel = mapView.getProjection().toPixels(point, null);
		long down = SystemClock.uptimeMillis();
		// Both events land 5 pixels above the projected point, and the long-press test checks that
		// the bubble is anchored at that offset.
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pixel.x, pixel.y - 5, 0));
		// The clock advances by the press length. 50 ms stays a tap, while 1000 ms passes the
		// platform's long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressMillis));
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pixel.x, pixel.y - 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View bubble, int id) {
		View view = bubble.findViewById(id);
		// A field that is not VISIBLE reads as null, so tests can assert that a bubble line is
		// absent.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Counts the markers of every layer on the map, a layer added twice counted twice. */
	private static int markers(MapView mapView) {
		return mapView.getOverlays().stream().filter(o -> o instanceof MyItemizedOverlay)
				.mapToInt(o -> ((MyItemizedOverlay) o).size()).sum();
	}

	@Test
	public void reportAndLandmarkMarkersShowTheirBubbles() throws Exception {
		Report report = prepare();
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		assertEquals(context().getString(R.string.location_load), ShadowToast.getTextOfLatestToast());
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// The one stored report plus the two landmarks tapped below give at least three markers.
		assertTrue(markers(mapView) >= 3);
		// The bubble is the map view's first child, and the same view is reused for every marker
		// below.
		View bubble = (View) mapView.getChildAt(0);

		// At zoom 18 the markers lie far enough apart in pixels for each tap to hit only one of
		// them.
		mapView.getController().setZoom(18);
		mapView.getController().animateTo(new GeoPoint(30600000, 104100000));
		// GeoPoint takes microdegrees, so 30600000, 104100000 is 30.6, 104.1, where the stored
		// report's marker is expected.
		tap(mapView, new GeoPoint(30600000, 104100000), 50);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(context().getString(R.string.report_info), text(bubble, R.id.map_bubbleTitle));
		assertEquals("上午巡检完成,一切正常", text(bubble, R.id.map_bubbleText));
		// A report's bubble opens its detail screen with that report attached.
		bubble.performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(ReportDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(report.getId(), ((Report) detail.getSerializableExtra("report")).getId());

		mapView.getController().animateTo(new GeoPoint(30550000, 104060000));
		tap(mapView, new GeoPoint(30550000, 104060000), 50);
		// After the report: a landmark without phone or address, its memo with a comma.
		assertEquals("高新仓库", text(bubble, R.id.map_bubbleTitle));
		assertEquals(null, text(bubble, R.id.map_bubbleText));
		assertEquals(null, text(bubble, R.id.map_bubbleAddress));
		assertEquals("描述：夜间无人值守,请提前联系", text(bubble, R.id.map_bubbleMemo));
		drain(map);
		bubble.performClick();
		// A landmark's bubble starts no activity.
		assertEquals(null, shadowOf(map).getNextStartedActivity());

		mapView.getController().animateTo(new GeoPoint(30657000, 104066000));
		tap(mapView, new GeoPoint(30657000, 104066000), 50);
		assertEquals("成都总部", text(bubble, R.id.map_bubbleTitle));
		assertEquals("电话：028-85550001", text(bubble, R.id.map_bubbleText));
		assertEquals("地址：天府大道100号", text(bubble, R.id.map_bubbleAddress));
	}

	@Test
	public void longPressShowsTheAddressOrThatNoneWasFound() throws Exception {
		prepare();
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		View bubble = mapView.getChildAt(0);
		// A one-second press at 28.70833, 104.35417 opens the address bubble.
		tap(mapView, new GeoPoint(28708330, 104354170), 1000);
		// The bubble's anchor must match the pressed pixel, 5 pixels above the point, within one
		// pixel of rounding.
		Point at = mapView.getProjection().toPixels(((MapView.LayoutParams) bubble.getLayoutParams()).point, null);
		Point pressed = mapView.getProjection().toPixels(new GeoPoint(28708330, 104354170), null);
		assertEquals(pressed.x, at.x, 1);
		assertEquals(pressed.y - 5, at.y, 1);
		assertEquals(context().getString(R.string.address), text(bubble, R.id.map_bubbleTitle));
		assertEquals(context().getString(R.string.get_address), text(bubble, R.id.map_bubbleText));
		assertEquals(null, text(bubble, R.id.map_bubbleMemo));
		// GeocoderStandIn holds no addresses yet, so the lookup ends with the not-found text.
		waitFor(() -> context().getString(R.string.lose_address).equals(text(bubble, R.id.map_bubbleText)));

		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "中国");
		address.setAddressLine(1, "四川省");
		address.setAddressLine(2, "成都市");
		GeocoderStandIn.addresses.add(address);
		tap(mapView, new GeoPoint(28708330, 104354170), 1000);
		waitFor(() -> "四川省成都市".equals(text(bubble, R.id.map_bubbleText)));

		// After a report's bubble, a long-press bubble opens nothing.
		mapView.getController().setZoom(18);
		mapView.getController().animateTo(new GeoPoint(30600000, 104100000));
		tap(mapView, new GeoPoint(30600000, 104100000), 50);
		// A long press 500 microdegrees from the report, right after tapping that report, turns
		// the same bubble into an address bubble.
		tap(mapView, new GeoPoint(30600500, 104100500), 1000);
		assertEquals(context().getString(R.string.address), text(bubble, R.id.map_bubbleTitle));
		drain(map);
		bubble.performClick();
		// Clicking the bubble now must not open the report detail it showed before.
		assertEquals(null, shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void ownPositionIsShownAndTheLocationButtonCentresOnIt() throws Exception {
		prepare();
		org.robolectric.android.controller.ActivityController<Map> tab = Robolectric.buildActivity(Map.class).setup();
		Map map = tab.get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// Counted before the report map is opened over the tab, to show that closing that map
		// leaves this map's markers as they were.
		int shown = markers(mapView);
		// A report's map opened over the tab and closed again.
		tab.pause();
		Robolectric.buildActivity(Map.class, new Intent(context(), Map.class).putExtra("report", db().getReportById(1)))
				.setup().pause().stop().destroy();
		tab.resume();
		assertEquals(shown, markers(mapView));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.7);
		fix.setLongitude(104.2);
		fix.setAccuracy(30f);
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// A GPS fix at 30.7, 104.2 with 30 m accuracy reaches the app through the shadow location
		// manager.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The map is moved away to 0, 0, so only the location button can bring the fix back to the
		// centre.
		mapView.getController().animateTo(new GeoPoint(0, 0));
		map.findViewById(R.id.loction).performClick();
		// The fix and the button each show the own position, one marker in all.
		assertEquals(shown + 1, markers(mapView));
		// 30700000, 104200000 is the fix in microdegrees. After centring it projects to the middle
		// of the view within one pixel.
		Point centre = mapView.getProjection().toPixels(new GeoPoint(30700000, 104200000), null);
		assertEquals(mapView.getWidth() / 2.0, centre.x, 1);
		assertEquals(mapView.getHeight() / 2.0, centre.y, 1);
	}

	@Test
	public void reportFromDetailIsShownAloneAndCentred() throws Exception {
		Report report = prepare();
		Map map = Robolectric.buildActivity(Map.class,
				new Intent(context(), Map.class).putExtra("report", report)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// Opened with a report, the map shows only that one marker and none of the synced
		// landmarks.
		assertEquals(1, markers(mapView));
		Point centre = mapView.getProjection().toPixels(new GeoPoint(30600000, 104100000), null);
		assertEquals(mapView.getWidth() / 2.0, centre.x, 1);
	}

	@Test
	public void unreadableStoredReportLeavesTheMapWithoutReports() throws Exception {
		login("1001", "13800000001");
		checkIn();
		storeReport(1, "上午巡检完成", new Date(), 0, null);
		android.content.ContentValues time = new android.content.ContentValues();
		time.put("time", "unreadable");
		// With no where clause, every stored report gets the unreadable time.
		new com.syberia.data.SQLHelper(context()).getWritableDatabase().update("table_common_report", time, null, null);
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		// No sync runs in this test, so zero markers means the one stored report was dropped as
		// well.
		assertEquals(0, markers((MapView) map.findViewById(R.id.map_view)));
	}
}
