/*
 * Exercises the start-up path: Load with and without a stored user, the check-in answers from the
 * test server and the dialog each one raises, login field checks and server errors, web
 * registration handing over to Login, and the Guide pager. The company id passed to login selects
 * the server's answer. In these tests 1001 checks in normally, 1002 gets a notice, 1003 is
 * suspended and 1004 must upgrade. Dialog flows assert the shown message first and then press a
 * button. Asynchronous outcomes are awaited with waitFor.
 */
package com.syberia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syberia.AppTest;
import com.syberia.model.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, guide, login, web registration and the check-in answers. */
public class StartTest extends AppTest {

	@Test
	public void withoutUserLoadShowsVersionAndOpensGuide() {
		// Without a stored user, Load shows the version and moves straight on to Guide.
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		assertEquals("1.0", ((TextView) load.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(Guide.class, nextStarted(load));
	}

	@Test
	public void checkInStoresCompanySettingsAndOpensTabs() throws Exception {
		login("1001", "13800000001");
		providersOn();
		// With location providers on, check-in stores the company data, finishes Load and opens
		// Tabs. Three templates, an interval of 5 and an end time of 2359 are expected, plus a
		// service started in the app's own package.
		Load load = Robolectric.buildActivity(Load.class).setup().get();
		waitFor(() -> load.isFinishing());
		assertEquals(Tabs.class, nextStarted(load));
		assertEquals(3, db().getTemplates().size());
		assertEquals(5L, db().getSysSetting().getInterval());
		assertEquals("2359", db().getSysSetting().getEndTime());
		assertEquals(load.getPackageName(), shadowOf(load.getApplication()).getNextStartedService().getPackage());
	}

	@Test
	public void checkInWithoutLocationAsksForSettings() throws Exception {
		login("1001", "13800000001");
		// Without providersOn, check-in stops at the dialog asking the user to open location
		// settings.
		checkIn();
		assertEquals(context().getString(R.string.open_gps), dialogMessage().toString());
	}

	@Test
	public void noticeIsShownAndSettingsStoredOnOkThenTabsOpen() throws Exception {
		login("1002", "13900000001");
		providersOn();
		Load load = checkInAnswer("本周五下午三点全员例会");
		// With a notice answer, nothing is stored until OK is pressed. After that, one template
		// and an interval of 10 appear and Tabs opens.
		assertEquals(0, db().getTemplates().size());
		withoutWaiting(() -> clickDialog(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, db().getTemplates().size());
		assertEquals(10L, db().getSysSetting().getInterval());
		waitFor(() -> load.isFinishing());
		assertEquals(Tabs.class, nextStarted(load));
	}

	@Test
	public void unknownKeyLeadsBackToLogin() throws Exception {
		login("1001", "13800000001");
		User user = db().getUserById(1L);
		// An unknown device key draws the server's refusal. OK then leads back to Login.
		user.setUkey("no-such-key");
		db().update(user);
		Load load = checkInAnswer("终端未注册，请重新登录");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login.class, nextStarted(load));
	}

	@Test
	public void olderVersionIsOfferedTheDownload() throws Exception {
		login("1004", "13600000001");
		Load load = checkInAnswer("请升级到2.0版");
		// A phone without the stock browser, with another one.
		shadowOf(load.getApplication()).checkActivities(true);
		android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browse");
		shadowOf(load.getPackageManager()).addActivityIfNotPresent(browser);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(load.getPackageManager()).addIntentFilterForActivity(browser, filter);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(load).getNextStartedActivity();
		assertTrue(download.getData().toString().matches("https://.*ClientDownload.*"));
		// A null component shows the download intent is implicit, left to whichever browser
		// resolves it. Load then finishes.
		assertNull(download.getComponent());
		assertTrue(load.isFinishing());
	}

	@Test
	public void suspendedCompanyClosesOnOk() throws Exception {
		login("1003", "13700000001");
		Load load = checkInAnswer("企业服务已暂停");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(load.isFinishing());
	}

	@Test
	public void serverDownShowsConnectionFailureAndGoesOnOnlyAfterOk() throws Exception {
		login("1001", "13800000001");
		// With the server stopped, only the connection failure dialog appears. The sleep and idle
		// confirm that nothing else follows on its own. Pressing OK then moves on to the location
		// settings dialog.
		server.stop();
		Robolectric.buildActivity(Load.class).setup();
		String fail = context().getString(R.string.connent_fail);
		waitFor(() -> shownMessages().contains(fail));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.List.of(fail), shownMessages());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shownMessages().size() == 2);
		assertEquals(java.util.List.of(fail, context().getString(R.string.open_gps)), shownMessages());
	}

