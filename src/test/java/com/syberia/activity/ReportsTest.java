/*
 * Drives the report screens in Robolectric: ReportUpdate for text, templates and photos, plus
 * ReportTemplate, ImageDetail, Home's list and ReportDetail, with MyIntentService sending reports.
 * Tests log in through the shared base class and often check in. They seed reports or geocoder
 * addresses, then click views. Results pass between activities by reading the started intent and
 * feeding the other activity's result back with receiveResult. Background work is awaited with
 * waitFor, and photos come from MediaStoreStandIn, whose first picture is IMG_1.jpg.
 */
package com.syberia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syberia.AppTest;
import com.syberia.MediaStoreStandIn;
import com.syberia.activity.service.MyIntentService;
import com.syberia.model.Report;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing reports with templates and photos, sending them, the list and the detail screen. */
public class ReportsTest extends AppTest {

	/**
	 * setup runs create, start and resume, so the screen is already showing when it is returned.
	 */
	private static ReportUpdate open() {
		return Robolectric.buildActivity(ReportUpdate.class).setup().get();
	}

	private static EditText edit(Activity activity) {
		return (EditText) activity.findViewById(R.id.reportUpdate_edit);
	}

	@Test
	public void reportTextIsCheckedLimitedAndFilledFromATemplate() throws Exception {
		login("1001", "13800000001");
		checkIn();
		ReportUpdate update = open();
		// Sending with an empty field is refused with a toast.
		update.findViewById(R.id.reportUpdate_title_send).performClick();
		assertEquals(context().getString(R.string.null_report), ShadowToast.getTextOfLatestToast());
		edit(update).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来的字");
		// The text set above is 55 characters long, and the field keeps only the first 50.
		assertEquals(50, edit(update).length());

		update.findViewById(R.id.reportUpdate_bottom_topic).performClick();
		// The dialog's positive button leads to the template screen, which is started for a
		// result.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent pick = shadowOf(update).getNextStartedActivity();
		ReportTemplate template = Robolectric.buildActivity(ReportTemplate.class, pick).setup().get();
		ListView list = (ListView) template.findViewById(R.id.report_templateList);
		// Clicks the second template row, whose position and id are both 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The template screen's result is passed back by hand, as the framework would do on
		// return.
		shadowOf(update).receiveResult(pick, shadowOf(template).getResultCode(), shadowOf(template).getResultIntent());
		assertEquals("今日工作已完成", edit(update).getText().toString());
		// Filling the field from a template also makes it not focusable.
		assertFalse(edit(update).isFocusable());
	}

	@Test
	public void templateRefreshReplacesStoredTemplatesAndIntervalAlsoWithANotice() throws Exception {
		// company, phone, templates, interval; 1002 answers with a notice (status 9)
		String[][] answers = { { "1001", "13800000001", "3", "5" }, { "1002", "13900000001", "1", "10" } };
		for (String[] answer : answers) {
			login(answer[0], answer[1]);
			checkIn();
			// Emptying the templates and zeroing the interval makes the refresh's effect visible
			// on both.
			db().clearTable("table_common_template");
			com.syberia.model.SystemInfo sys = db().getSysSetting();
			sys.setInterval(0L);
			db().update(sys);
			ReportTemplate template = Robolectric.buildActivity(ReportTemplate.class).setup().get();
			ListView list = (ListView) template.findViewById(R.id.report_templateList);
			assertEquals(0, list.getAdapter().getCount());
			template.findViewById(R.id.reportTemplate_title_refresh).performClick();
			// For company 1001, three templates arrive and the interval becomes 5. For 1002, one
			// template arrives and the interval becomes 10.
			waitFor(() -> list.getAdapter().getCount() == Integer.parseInt(answer[2]));
			assertEquals(Long.parseLong(answer[3]), db().getSysSetting().getInterval());
		}
	}

