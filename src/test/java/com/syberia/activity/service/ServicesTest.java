/*
 * Runs each background service through Robolectric's ServiceController with an explicit action
 * intent in the app's package. The assertions check the effects on the user row, the unsent queue,
 * broadcasts, toasts and notifications. LocationService is only created and later destroyed, while
 * the other services are also started once. Two database checks cover landmark replacement and the
 * stored times of locus points.
 */
package com.syberia.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.syberia.AppTest;
import com.syberia.activity.R;
import com.syberia.model.User;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The background services, each run through the host's service lifecycle. */
public class ServicesTest extends AppTest {

	/**
	 * Builds the action name the way other screens expect it and fixes the package, so the intent
	 * is explicit.
	 */
	private static Intent action(String name) {
		return new Intent("com.syberia.service." + name).setPackage(context().getPackageName());
	}

	@Test
	public void locationServiceStoresEachFixInTheUserRow() {
		login("1001", "13800000001");
		// Only create() runs, which is enough for the service to receive location fixes.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, action("LocationService")).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.6);
		fix.setLongitude(104.1);
		fix.setAccuracy(35f);
		fix.setSpeed(2.5f);
		fix.setBearing(90f);
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Idling the main looper delivers the simulated fix, whose latitude, longitude, accuracy,
		// speed and bearing must land in the user row.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		User user = db().getUserById(1L);
		assertEquals(30.6, user.getMapLat(), 1e-9);
		assertEquals(104.1, user.getLng(), 1e-9);
		assertEquals(35f, user.getAcc(), 0f);
		assertEquals(2.5f, user.getSpeed(), 0f);
		assertEquals(90f, user.getDirection(), 0f);

		// After destroy, a later fix at 31.0 must leave the stored latitude at 30.6, so no updates
		// arrive once the service is gone.
		service.destroy();
		fix.setLatitude(31.0);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(30.6, db().getUserById(1L).getMapLat(), 1e-9);
	}

