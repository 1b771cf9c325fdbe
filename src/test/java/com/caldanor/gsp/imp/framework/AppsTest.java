/*
 * Drives the main screen and the app screens the way a user would. Each test signs a user in
 * against the stub server, which AppTestBase resets before every test, then opens a tab or follows
 * the screens the app starts and acts on views as a tap would. It waits until both the stub
 * server's records and the views show the result, instead of sleeping for a fixed time. The
 * helpers at the end read adapters and on-screen rows: names reads every grid item, titles reads
 * only App items, and cell and row run the looper first so that the child views are current.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.plugin.ExternalJsInterface;
import com.caldanor.gsp.imp.framework.ui.AppCenterActivity;
import com.caldanor.gsp.imp.framework.ui.AppDetailsActivity;
import com.caldanor.gsp.imp.framework.ui.GroupAppActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.SearchActivity;
import com.caldanor.gsp.imp.framework.ui.SettingActivity;
import com.caldanor.gsp.imp.framework.ui.SkinActivity;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.widget.MyListView;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen, home page, my apps, app centre, search and skin. */
public class AppsTest extends AppTestBase {

	@Test
	public void mainScreenShowsFourTabsAndOpensTheDefaultOne() {
		// The device is registered with the stub server under the id the app computes for itself,
		// before sign-in reads it.
		server.setDeviceState(AppUtil.getMyUUID(app()), 1, "");
		IndexActivity index = signIn("zhangsan", "123456", "GSP02");
		List<String> labels = new ArrayList<>();
		// collect walks the whole tab host tree in order, so the list order is the tab order.
		collect(index.findViewById(android.R.id.tabhost), R.id.textview, labels);
		assertEquals(Arrays.asList(index.getString(R.string.homepage), index.getString(R.string.my_function),
				index.getString(R.string.message_center), index.getString(R.string.more)), labels);
		// GSP02 names MyApp as its first page
		waitFor("the MyApp tab", () -> ((FragmentTabHost) index.findViewById(android.R.id.tabhost)).getCurrentTab() == 1);
		AdapterView<?> grid = openTab(index, 1).findViewById(R.id.app_grid);
		// The trailing "" is the grid's last entry with an empty name; in the app centre test,
		// tapping that entry opens AppCenterActivity.
		assertEquals(Arrays.asList("公文审批", "费用报销", "移动考勤", ""), names(grid));
		// the home page tab shows the instance's home page
		View home = openTab(index, 0);
		// The home page address is built from the server address and the instance code; IMMS gives
		// .../home/IMMS.html below.
		assertEquals("http://127.0.0.1/cwbase/files/home/GSP02.html",
				shadowOf((android.webkit.WebView) home.findViewById(R.id.msg_center_web)).getLastLoadedUrl());
	}