	@Test
	public void photosShowAsThumbnailsAndAreRemovedInImageDetail() throws Exception {
		login("1001", "13800000001");
		MediaStoreStandIn media = MediaStoreStandIn.install();
		// This is the first picture in MediaStoreStandIn, so its Uri ends in /1 and its file is
		// IMG_1.jpg.
		Uri picture = media.addPicture(1600, 1200);
		ReportUpdate update = open();

		update.findViewById(R.id.reportUpdate_bottom_pic).performClick();
		// Item 1 of the photo dialog is the gallery, and item 0 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(update).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		// A picker whose content has no file path.
		update.findViewById(R.id.reportUpdate_bottom_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://org.example.cloud/1")));
		assertEquals(context().getString(R.string.no_file), ShadowToast.getTextOfLatestToast());

		update.findViewById(R.id.reportUpdate_bottom_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(update).getNextStartedActivity();
		// Writes the camera's picture to the Uri the app asked for in EXTRA_OUTPUT. The result
		// below carries no data, so the app has to find the picture there.
		media.takePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
		shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);

		assertEquals(View.VISIBLE, update.findViewById(R.id.image01).getVisibility());
		assertEquals(View.VISIBLE, update.findViewById(R.id.image02).getVisibility());
		// The gallery and camera pictures fill the first two thumbnails.
		assertNotNull(((android.widget.ImageView) update.findViewById(R.id.image01)).getDrawable());

		update.findViewById(R.id.image01).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		// The first thumbnail opens the gallery picture in ImageDetail.
		assertEquals(picture, view.getData());
		ImageDetail detail = Robolectric.buildActivity(ImageDetail.class, view).setup().get();
		detail.findViewById(R.id.btndelete).performClick();
		shadowOf(update).receiveResult(view, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(View.GONE, update.findViewById(R.id.image01).getVisibility());
		// Deleting in ImageDetail hides only that thumbnail, and the camera picture stays.
		assertEquals(View.VISIBLE, update.findViewById(R.id.image02).getVisibility());
	}

	@Test
	public void withoutPositionSendingAsksFirst() {
		login("1001", "13800000001");
		ReportUpdate update = open();
		edit(update).setText("到达现场");
		update.findViewById(R.id.reportUpdate_title_send).performClick();
		// Without checkIn the app has no position, so sending first asks for confirmation.
		assertEquals(context().getString(R.string.isSend), dialogMessage().toString());
	}

	@Test
	public void draftIsOfferedOnBackAndImportedNextTime() {
		login("1001", "13800000001");
		ReportUpdate update = open();
		edit(update).setText("草稿内容");
		update.findViewById(R.id.reportUpdate_title_back).performClick();
		assertEquals(context().getString(R.string.isSave), dialogMessage().toString());
		// Keeping the draft returns to the Tabs screen.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Tabs.class, nextStarted(update));

		ReportUpdate again = open();
		// A new report screen offers the saved draft, and accepting it fills the field with the
		// draft.
		assertEquals(context().getString(R.string.isLoad), dialogMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("草稿内容", edit(again).getText().toString());
	}

	@Test
	public void feedbackIsSentAtOnceOrStaysOnFailure() throws Exception {
		login("1001", "13800000001");
		// Stores a position so that the feedback is sent without asking first.
		db().update(30.6, 104.1, 40f);
		// The extra carries a resource id as text, and its presence turns the screen into the
		// feedback form.
		Intent intent = new Intent(context(), ReportUpdate.class).putExtra("opinionDefault", String.valueOf(R.string.opinionDefault));
		ReportUpdate feedback = Robolectric.buildActivity(ReportUpdate.class, intent).setup().get();
		assertEquals(context().getString(R.string.feedback),
				((TextView) feedback.findViewById(R.id.reportUpdate_title_name)).getText().toString());
		edit(feedback).setText("希望增加夜间模式");
		feedback.findViewById(R.id.reportUpdate_title_send).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals(context().getString(R.string.feedback_sucess), ShadowToast.getTextOfLatestToast());
		// Feedback that was sent is not kept among the stored reports.
		assertEquals(0, db().getTotalNum());

		// With the server stopped, the second send must fail.
		server.stop();
		ReportUpdate failing = Robolectric.buildActivity(ReportUpdate.class, intent).setup().get();
		edit(failing).setText("希望增加夜间模式");
		View send = failing.findViewById(R.id.reportUpdate_title_send);
		send.performClick();
		// After the failure the send button is visible again, and the screen stays open.
		waitFor(() -> send.getVisibility() == View.VISIBLE
				&& context().getString(R.string.connent_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failing.isFinishing());
	}

	/** Writes a report with a photo, sends it through MyIntentService and returns its service intent. */
	private Intent sendReportWithPhoto(String text) throws Exception {
		MediaStoreStandIn media = MediaStoreStandIn.install();
		// As MediaStoreStandIn's first picture its file is IMG_1.jpg, the name the copy below
		// waits for.
		Uri picture = media.addPicture(1600, 1200);
		db().update(30.6, 104.1, 40f);
		ReportUpdate update = open();
		edit(update).setText(text);
		update.findViewById(R.id.reportUpdate_bottom_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picture));
		update.findViewById(R.id.reportUpdate_title_send).performClick();
		// Sending returns to Tabs and hands the report to the service, whose intent is read at the
		// end.
		assertEquals(Tabs.class, nextStarted(update));
		File copy = new File(Environment.getExternalStorageDirectory(), "location/pre/IMG_1.jpg");
		// The photo is copied into location/pre on external storage in the background, and the
		// copy must have content before the service runs.
		waitFor(() -> copy.length() > 0);
		return shadowOf(update.getApplication()).getNextStartedService();
	}

	private static Report runReportService(Intent intent) throws Exception {
		// The service is run by hand with the captured intent and start id 1.
		Robolectric.buildService(MyIntentService.class, intent).create().startCommand(0, 1);
		// The service signals that it is done by broadcasting com.as.receiver. The first stored
		// report is then read back.
		waitFor(() -> shadowOf((android.app.Application) context())
				.getBroadcastIntents().stream().anyMatch(i -> "com.as.receiver".equals(i.getAction())));
		return db().getReports().get(0);
	}

	@Test
	public void reportWithPhotoIsSentAndComesBackInTheListWithItsPicture() throws Exception {
		login("1001", "13800000001");
		checkIn();
		Intent service = sendReportWithPhoto("设备巡检完成");
		assertEquals("com.syberia.service.MyIntentService", service.getAction());
		Report sent = runReportService(service);
		// State 0 is a report the server accepted; a refusal gives 2, as the next test shows.
		assertEquals(0, sent.getState());
		assertEquals(1, sent.getPicNum());

		// With the local table empty, the list must fetch reports from the server again.
		db().clearTable("table_common_report");
		Thread.sleep(1100); // the list pages by whole seconds: the report must be older than now
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.home_reportList);
		waitFor(() -> list.getAdapter() != null);
		// Clicking the first row loads more reports from the server, and five rows are there once
		// it answers.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 5);
		List<Report> stored = db().getReports();
		assertEquals("设备巡检完成", stored.get(0).getText());
		assertEquals(1, stored.get(0).getPicNum());
		// The list is newest first: the sent report with its one picture, then a report without
		// pictures.
		assertEquals(0, stored.get(1).getPicNum());
		File downloaded = new File(Environment.getExternalStorageDirectory(),
				"location/pre/" + stored.get(0).getPics()[0].substring(stored.get(0).getPics()[0].lastIndexOf('/') + 1));
		waitFor(() -> downloaded.length() > 0);
	}

	@Test
	public void refusedReportIsMarkedFailedAndOffersResend() throws Exception {
		login("1001", "13800000001");
		checkIn();
		com.syberia.model.User user = db().getUserById(1L);
		// An unknown ukey makes the server refuse the report.
		user.setUkey("no-such-key");
		db().update(user);
		Report failed = runReportService(sendReportWithPhoto("客户不在"));
		assertEquals(2, failed.getState());
		assertEquals("终端未注册", ShadowToast.getTextOfLatestToast());

		org.robolectric.android.controller.ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Home home = controller.get();
		ListView list = (ListView) home.findViewById(R.id.home_reportList);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Item 0 of the failed report's dialog resends it: the state becomes 1 and the service is
		// started with the same report.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, db().getReports().get(0).getState());
		Intent resend = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals("客户不在", ((Report) resend.getSerializableExtra("report")).getText());

		// Through the resend and a restart the list keeps one receiver each, until it is closed.
		controller.pause().stop().restart().start().resume();
		Intent updated = new Intent("com.as.receiver");
		// One receiver per action after the restart shows that a restart leaves no duplicate
		// receivers.
		assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(updated).size());
		assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(new Intent("com.as.nonetwork")).size());
		controller.pause().stop().destroy();
		// Destroying the list screen leaves no receiver for com.as.receiver.
		assertEquals(0, shadowOf(home.getApplication()).getReceiversForIntent(updated).size());
	}

