package com.syberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.syberia.activity.Load;
import com.syberia.activity.Login;
import com.syberia.activity.MyApplication;
import com.syberia.activity.R;
import com.syberia.data.DBHandler;
import com.syberia.stub.LocationServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in, points the app's hosts at it and offers the steps tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public abstract class AppTest {
	protected LocationServer server;

	@Before
	public void startServer() throws Exception {
		GeocoderStandIn.addresses = new java.util.ArrayList<android.location.Address>();
		server = LocationServer.start(0, Paths.get("stubs/server/server-data.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		MyApplication.getInstance().exit();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Switches both location providers on, as a phone would have them. */
	protected static void providersOn() {
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Logs in through the Login screen, waits for its answer and returns it. */
	protected static Login login(String companyId, String phone) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etPhone)).setText(phone);
		((EditText) login.findViewById(R.id.etCompanyId)).setText(companyId);
		int shown = ShadowToast.shownToastCount();
		((Button) login.findViewById(R.id.front_login)).performClick();
		try {
			waitFor(() -> ShadowToast.shownToastCount() > shown);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return login;
	}

	/** Points the app's hosts at a socket that takes connections and never answers. */
	protected static java.net.ServerSocket silentServer() throws java.io.IOException {
		java.net.ServerSocket silent = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		return silent;
	}

	/** Runs the user's step and checks that it returns at once, without waiting on the UI thread. */
	protected static void withoutWaiting(Runnable step) {
		long start = System.currentTimeMillis();
		step.run();
		org.junit.Assert.assertTrue(System.currentTimeMillis() - start < 2000);
	}

	/**
	 * Checks in through Load with the location providers off, so that it stops at the location
	 * prompt once the server's answer is stored, and returns that Load.
	 */
	protected static Load checkIn() throws Exception {
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return load;
	}

	protected static CharSequence dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** Clicks a button of the latest dialog and lets the main looper run. */
	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static DBHandler db() {
		return new DBHandler(context());
	}

	/** Stores a report of the logged-in user at a fixed point. */
	protected static void storeReport(long id, String text, java.util.Date at, int state, String address) {
		com.syberia.model.Report report = new com.syberia.model.Report();
		report.setId(id);
		report.setKey("k");
		report.setSendAt(at);
		report.setText(text);
		report.setGps("30.6,104.1,40.0");
		report.setUid(1);
		report.setState(state);
		report.setAddress(address);
		db().save(report);
	}

	/** Drops the activity starts recorded so far, from this screen and earlier ones. */
	protected static void drain(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// earlier starts
		}
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	protected static Class<?> nextStarted(Activity activity) {
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? null : classOf(intent.getComponent().getClassName());
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
