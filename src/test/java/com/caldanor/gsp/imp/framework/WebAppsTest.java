/*
 * The tests sign in as one user, open apps from the My apps grid and check where each kind of app
 * leads. A web app loads into the root WebView of an ImpActivity under a splash image, and a
 * function list opens a function's own page. A native app's package is downloaded and handed to
 * the system installer, then launched once the package manager knows it; other tests cover a
 * failed download and a cancelled one. Further tests check the About screen's version check, tour
 * and agreement, and the JavaScript object "imp" that a page uses to call GloSessionService.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.framework.ui.AboutActivity;
import com.caldanor.gsp.imp.framework.ui.DetailFuncActivity;
import com.caldanor.gsp.imp.framework.ui.FeatureActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.InvalidContextActivity;
import com.caldanor.gsp.imp.framework.ui.UserAgreementActivity;
import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.engine.window.ImpWindow;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening an app, About, and the web-app plug-ins. */
public class WebAppsTest extends AppTestBase {

	/** The device has its storage card in. */
	@Before
	public void storageMounted() {
		// Set before every test so that each one starts with a mounted card; the download tests
		// write a package file to disk and check its length.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void webAppOpensUnderSplashAndFunctionListOpensFunctions() {
		IndexActivity index = signIn("zhangsan", "123456");
		GridView grid = myApps(index);

		tap(grid, "A001");
		ImpActivity imp = next(index, ImpActivity.class);
		assertEquals(View.VISIBLE, imp.findViewById(R.id.splash_image).getVisibility());
		WebView page = rootPage(imp);
		String url = "http://127.0.0.1/cwbase/files/web/A001/index.html";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The shadow WebView does not finish pages by itself, so the test calls onPageFinished on
		// the activity's own client, as the browser would.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// Runs the main-looper work that falls due within 100 ms, so anything the activity
		// schedules after the page finishes has run before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Null rather than GONE: the splash view must be gone from the view tree, not just hidden.
		assertNull("the splash goes once the root page has loaded", imp.findViewById(R.id.splash_image));

		tap(grid, "A002");
		DetailFuncActivity functions = next(index, DetailFuncActivity.class);
		assertEquals("费用报销", ((TextView) functions.findViewById(R.id.header_text)).getText().toString());
		GridView list = functions.findViewById(R.id.gridView2);
		// The function list is filled only after its data arrives, so the test waits for an
		// adapter before it checks the progress view and the count.
		waitFor("the functions", () -> list.getAdapter() != null);
		assertEquals(View.GONE, functions.findViewById(R.id.progress_layout).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("报销申请", ((GetDetailFuncResult.DetailApp) list.getAdapter().getItem(0)).getName());
		// Position 1 is also passed as the id, which opens the second function; its page,
		// F002.html, is checked below.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ImpActivity function = next(functions, ImpActivity.class);
		assertEquals("http://127.0.0.1/cwbase/files/web/A002/F002.html", shadowOf(rootPage(function)).getLastLoadedUrl());
	}

	@Test
	public void linksInAWebAppOpenThePageTheyName() {
		IndexActivity index = signIn("zhangsan", "123456");
		tap(myApps(index), "A001");
		WebView page = rootPage(next(index, ImpActivity.class));
		WebViewClient client = shadowOf(page).getWebViewClient();
		String home = shadowOf(page).getLastLoadedUrl();
		String other = "http://127.0.0.1/cwbase/files/web/A001/other.html";
		// a link followed, Back, then the same link again: the page opens again
		shadowOf(page).pushEntryToHistory(home);
		client.shouldOverrideUrlLoading(page, other);
		shadowOf(page).pushEntryToHistory(other);
		page.goBack();
		client.shouldOverrideUrlLoading(page, other);
		// getUrl reports what the client made the view load, so this shows that the link was
		// followed.
		assertEquals(other, page.getUrl());
		// a local page with a web address in its query opens as it is
		String local = "file:///android_asset/www/back.html?to=" + home;
		client.shouldOverrideUrlLoading(page, local);
		assertEquals(local, page.getUrl());
	}

	@Test
	public void nativeAppIsDownloadedForTheInstallerThenLaunched() {
		IndexActivity index = signIn("zhangsan", "123456");
		GridView grid = myApps(index);
		tap(grid, "A003");
		answerNotInstalled(index);
		// peek leaves the intent in the queue; getNextStartedActivity below takes it out, so the
		// later launch check sees only the launch intent.
		waitFor("the installer to be asked", () -> shadowOf(index).peekNextStartedActivity() != null);
		Intent install = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/GSPAppCenter/download/A0032.1.apk"));
		// A length above zero shows that the server's bytes were written, not just that an empty
		// file was created.
		assertTrue("the package the server serves", new File(install.getData().getPath()).length() > 0);

		// the installer put the package on the device
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.caldanor.attendance";
		shadowOf(index.getPackageManager()).installPackage(installed);
		ComponentName launcher = new ComponentName("com.caldanor.attendance", "com.caldanor.attendance.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(index.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(index.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		// With the package now installed, tapping the same app launches it instead of asking to
		// install.
		tap(grid, "A003");
		assertEquals(launcher, shadowOf(index).getNextStartedActivity().getComponent());
	}

	@Test
	public void failedDownloadSaysSoAndClosesItsProgress() {
		// Adds A005 to the user's apps and points it at a package path; the test expects the
		// download of that path to fail.
		server.users.get("zhangsan").apps.add("A005");
		server.apps.get("A005").addProperty("Uri", "/cwbase/files/apk/gone.apk");
		IndexActivity index = signIn("zhangsan", "123456");
		tap(myApps(index), "A005");
		answerNotInstalled(index);
		waitFor("the failure", () -> app().getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
		// Every dialog that was shown, the progress dialog included, must be closed after the
		// failure.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("no dialog is left", dialog.isShowing());
		}
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void cancelledDownloadDoesNotReachTheInstaller() throws Exception {
		IndexActivity index = signIn("zhangsan", "123456");
		GridView grid = myApps(index);
		synchronized (server) { // the stand-in answers once this ends, so the download is still running
			tap(grid, "A003");
			answerNotInstalled(index);
			waitFor("the progress", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ratio_text) != null
					&& ShadowDialog.getLatestDialog().isShowing());
			// Cancelling happens while the lock is still held, so the download has not finished
			// when it is cancelled.
			clickInDialog(R.id.cancel_bt);
		}
		// The download runs off the main thread, so the test waits in real time and then runs the
		// posted main-looper work before it checks that no installer intent followed.
		Thread.sleep(1200);
		idle();
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void aboutShowsVersionChecksUpdatesAndOpensTourAndAgreement() {
		IndexActivity index = signIn("zhangsan", "123456");
		// Tab index 3 is the one that holds about_layout.
		openTab(index, 3);
		index.findViewById(R.id.about_layout).performClick();
		AboutActivity about = next(index, AboutActivity.class);
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());

		about.findViewById(R.id.version_update_layout).performClick();
		waitFor("the answer", () -> app().getString(R.string.version_newest).equals(ShadowToast.getTextOfLatestToast()));
		// Raises the server's version policy above the installed 1.0.0, so the second check offers
		// an update instead of saying the app is the newest.
		server.setVersionPolicy("1.0.1", "1.0.0");
		about.findViewById(R.id.version_update_layout).performClick();
		waitFor("the update offer", () -> text(ShadowDialog.getLatestDialog(), R.id.text).equals(app().getString(R.string.check_has_update)));

		// Closes the offer, so the later checks of the tour and agreement screens start with no
		// dialog open.
		ShadowDialog.getLatestDialog().dismiss();
		about.findViewById(R.id.feature_layout).performClick();
		FeatureActivity tour = next(about, FeatureActivity.class);
		assertEquals(View.VISIBLE, tour.findViewById(R.id.header_layout).getVisibility());
		assertEquals(3, ((ViewPager) tour.findViewById(R.id.viewpager)).getAdapter().getCount());
		about.findViewById(R.id.user_protocol_layout).performClick();
		UserAgreementActivity agreement = next(about, UserAgreementActivity.class);
		assertEquals(app().getString(R.string.license_agreement_title), ((TextView) agreement.findViewById(R.id.header_text)).getText().toString());
	}

	@Test
	public void pageCallsGloSessionService() {
		IndexActivity index = signIn("zhangsan", "123456");
		tap(myApps(index), "A001");
		ImpActivity imp = next(index, ImpActivity.class);
		// The object registered under the name "imp" is fetched and called directly, the way page
		// script would call it.
		ImpActivity.ImpBridge bridge = (ImpActivity.ImpBridge) shadowOf(rootPage(imp)).getJavascriptInterface("imp");

		String session = bridge.exec("GloSessionService", "getGloSession", "{}");
		// The value passed must be the state of a session that the server holds for zhangsan.
		assertTrue(server.sessions.values().stream().anyMatch(s -> s.userCode.equals("zhangsan") && s.state.equals(session)));
		assertEquals("blueSkin", bridge.exec("GloSessionService", "getSkinConfig", "{}"));
		// "Close" is a method the service does not take, unlike getClose below, so it answers
		// "error" and the activity stays open.
		assertEquals("error", bridge.exec("GloSessionService", "Close", "{}"));
		assertFalse(imp.isFinishing());
		assertEquals("error", bridge.exec("NoSuchService", "getGloSession", "{}"));

		// The key is a server file path; the download should end with an activity started to open
		// the file, whose type follows the .png name.
		bridge.exec("GloSessionService", "downloadFile", "{\"key\":\"/cwbase/files/pictures/A001-1.png\"}");
		waitFor("the file to open", () -> shadowOf(imp).peekNextStartedActivity() != null);
		Intent open = shadowOf(imp).getNextStartedActivity();
		assertEquals("image/png", open.getType());
		assertTrue(new File(open.getData().getPath()).length() > 0);

		// The activity is reported as the top of its task before this call, as answerNotInstalled
		// does before it confirms a download.
		onTop(imp);
		bridge.exec("GloSessionService", "showInvalidContextDlg", "{}");
		assertEquals(InvalidContextActivity.class.getName(), shadowOf(imp).getNextStartedActivity().getComponent().getClassName());
		bridge.exec("GloSessionService", "getClose", "{}");
		assertTrue(imp.isFinishing());
	}

	/** Taps the My apps tab of the main screen and returns its grid once the apps are in it. */
	private GridView myApps(IndexActivity index) {
		GridView grid = openTab(index, 1).findViewById(R.id.app_grid);
		// Waits until the adapter holds more than one item, not just until an adapter is set.
		waitFor("my apps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
		return grid;
	}

	/** Taps the app with the given id in the grid. */
	private void tap(GridView grid, String appId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (appId.equals(((App) grid.getAdapter().getItem(i)).getAppID())) {
				// The position is passed as both position and id, as in the other item clicks in
				// these tests.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		// An AssertionError fails the test with the missing id instead of clicking nothing.
		throw new AssertionError(appId + " is not in my apps");
	}

	/** Answers yes to "not installed", which starts the download. */
	private void answerNotInstalled(Activity screen) {
		Dialog question = ShadowDialog.getLatestDialog();
		// The text is checked first, so a different dialog is never confirmed by mistake.
		assertEquals(app().getString(R.string.app_not_installed), text(question, R.id.text));
		onTop(screen);
		question.findViewById(R.id.ok_bt).performClick();
		assertFalse(question.isShowing());
	}

	/** The device reports the screen as the top of its task, as it is for the one in front. */
	private void onTop(Activity screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen.getComponentName();
		// The shadow's task list is replaced by a single task, so this screen is the only top
		// activity the device reports.
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static WebView rootPage(ImpActivity imp) {
		// Expects the first child of the content frame to be an ImpWindow; any other view there
		// makes this cast fail.
		return ((ImpWindow) ((FrameLayout) imp.findViewById(R.id.content)).getChildAt(0)).getWebView();
	}
}