	@Test
	public void homeListsReportsNewestFirstAndOpensDetail() throws Exception {
		login("1001", "13800000001");
		checkIn();
		// This report's address is the text null, unlike report 3, whose address is a real null.
		storeReport(1, "较早的报送", new Date(System.currentTimeMillis() - 7200000L), 0, "null");
		storeReport(2, "最新的报送", new Date(), 0, "天府大道100号");
		storeReport(3, "没有地址的报送", new Date(System.currentTimeMillis() - 3600000L), 0, null);
		android.location.Address found = new android.location.Address(java.util.Locale.getDefault());
		found.setAddressLine(0, "高新区天府三街");
		com.syberia.GeocoderStandIn.addresses.add(found);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.home_reportList);
		waitFor(() -> list.getAdapter() != null);
		// The three stored reports give four rows.
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("最新的报送", ((TextView) first.findViewById(R.id.report_item_content)).getText().toString());
		assertEquals("13800000001", ((TextView) first.findViewById(R.id.report_item_name)).getText().toString());
		// The newest report keeps its stored address, and its name line shows the logged-in phone
		// number.
		assertEquals("天府大道100号", ((TextView) first.findViewById(R.id.report_item_address)).getText().toString());
		TextView lookedUp = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.report_item_address);
		// Row 1 is report 3, an hour old. Its null address is looked up, and the result is written
		// back to the database.
		waitFor(() -> "高新区天府三街".equals(lookedUp.getText().toString()));
		assertEquals("高新区天府三街", db().getReportById(3).getAddress());
		View third = list.getAdapter().getView(2, null, list);
		// Row 2 is report 1, whose address is the text null and is shown as a single space. Its
		// time of 7200000 ms ago reads as 2 hours passed.
		assertEquals(" ", ((TextView) third.findViewById(R.id.report_item_address)).getText().toString());
		assertEquals("2" + context().getString(R.string.hour_passed),
				((TextView) third.findViewById(R.id.report_item_createTime)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ReportDetail.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries report 2, the newest one.
		assertEquals(2L, ((Report) detail.getSerializableExtra("report")).getId());
	}

	@Test
	public void homeStatusBarFollowsTheBroadcast() {
		login("1001", "13800000001");
		db().save(new com.syberia.model.SystemInfo());
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View bar = home.findViewById(R.id.network);
		assertEquals(View.GONE, bar.getVisibility());
		db().updateBroadcast(context().getString(R.string.net_fail));
		// The bar follows the stored broadcast text each time com.as.nonetwork arrives: it is
		// shown while the text is set and hidden when the text is empty.
		home.sendBroadcast(new Intent("com.as.nonetwork"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(context().getString(R.string.net_fail), ((TextView) home.findViewById(R.id.netInfo)).getText().toString());
		db().updateBroadcast("");
		home.sendBroadcast(new Intent("com.as.nonetwork"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void loadingMoreWaitsOffTheMainThreadAndShowsConnectionFailure() throws Exception {
		login("1001", "13800000001");
		checkIn();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.home_reportList);
		waitFor(() -> list.getAdapter() != null);
		try (java.net.ServerSocket silent = silentServer()) {
			// The click runs while the silent server is open and must not block. Closing the
			// server lets the request fail with the connection toast.
			withoutWaiting(() -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
		}
		waitFor(() -> context().getString(R.string.connent_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void olderReportsKeepTheirStoredOwnerAndState() throws Exception {
		login("1001", "13800000001");
		// Stored an hour ago in state 2 with an empty address.
		storeReport(1, "客户不在", new Date(System.currentTimeMillis() - 3600000L), 2, "");
		// getMore with the present time returns that older report with its state intact.
		Report older = db().getMore(new Date()).get(0);
		assertEquals(2, older.getState());
	}

	@Test
	public void detailShowsReportAndLooksUpMissingAddress() throws Exception {
		login("1001", "13800000001");
		// Stored with no address, so the detail screen looks the address up through
		// GeocoderStandIn.
		storeReport(7, "仓库盘点", new Date(), 0, null);
		android.location.Address address = new android.location.Address(java.util.Locale.getDefault());
		address.setAddressLine(0, "成都市高新区");
		com.syberia.GeocoderStandIn.addresses.add(address);
		Report report = db().getReportById(7);
		ReportDetail detail = Robolectric.buildActivity(ReportDetail.class,
				new Intent(context(), ReportDetail.class).putExtra("report", report)).setup().get();
		assertEquals("仓库盘点", ((TextView) detail.findViewById(R.id.detail_content)).getText().toString());
		assertEquals("13800000001", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
		TextView shown = (TextView) detail.findViewById(R.id.detail_address);
		waitFor(() -> "成都市高新区".equals(shown.getText().toString()));
		// A report without pictures hides the first picture slot.
		assertEquals(View.GONE, detail.findViewById(R.id.detail_pic1).getVisibility());

		// The triangle opens the map for this report.
		detail.findViewById(R.id.triangle).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Map.class.getName(), map.getComponent().getClassName());
		assertEquals(7L, ((Report) map.getSerializableExtra("report")).getId());
	}
}