	/**
	 * Logs in, checks in and stores a fix, then runs SendService once: with the member's key or
	 * an unknown one, with the server up or stopped.
	 */
	private void sendOnce(String companyId, String phone, boolean known, boolean serverUp) throws Exception {
		login(companyId, phone);
		checkIn();
		if (!known) {
			User user = db().getUserById(1L);
			user.setUkey("no-such-key");
			db().update(user);
		}
		if (!serverUp) {
			server.stop();
		}
		db().update(30.6, 104.1, 40f);
		db().update(30.6, 104.1, 40f, 0f, 0f, "");
		// Flags 0 and start id 1. The "com.as.nonetwork" broadcast is awaited as the signal that
		// the send attempt has ended, whatever the outcome.
		ServiceController<SendService> service = Robolectric.buildService(SendService.class, action("SendService")).create().startCommand(0, 1);
		waitFor(() -> shadowOf((android.app.Application) context()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.as.nonetwork".equals(i.getAction())));
		service.destroy();
	}

	@Test
	public void sendServiceQueuesAndSendsThePositionInsideTheWindow() throws Exception {
		sendOnce("1001", "13800000001", true, true);
		// On success nothing is left unsent and the stored broadcast text is empty.
		assertTrue(db().selnoSend().isEmpty());
		assertEquals("", db().getBroadcast());
	}

	@Test
	public void sendServiceKeepsThePositionWhenRefused() throws Exception {
		sendOnce("1001", "13800000001", false, true);
		// When the server refuses the key or is unreachable, the one position stays queued and the
		// net_fail text is stored.
		assertEquals(1, db().selnoSend().size());
		assertEquals(context().getString(R.string.net_fail), db().getBroadcast());
	}

	@Test
	public void sendServiceKeepsThePositionWhenServerIsDown() throws Exception {
		sendOnce("1001", "13800000001", true, false);
		assertEquals(1, db().selnoSend().size());
		assertEquals(context().getString(R.string.net_fail), db().getBroadcast());
	}

	@Test
	public void sendServiceQueuesNothingOutsideTheWindow() throws Exception {
		// For company 1005 the position falls outside the reporting window, so nothing is queued.
		sendOnce("1005", "13500000001", true, true);
		assertTrue(db().selnoSend().isEmpty());
	}

	@Test
	public void updateServiceStoresCompanyDataAndRestartsSending() throws Exception {
		login("1001", "13800000001");
		checkIn();
		// The templates are cleared, so the three counted afterwards must come from this service
		// run.
		db().clearTable("table_common_template");
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, action("UpdateService")).create().startCommand(0, 1);
		String success = context().getString(R.string.synchronous_success);
		waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
		service.destroy();
		assertEquals(3, db().getTemplates().size());
		assertEquals(2, db().getList().size());
		assertEquals("天府大道100号", db().getList().get(0).getAddress());
		// After a successful sync, UpdateService starts SendService.
		Intent restarted = shadowOf((android.app.Application) context()).getNextStartedService();
		assertEquals("com.syberia.service.SendService", restarted.getAction());
	}

	@Test
	public void updateServiceMarksFailureWhenServerIsDown() throws Exception {
		login("1001", "13800000001");
		checkIn();
		server.stop();
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, action("UpdateService")).create().startCommand(0, 1);
		// A status of -2 marks the failed sync, and the connection failure toast follows.
		waitFor(() -> db().getSysSetting().getStatus() == -2);
		service.destroy();
		assertEquals(context().getString(R.string.connent_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appStatusServiceNotifiesWhileInBackgroundUntilStopped() throws Exception {
		login("1001", "13800000001");
		// After a restart with a stored user only the main screen has gone to the background.
		com.syberia.util.AppManager.context = null;
		// Tabs is paused and stopped, leaving the app's main screen in the background.
		Robolectric.buildActivity(com.syberia.activity.Tabs.class).setup().pause().stop();
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<AppStatusService> service = Robolectric.buildService(AppStatusService.class, action("AppStatusService")).create().startCommand(0, 1);
		// With the process reported in the background, one notification appears. Its text is
		// notice_content and its tap target is Tabs. Reporting the foreground clears it.
		shadowOf(am).setProcesses(Collections.singletonList(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		waitFor(() -> shadowOf(nm).size() == 1);
		assertEquals(context().getString(R.string.notice_content),
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
		assertEquals(com.syberia.activity.Tabs.class.getName(),
				shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		shadowOf(am).setProcesses(Collections.singletonList(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		waitFor(() -> shadowOf(nm).size() == 0);
		// Exit: once the service is stopped the app leaving the foreground posts nothing.
		service.destroy();
		shadowOf(am).setProcesses(Collections.singletonList(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		// The destroyed service is given time in which it would have posted again. None may
		// appear.
		Thread.sleep(2500);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void landmarkSyncUpdatesAChangedLandmarkInPlace() {
		com.syberia.model.Landmark mark = new com.syberia.model.Landmark();
		mark.setId("7");
		mark.setName("甲");
		mark.setLocLat(30.6);
		mark.setLocLng(104.1);
		mark.setTimestamp("1");
		db().initLandmarkTable(java.util.List.of(mark));
		mark.setName("乙");
		mark.setAddress("新地址");
		mark.setTimestamp("2");
		// A second load with the same id and a newer timestamp replaces the row, leaving one
		// landmark with the new address.
		db().initLandmarkTable(java.util.List.of(mark));
		assertEquals(1, db().getList().size());
		assertEquals("新地址", db().getList().get(0).getAddress());
	}

	@Test
	public void autoLocusPointsKeepTheirTimes() throws Exception {
		com.syberia.model.Nosend point = new com.syberia.model.Nosend();
		point.setKey("k");
		point.setId("");
		point.setMsg("");
		point.setSendAt(new java.util.Date(1700000000123L));
		point.setJourneyid(999);
		db().saveAutoLocus(java.util.List.of(point));
		// The stored time loses its milliseconds: 1700000000123 reads back as 1700000000000.
		assertEquals(1700000000000L, db().selLocus("999").get(0).getSendAt().getTime());
	}

	private static ActivityManager.RunningAppProcessInfo process(int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// The process is named after the app's package, so it stands for this app's own process.
		info.processName = context().getPackageName();
		info.importance = importance;
		return info;
	}
}
