/*
 * Walks the app screen by screen under Robolectric. It starts LocationServer, routes HTTP through
 * it as a proxy and enables both location providers. It then builds the launcher activity, prints
 * its visible text, any open dialog and the latest toast, and follows the activity that screen
 * started. The walk ends when a screen starts nothing or after STEPS screens.
 */
package com.syberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syberia.stub.LocationServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host: the server stand-in, the launcher activity, then each screen the
 * app opens, printing what it shows. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	/**
	 * Caps the walk so that screens which keep starting each other cannot loop forever.
	 */
	private static final int STEPS = 8;

	@Test
	public void run() throws Exception {
		LocationServer server = LocationServer.start(0, Paths.get("stubs/server/server-data.txt"));
		// The standard Java proxy properties send the app's HTTP requests to LocationServer, on
		// the port it reports after being started with 0.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context context = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		for (int step = 0; step < STEPS && intent != null; step++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Fifty rounds of idling plus 20 ms sleeps, about one second, let background work
			// finish and post its results to the main thread before printing.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog may belong to an earlier screen, so it is printed only while it is
			// still showing.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog:");
				if (dialog instanceof AlertDialog) {
					System.out.println("    " + shadowOf((AlertDialog) dialog).getMessage());
				} else {
					print(dialog.getWindow().getDecorView(), "    ");
				}
			}
			if (ShadowToast.shownToastCount() > 0) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Cleared so that the next screen's count reflects only its own toasts.
			ShadowToast.reset();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		server.stop();
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree. Children keep the same indent, so the output is
		// flat.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
