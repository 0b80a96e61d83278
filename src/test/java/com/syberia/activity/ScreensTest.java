/*
 * Drives the main screens in Robolectric after an AppTest login and check-in, covering tab
 * switching, the options menus of SelfInfo and Map, the Setting preferences, the SelfInfo display,
 * the SelfInfoEdit flow through ContentEdit, and About. Most assertions read the shadow
 * application's queues of started and stopped services and the activity's queue of started
 * activities. Each poll removes one entry, so the tests drain old entries first and then assert
 * the expected intents in the order they were queued. Menu items are clicked by ids 2, 3, 5, 6 and
 * 7, and the assertions fix which screen or service each id leads to.
 */
package com.syberia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.syberia.AppTest;
import com.syberia.MediaStoreStandIn;
import com.syberia.model.SystemInfo;
import com.syberia.model.User;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main tabs, the options menu, settings, self info and the small screens. */
public class ScreensTest extends AppTest {

	/**
	 * Casts the found view to TextView, so an id that is missing or not a text view fails with an
	 * exception rather than an assertion message.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The cast is needed because only the Application shadow exposes the queues of started and
	 * stopped services that these tests poll.
	 */
	private static Application app() {
		return (Application) context();
	}

	@Test
	public void tabsOpenOnHomeAndRadioButtonsSwitch() {
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		TabHost host = tabs.getTabHost();
		// The tab host is expected to open on "home" before any radio button is touched.
		assertEquals("home", host.getCurrentTabTag());
		((RadioButton) tabs.findViewById(R.id.mainTabs_radio_map)).setChecked(true);
		assertEquals("map", host.getCurrentTabTag());
		((RadioButton) tabs.findViewById(R.id.mainTabs_radio_selfInfo)).setChecked(true);
		assertEquals("selfInfo", host.getCurrentTabTag());
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void drainServices() {
		// Each poll removes one queued intent, and the empty body is intentional. Because of
		// short-circuiting, the started queue is only polled once the stopped queue is empty. The
		// loop ends on the first pass where both queues return null.
		while (shadowOf(app()).getNextStoppedService() != null || shadowOf(app()).getNextStartedService() != null) {
			// earlier screens' services
		}
	}

	/**
	 * Report i is dated (count - i) minutes before now, so the highest id is the newest. For count
	 * 12, report 1 is 11 minutes old and report 12 is current.
	 */
	private static void storeReports(int count) {
		for (int i = 1; i <= count; i++) {
			// The 60000L literal keeps the multiplication in long arithmetic.
			storeReport(i, "报送" + i, new Date(System.currentTimeMillis() - (count - i) * 60000L), 0, null);
		}
	}

	@Test
	public void optionsMenuOpensScreensSyncsAndExits() throws Exception {
		login("1001", "13800000001");
		checkIn();
		SelfInfo self = Robolectric.buildActivity(SelfInfo.class).setup().get();
		// Pending work and services from SelfInfo's own startup are cleared here, so later polls
		// see only intents caused by the menu clicks.
		drain(self);
		drainServices();
		shadowOf(self).clickMenuItem(2);
		assertEquals(Setting.class.getName(), next(self).getComponent().getClassName());
		shadowOf(self).clickMenuItem(3);
		// Item 3 restarts UpdateService: one stop followed by one start.
		assertEquals("com.syberia.service.UpdateService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.UpdateService", shadowOf(app()).getNextStartedService().getAction());
		shadowOf(self).clickMenuItem(5);
		Intent feedback = next(self);
		assertEquals(ReportUpdate.class.getName(), feedback.getComponent().getClassName());
		// Item 5 opens ReportUpdate with a prefilled "opinionDefault" extra.
		assertNotNull(feedback.getStringExtra("opinionDefault"));
		shadowOf(self).clickMenuItem(6);
		assertEquals(About.class.getName(), next(self).getComponent().getClassName());

		// With only a few reports, the positive button of the exit dialog just sends the user to
		// the home screen and stops no service.
		shadowOf(self).clickMenuItem(7);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(next(self).hasCategory(Intent.CATEGORY_HOME));
		assertEquals(null, shadowOf(app()).getNextStoppedService());

		// Once 12 reports exist, the neutral button stops the four services in this exact order.
		// Stored reports drop to 10, while the next id stays 13, so ids of removed reports are not
		// reused.
		storeReports(12);
		shadowOf(self).clickMenuItem(7);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("com.syberia.service.UpdateService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.LocationService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.SendService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.AppStatusService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals(10, db().getTotalNum());
		assertEquals(13, db().getNextReportId());
		assertTrue(self.isFinishing());
	}

	@Test
	public void mapMenuExitStopsServicesAndClosesScreens() throws Exception {
		login("1001", "13800000001");
		checkIn();
		// Map offers the same About entry and the same exit path as SelfInfo, checked with the
		// identical stop order.
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		drainServices();
		shadowOf(map).clickMenuItem(6);
		assertEquals(About.class.getName(), next(map).getComponent().getClassName());
		shadowOf(map).clickMenuItem(7);
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("com.syberia.service.UpdateService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.LocationService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.SendService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.AppStatusService", shadowOf(app()).getNextStoppedService().getAction());
		assertTrue(map.isFinishing());
	}

	@Test
	public void settingListsStoreValuesAndNewIntervalRestartsSync() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		ListPreference quality = (ListPreference) setting.findPreference("list_quality");
		// The quality list offers exactly three choices. Setting a value must persist it to the
		// default shared preferences.
		assertEquals(3, quality.getEntries().length);
		quality.setValue("1");
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(setting).getString("list_quality", ""));
		// Queued services are cleared first, so the stop and start pair polled next comes from the
		// interval change alone.
		drainServices();
		((ListPreference) setting.findPreference("list_interval")).setValue("60");
		assertEquals("com.syberia.service.UpdateService", shadowOf(app()).getNextStoppedService().getAction());
		assertEquals("com.syberia.service.UpdateService", shadowOf(app()).getNextStartedService().getAction());
		((ListPreference) setting.findPreference("list_locationTip")).setValue("1");
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(setting).getString("list_locationTip", ""));
	}

	@Test
	public void selfInfoShowsCountsAccuracyBandAndWindow() throws Exception {
		login("1001", "13800000001");
		checkIn();
		storeReports(1);
		// Each pair holds a stored accuracy value and the name of the string resource SelfInfo
		// should show for it. An accuracy of 0 maps to "no".
		String[][] bands = { { "30", "high" }, { "120", "common" }, { "500", "low" }, { "0", "no" } };
		for (String[] band : bands) {
			// A fresh SelfInfo is built for every band because the label is read during setup.
			db().update(30.6, 104.1, Float.parseFloat(band[0]));
			SelfInfo self = Robolectric.buildActivity(SelfInfo.class).setup().get();
			// The expected label is resolved by resource name at runtime, then compared after
			// trimming surrounding whitespace.
			int id = context().getResources().getIdentifier(band[1], "string", context().getPackageName());
			assertEquals(context().getString(id), text(self, R.id.selfinfo_accuracy).trim());
		}
		SelfInfo self = Robolectric.buildActivity(SelfInfo.class).setup().get();
		assertEquals("13800000001", text(self, R.id.selfinfo_phone));
		// One stored report shows as "1" plus the bar unit. The interval of 5 and the full-day
		// window come from the check-in data.
		assertEquals("1" + context().getString(R.string.bar), text(self, R.id.selfinfo_total));
		assertEquals("5" + context().getString(R.string.time), text(self, R.id.selfinfo_interval));
		assertEquals("00:00-23:59", text(self, R.id.start_end));

		SystemInfo sys = db().getSysSetting();
		// A start time later than the end time is shown as the error text rather than as an
		// overnight window.
		sys.setStartTime("1800");
		sys.setEndTime("0800");
		db().update(sys);
		self = Robolectric.buildActivity(SelfInfo.class).setup().get();
		assertEquals(context().getString(R.string.errorinfo), text(self, R.id.start_end));
	}

	/** Opens a row of SelfInfoEdit in ContentEdit, which shows the stored phone, types and saves there. */
	private static Intent editRow(SelfInfoEdit edit, int row, String typed) {
		edit.findViewById(row).performClick();
		Intent request = next(edit);
		ContentEdit content = Robolectric.buildActivity(ContentEdit.class, request).setup().get();
		assertEquals("13800000001", ((EditText) content.findViewById(R.id.editor_content)).getText().toString());
		((EditText) content.findViewById(R.id.editor_content)).setText(typed);
		content.findViewById(R.id.titlebar_save).performClick();
		// ContentEdit's result code and intent are passed back to SelfInfoEdit explicitly,
		// together with the original request, because the two activities are built separately.
		shadowOf(edit).receiveResult(request, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		// The request is returned so a caller can reopen ContentEdit with the same intent, as the
		// cancel check later does.
		return request;
	}

	@Test
	public void selfInfoEditChangesNamePhoneAndPortrait() throws Exception {
		login("1001", "13800000001");
		checkIn();
		// Adds a 320 by 240 picture to the test media store. Its uri is later returned as the
		// picker result.
		MediaStoreStandIn media = MediaStoreStandIn.install();
		Uri portrait = media.addPicture(320, 240);
		// The controller is kept so SelfInfo can later be cycled through its lifecycle and reread
		// the saved data.
		org.robolectric.android.controller.ActivityController<SelfInfo> selfController = Robolectric.buildActivity(SelfInfo.class).setup();
		SelfInfo self = selfController.get();
		drain(self);
		self.findViewById(R.id.selfinfo_editInfo).performClick();
		Intent editIntent = next(self);
		SelfInfoEdit edit = Robolectric.buildActivity(SelfInfoEdit.class, editIntent).setup().get();

		Intent nameIntent = editRow(edit, R.id.editor_updateName, "赵六");
		assertEquals("赵六", text(edit, R.id.editor_name));
		editRow(edit, R.id.editor_updatePhone, "13800000009");

		edit.findViewById(R.id.editor_updateIcon).performClick();
		// Dialog item 1 is the picture picker and item 0 is the camera, as the last part of this
		// test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(portrait));
		edit.findViewById(R.id.titlebar_save).performClick();
		assertTrue(edit.isFinishing());
		User user = db().getUserById(1L);
		assertEquals("赵六", user.getName());
		assertEquals("13800000009", user.getPhone());
		// The chosen picture is copied under external storage in location/portrait, named after
		// the stored portrait path. The copy finishes in the background, hence the wait.
		File copy = new File(android.os.Environment.getExternalStorageDirectory(),
				"location/portrait/" + new File(user.getPortrait()).getName());
		waitFor(() -> copy.length() > 0);

		// A full pause to resume cycle makes the still-open SelfInfo show the new name and load
		// the portrait, which arrives asynchronously.
		selfController.pause().stop().restart().start().resume();
		assertEquals("赵六", text(self, R.id.selfinfo_name));
		android.widget.ImageView icon = (android.widget.ImageView) self.findViewById(R.id.selfinfo_userIcon);
		waitFor(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// Reopening ContentEdit with the earlier name request and pressing cancel must report
		// RESULT_CANCELED.
		ContentEdit cancelled = Robolectric.buildActivity(ContentEdit.class, nameIntent).setup().get();
		cancelled.findViewById(R.id.titlebar_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// A picker whose content has no file path, or a camera closed without a picture: save closes.
		SelfInfoEdit again = Robolectric.buildActivity(SelfInfoEdit.class, editIntent).setup().get();
		again.findViewById(R.id.editor_updateIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(again).receiveResult(next(again), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.example.cloud/1")));
		// The picker result is only rejected with the no_file toast. Save still closes the screen.
		assertEquals(context().getString(R.string.no_file), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.titlebar_save).performClick();
		assertTrue(again.isFinishing());
		SelfInfoEdit camera = Robolectric.buildActivity(SelfInfoEdit.class, editIntent).setup().get();
		camera.findViewById(R.id.editor_updateIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(camera).receiveResult(next(camera), Activity.RESULT_CANCELED, null);
		camera.findViewById(R.id.titlebar_save).performClick();
		assertTrue(camera.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndCloses() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The About screen shows version "1.0", and its back button finishes it.
		assertEquals("1.0", text(about, R.id.txtVersion));
		about.findViewById(R.id.about_title_back).performClick();
		assertTrue(about.isFinishing());
	}
}