	@Test
	public void failedInitializeShowsTheErrorAndAnEmptyAppGrid() {
		// a setting the server cannot read makes its Initialize answer 500 (login does not read it)
		server.instances.get("IMMS").add("homePageUri", new JsonArray());
		// a returning user keeps the flag that signIn waits for from an earlier session
		MySharedPreference.saveInfo(app(), "isSecondAuthen", false);
		IndexActivity index = signIn("zhangsan", "123456");
		// The error must be in a dialog that is showing, not just created, and its text must name
		// an exception.
		waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& text(ShadowDialog.getLatestDialog(), R.id.show_text).contains("Exception"));
		AdapterView<?> grid = openTab(index, 1).findViewById(R.id.app_grid);
		// Only the empty-named entry remains, because no apps were loaded.
		assertEquals(Arrays.asList(""), names(grid));
	}

	@Test
	public void homePageLoadsInTheWebViewAndItsScriptReachesTheApp() {
		IndexActivity index = signIn("zhangsan", "123456");
		android.webkit.WebView web = openTab(index, 0).findViewById(R.id.msg_center_web);
		assertEquals("http://127.0.0.1/cwbase/files/home/IMMS.html", shadowOf(web).getLastLoadedUrl());
		ExternalJsInterface script = (ExternalJsInterface) shadowOf(web).getJavascriptInterface("ExternalJsInterface");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's WebView only records the URL, so the client's page-start callback is
		// called by hand. That callback is what lets the page's script ask for the session state.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		String state = script.getGSPState();
		// The state the script receives must be one that the stub server holds for zhangsan's
		// session.
		assertTrue(server.sessions.values().stream().anyMatch(s -> s.state.equals(state) && s.userCode.equals("zhangsan")));
		// a link to a page of another server: that page does not get the session
		client.shouldOverrideUrlLoading(web, "http://elsewhere.example/news.html");
		client.onPageStarted(web, "http://elsewhere.example/news.html", null);
		assertEquals("", script.getGSPState());
		// next fails after 15 seconds unless jump has started the app centre.
		script.jump();
		next(index, AppCenterActivity.class);
	}

	@Test
	public void myAppsGridRemovesAnAppByLongPress() {
		IndexActivity index = signIn("zhangsan", "123456");
		View page = openTab(index, 1);
		AdapterView<?> grid = page.findViewById(R.id.app_grid);
		assertEquals(Arrays.asList("公文审批", "费用报销", "移动考勤", ""), names(grid));
		// A long press on cell 1 (position 1, id 1) switches the grid to delete mode.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 1), 1, 1);
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.cancel_bt).getVisibility());
		// Cell 0 shows no delete mark, while cell 1's mark is the one tapped next.
		assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.delete_markView).getVisibility());
		cell(grid, 1).findViewById(R.id.delete_markView).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(text(confirm, R.id.text).startsWith("费用报销"));
		confirm.findViewById(R.id.ok_bt).performClick();
		// The server's list must drop A002 first; the grid follows after the reply.
		waitFor("the server to drop the app", () -> !server.users.get("zhangsan").apps.contains("A002"));
		waitFor("the grid to drop it", () -> names(grid).equals(Arrays.asList("公文审批", "移动考勤", "")));
	}

	@Test
	public void uninstallRemovesTheUninstalledAppAlone() throws Exception {
		// A005 is given to zhangsan so the grid lists five entries, and both packages are marked
		// installed on the device.
		server.users.get("zhangsan").apps.add("A005");
		for (String name : Arrays.asList("com.caldanor.attendance", "com.caldanor.meeting")) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = name;
			shadowOf(app().getPackageManager()).installPackage(installed);
		}
		IndexActivity index = signIn("zhangsan", "123456");
		AdapterView<?> grid = openTab(index, 1).findViewById(R.id.app_grid);
		assertEquals(Arrays.asList("公文审批", "费用报销", "移动考勤", "移动会议", ""), names(grid));
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 2), 2, 2);
		// the system's uninstall question for 移动考勤 is cancelled, then 移动会议 is uninstalled
		for (int at : new int[] {2, 3}) {
			// Each tap opens the confirm dialog. OK closes it and starts the system's uninstall
			// screen, and reading that intent consumes it, so the second round waits for a new
			// one.
			cell(grid, at).findViewById(R.id.delete_markView).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
			waitFor("the system's question", () -> !ShadowDialog.getLatestDialog().isShowing()
					&& shadowOf(index).getNextStartedActivity() != null);
		}
		// A removal of a package that no listed app uses must leave A005 alone; the half-second
		// sleep gives background work time to act wrongly.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		idle();
		Thread.sleep(500);
		assertTrue(server.users.get("zhangsan").apps.contains("A005"));
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.caldanor.meeting")));
		waitFor("the server to drop the app", () -> !server.users.get("zhangsan").apps.contains("A005"));
		// A003 stays because no removal broadcast was sent for its package.
		assertTrue(server.users.get("zhangsan").apps.contains("A003"));
	}

	@Test
	public void appCentreAddsAnAppThatShowsInMyAppsAndShowsGroupsAndDetails() {
		IndexActivity index = signIn("lisi", "123456");
		AdapterView<?> grid = openTab(index, 1).findViewById(R.id.app_grid);
		// lisi starts with two apps plus the empty entry, so the empty entry sits at position 2.
		assertEquals(Arrays.asList("公文审批", "通讯录", ""), names(grid));
		grid.performItemClick(cell(grid, 2), 2, 2);
		AppCenterActivity center = next(index, AppCenterActivity.class);
		MyListView recommended = center.findViewById(R.id.recommend_app_list);
		MyListView latest = center.findViewById(R.id.latest_app_list);
		waitFor("recommended apps", () -> titles(recommended).equals(Arrays.asList("公文审批", "费用报销", "移动会议")));
		waitFor("latest apps", () -> titles(latest).equals(Arrays.asList("移动会议", "移动考勤", "费用报销", "公文审批", "通讯录")));
		Button add = row(recommended, "费用报销").findViewById(R.id.downstate);
		assertEquals(app().getString(R.string.install), add.getText().toString());
		add.performClick();
		// The tap must reach the server first; the button text only changes to open after that.
		waitFor("the server to add it", () -> server.users.get("lisi").apps.contains("A002"));
		waitFor("the button to open it", () -> text(row(recommended, "费用报销"), R.id.downstate).equals(app().getString(R.string.open)));
		// The icon path is saved under the app id in appicon_config.xml once the app is added.
		assertEquals("/cwbase/files/icons/A002.png",
				PropertiesConfig.getInstance("appicon_config.xml", app()).getProperty("A002"));
		// The grid on the main screen updates while the app centre is still open.
		waitFor("my apps to show it", () -> names(grid).equals(Arrays.asList("公文审批", "通讯录", "费用报销", "")));

		center.findViewById(R.id.tab3_text).performClick();
		MyListView groups = center.findViewById(R.id.group_app_list);
		waitFor("groups", () -> groups.getAdapter() != null && groups.getChildCount() > 2);
		// Subtracting the first visible position turns adapter position 1 into a child index.
		View office = groups.getChildAt(1 - groups.getFirstVisiblePosition());
		assertEquals("办公", text(office, R.id.name));
		assertEquals("3", text(office, R.id.count));
		groups.performItemClick(office, 1, 0);
		GroupAppActivity group = next(center, GroupAppActivity.class);
		assertEquals("办公", text(group.getWindow().getDecorView(), R.id.header_text));
		MyListView list = group.findViewById(R.id.group_app_list);
		waitFor("the group's apps", () -> titles(list).equals(Arrays.asList("公文审批", "费用报销", "移动会议")));
		// Changing the group on the server makes the refresh fetch again, so the list grows from
		// three to four entries.
		server.apps.get("A004").addProperty("Group", "G01");
		group.onRefresh(list);
		waitFor("the refreshed group", () -> titles(list).size() == 4);

		list.performItemClick(row(list, "公文审批"), 1, 0);
		AppDetailsActivity details = next(group, AppDetailsActivity.class);
		waitFor("the description", () -> text(details.getWindow().getDecorView(), R.id.intro_text).equals("在手机上查看并审批公文。"));
		// The pager and the row of views beside it both hold two entries for this app's details.
		assertEquals(2, ((ViewPager) details.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.viewgroup)).getChildCount());
		assertEquals(app().getString(R.string.open), text(details.getWindow().getDecorView(), R.id.downstate));
	}

	@Test
	public void installedAppIsAddedWhileAnotherRowWaitsForItsInstall() {
		// External storage is reported as mounted for the whole test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IndexActivity index = signIn("lisi", "123456");
		openTab(index, 3).findViewById(R.id.appcenter_layout).performClick();
		AppCenterActivity center = next(index, AppCenterActivity.class);
		// The activity manager reports the app centre as the top task, as a device would while the
		// user is in it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = center.getComponentName();
		shadowOf((ActivityManager) center.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		MyListView latest = center.findViewById(R.id.latest_app_list);
		waitFor("latest apps", () -> titles(latest).size() == 5);
		for (String title : Arrays.asList("移动会议", "移动考勤")) {
			// Each row's button starts the installer; reading that intent consumes it, so the
			// second wait sees the second row's start.
			row(latest, title).findViewById(R.id.downstate).performClick();
			waitFor("the installer", () -> shadowOf(center).getNextStartedActivity() != null);
		}
		// Only the attendance package arrives. A003 must be added and marked, and A005, which is
		// still waiting, must stay unmarked.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.caldanor.attendance")));
		waitFor("the server to add it", () -> server.users.get("lisi").apps.contains("A003"));
		waitFor("it to be marked added", () -> added("A003"));
		assertFalse(added("A005"));
	}

	@Test
	public void searchFindsAppsByName() {
		SearchActivity search = search(signIn("zhangsan", "123456"));
		MyListView list = search.findViewById(R.id.app_search_list);
		find(search, "报销");
		waitFor("the result", () -> titles(list).equals(Arrays.asList("费用报销")));
		assertEquals(app().getString(R.string.open), text(row(list, "费用报销"), R.id.downstate));
	}

	@Test
	public void emptySearchFieldAndSearchWithNoResultSayWhy() {
		SearchActivity search = search(signIn("zhangsan", "123456"));
		// A field of only spaces counts as empty. The toast is checked at once, with no wait, so
		// it is shown before any request.
		find(search, "  ");
		assertEquals(app().getString(R.string.content_cannot_null), ShadowToast.getTextOfLatestToast());
		find(search, "不存在的应用");
		// The no-result note comes after the server answers, so it is waited for.
		waitFor("the no-result note", () -> app().getString(R.string.search_null).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, titles(search.findViewById(R.id.app_search_list)).size());
	}

	@Test
	public void skinChangesAndScreensTakeItWhenTheyShowAgain() {
		IndexActivity index = signIn("zhangsan", "123456");
		View more = openTab(index, 3);
		more.findViewById(R.id.setting_layout).performClick();
		SettingActivity setting = next(index, SettingActivity.class);
		setting.findViewById(R.id.skin_layout).performClick();
		SkinActivity skin = next(setting, SkinActivity.class);
		// The blue mark shows the default skin; skinColor reads 1 unless saved.
		assertEquals(View.VISIBLE, skin.findViewById(R.id.blue_mark_img).getVisibility());
		int white = app().getResources().getColor(R.color.text_white);
		int black = app().getResources().getColor(R.color.text_black);
		assertEquals(white, headerColor(more));
		skin.findViewById(R.id.white_blue_layout).performClick();
		assertEquals(app().getString(R.string.change_skin_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, MySharedPreference.getIntInfo(app(), "skinColor", 1));
		assertEquals(View.VISIBLE, skin.findViewById(R.id.white_mark_img).getVisibility());
		assertEquals(View.GONE, skin.findViewById(R.id.blue_mark_img).getVisibility());
		// The skin screen recolours at once; the setting and main screens only recolour when they
		// are shown again.
		assertEquals(black, headerColor(skin.getWindow().getDecorView()));
		skin.findViewById(R.id.back_layout).performClick();
		// Back finishes the skin screen, so setting would be the next screen to show.
		assertTrue(skin.isFinishing());
		showAgain(setting);
		assertEquals(black, headerColor(setting.getWindow().getDecorView()));
		showAgain(index);
		assertEquals(black, headerColor(more));
	}

	private SearchActivity search(IndexActivity index) {
		openTab(index, 3).findViewById(R.id.appcenter_layout).performClick();
		AppCenterActivity center = next(index, AppCenterActivity.class);
		center.findViewById(R.id.search_bt).performClick();
		return next(center, SearchActivity.class);
	}

	private void find(SearchActivity search, String name) {
		type(search, R.id.search_edit, name);
		search.findViewById(R.id.search_bt).performClick();
	}

	/** Pauses and resumes a screen, as when the user comes back to it. */
	private void showAgain(Activity activity) {
		// Pause then resume through the instrumentation runs onPause and onResume, where the
		// screen takes the new skin.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	private boolean added(String appId) {
		// The default "0" makes an id that was never written count as not added.
		return PropertiesConfig.getInstance("appid_config.xml", app()).getProperty(appId, "0").equals("1");
	}

	private int headerColor(View root) {
		return ((TextView) root.findViewById(R.id.header_text)).getCurrentTextColor();
	}

	private static List<String> names(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		// A grid with no adapter yet gives an empty list instead of failing.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(((App) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private View cell(AdapterView<?> grid, int position) {
		idle();
		// idle first so that pending adapter updates are laid out; the index is then made relative
		// to the first visible child.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Names of the apps a list holds (its header and footer rows left out). */
	private static List<String> titles(MyListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Header and footer rows do not hold App items, so they are skipped.
			if (list.getAdapter().getItem(i) instanceof App) {
				titles.add(((App) list.getAdapter().getItem(i)).getName());
			}
		}
		return titles;
	}

	private static View row(MyListView list, String title) {
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Children with no title view, such as headers, are skipped.
			if (child.findViewById(R.id.title) != null && text(child, R.id.title).equals(title)) {
				return child;
			}
		}
		// The message lists the titles that are present, so a failed lookup shows what the list
		// held.
		throw new AssertionError("no row " + title + " in " + titles(list));
	}

	/** Texts of the views with the given id under a view, in order. */
	private static void collect(View view, int id, List<String> texts) {
		// A view with a matching id must be a TextView, or the cast throws ClassCastException.
		if (view.getId() == id) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, texts);
		}
	}
}