	/**
	 * Lists the messages of all shown dialogs in show order. String.valueOf turns a null message
	 * into "null" rather than throwing.
	 */
	private static java.util.List<String> shownMessages() {
		return ShadowDialog.getShownDialogs().stream()
				.map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Runs check-in and asserts the dialog text the server's answer produced.
	 */
	private Load checkInAnswer(String message) throws Exception {
		Load load = checkIn();
		assertEquals(message, dialogMessage().toString());
		return load;
	}

	@Test
	public void loginChecksFieldsAndShowsServerCause() {
		// An empty phone gives the login_info toast and a ten-digit phone gives error_phone. A
		// phone the company does not know shows the server's own cause and stores no user.
		login("1001", "");
		assertEquals(context().getString(R.string.login_info), ShadowToast.getTextOfLatestToast());
		login("1001", "1380000000");
		assertEquals(context().getString(R.string.error_phone), ShadowToast.getTextOfLatestToast());
		Login login = login("1001", "13800000099");
		assertEquals("该手机号不是此企业的成员", ShadowToast.getTextOfLatestToast());
		assertNull(db().getUserById(1L));
		login.findViewById(R.id.register).performClick();
		assertEquals(WebRegister.class, nextStarted(login));
	}

	@Test
	public void loginWaitsForTheServerOffTheMainThread() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etPhone)).setText("13800000001");
		((EditText) login.findViewById(R.id.etCompanyId)).setText("1001");
		// The click is expected to return while the silent socket is still open, so the request
		// cannot block the main thread. Once the socket closes, the connection failure toast
		// appears.
		try (java.net.ServerSocket silent = silentServer()) {
			withoutWaiting(() -> login.findViewById(R.id.front_login).performClick());
		}
		waitFor(() -> context().getString(R.string.connent_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginStoresMemberAndOpensLoad() {
		Login login = login("1001", "13800000001");
		// A successful login stores the member with its company id and a non-empty key, and then
		// opens Load.
		assertEquals(context().getString(R.string.success_login), ShadowToast.getTextOfLatestToast());
		assertEquals(Load.class, nextStarted(login));
		User user = db().getUserById(1L);
		assertEquals("1001", user.getCompanyId());
		assertFalse(user.getUkey().isEmpty());
	}

	@Test
	public void webRegistrationOpensLoginFilledIn() throws Exception {
		WebRegister register = Robolectric.buildActivity(WebRegister.class).setup().get();
		WebView webView = (WebView) register.findViewById(R.id.webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url.startsWith("https://"));
		// A dialog is showing while the registration page loads.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The stand-in serves the page over plain HTTP, behind the proxy setting.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// Posts the registration form. The reply page embeds a clickOnAndroid call whose two
			// numeric arguments the regex captures.
			out.write("phone=13811112222&companyId=1001".getBytes(StandardCharsets.UTF_8));
		}
		String page = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher call = Pattern.compile("clickOnAndroid\\('(\\d+)','(\\d+)'\\)").matcher(page);
		assertTrue(call.find());
		// The object registered under the JavaScript name "demo" is invoked with the captured
		// arguments, as the page itself would call it. setAccessible lets the reflective call
		// through even when that class is not public.
		Object demo = shadowOf(webView).getJavascriptInterface("demo");
		java.lang.reflect.Method click = demo.getClass().getMethod("clickOnAndroid", String.class, String.class);
		click.setAccessible(true);
		click.invoke(demo, call.group(1), call.group(2));
		// Idling the main looper runs work the interface posted, so the Login intent is queued by
		// the next line.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(register).getNextStartedActivity();
		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		// Login opens with the phone from the registration form already filled in.
		assertEquals("13811112222", ((EditText) login.findViewById(R.id.etPhone)).getText().toString());
		login.findViewById(R.id.front_login).performClick();
		waitFor(() -> context().getString(R.string.success_login).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guideMarksCurrentDotAndPromptsLoginOnLastPage() {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		android.view.ViewGroup dots = (android.view.ViewGroup) guide.findViewById(R.id.viewGroup);
		// Five dots mark the picture pages. The current dot uses aas and the others use aad.
		assertEquals(5, dots.getChildCount());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages);
		pager.setCurrentItem(2);
		assertEquals(R.drawable.aas, shadowOf(dot(dots, 2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.aad, shadowOf(dot(dots, 0).getBackground()).getCreatedFromResId());
		// Item 5 is the page after the five pictures and holds the login form. The loop climbs
		// from etPhone to the pager's direct child to check that the page was laid out with a
		// width.
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View page = pager.findViewById(R.id.etPhone);
		while (page.getParent() != pager) {
			page = (android.view.View) page.getParent();
		}
		assertTrue(page.getWidth() > 0);
		// With no user, reaching the last page asks the user to log in, and OK opens Login.
		assertEquals(context().getString(R.string.no_login), dialogMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login.class, nextStarted(guide));

		// Once logged in, the last page opens Tabs instead, with or without the "from" extra.
		login("1001", "13800000001");
		Guide again = Robolectric.buildActivity(Guide.class).setup().get();
		((android.support.v4.view.ViewPager) again.findViewById(R.id.guidePages)).setCurrentItem(5);
		assertEquals(Tabs.class, nextStarted(again));
		Guide withExtras = Robolectric.buildActivity(Guide.class, new Intent(context(), Guide.class).putExtra("from", "menu")).setup().get();
		((android.support.v4.view.ViewPager) withExtras.findViewById(R.id.guidePages)).setCurrentItem(5);
		assertEquals(Tabs.class, nextStarted(withExtras));
	}

	private static ImageView dot(android.view.ViewGroup dots, int i) {
		// Each dot is the first child of its own wrapper group.
		return (ImageView) ((android.view.ViewGroup) dots.getChildAt(i)).getChildAt(0);
	}
}
