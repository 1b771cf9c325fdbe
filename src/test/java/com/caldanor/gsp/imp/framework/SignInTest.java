/*
 * Walks the app from launch to a signed-in IndexActivity under Robolectric. It covers the
 * first-run shortcut, terms and guide, and adding servers by hand or by QR code. It also covers
 * switching servers, update prompts, and password, Windows-domain, certificate, remembered and
 * migrated logins. Each test sets preferences or server state, calls launch(), and follows the
 * started activities and dialogs. It then checks ServerInstanceUtils' saved instances,
 * MySharedPreference values and the sessions held by the server object. waitFor and waitStarted
 * cover replies that arrive on other threads.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.ui.AuthTypeSelectActivity;
import com.caldanor.gsp.imp.framework.ui.GuideActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.LoginActivity;
import com.caldanor.gsp.imp.framework.ui.LoginConfigActivity;
import com.caldanor.gsp.imp.framework.ui.ServerConfigActivity;
import com.caldanor.gsp.imp.framework.ui.ServerListActivity;
import com.caldanor.gsp.imp.framework.ui.ServiceTermActivity;
import com.caldanor.gsp.imp.framework.ui.UserLoginInfoActivity;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, servers and login, from the launcher against the stand-in server. */
public class SignInTest extends AppTestBase {

	/**
	 * Checks the first run. Confirming the shortcut prompt broadcasts an install-shortcut intent.
	 * The guide opens the terms, and accepting them returns to a three-page guide. Skipping from
	 * the guide's last page asks for config login and records the run and the version.
	 */
	@Test
	public void firstRunAsksForShortcutThenTermsGuideAndConfigLogin() {
		Activity main = launch();
		assertEquals(app().getString(R.string.is_shortcut), dialogText(R.id.text));
		clickInDialog(R.id.ok_bt);
		Intent shortcut = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app().getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The first GuideActivity itself starts the terms screen, and the enter button then starts
		// a fresh guide.
		ServiceTermActivity terms = next(next(main, GuideActivity.class), ServiceTermActivity.class);
		terms.findViewById(R.id.enter_bt).performClick();
		GuideActivity guide = next(terms, GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// skipBt3 is on page index 2, the last of the three, so the pager is moved there first.
		pager.setCurrentItem(2);
		idle();
		guide.findViewById(R.id.skipBt3).performClick();
		assertEquals(app().getString(R.string.config_login_text), dialogText(R.id.text));
		// After the guide, isFirst reads false and the running version is stored as
		// previousVersionCode.
		assertFalse(MySharedPreference.getBooleanInfo(app(), "isFirst", true));
		assertEquals("1.0.0", MySharedPreference.getStringInfo(app(), "previousVersionCode", ""));
	}

	/**
	 * Checks the manual server form. An empty address and a malformed one are refused. A valid
	 * address loads the server's instance and auth type, and another auth type is picked. The
	 * saved entry becomes current and is marked in the list.
	 */
	@Test
	public void addServerByHand() {
		ServerListActivity list = serverListFromConfigLogin();
		assertEquals(app().getString(R.string.add_or_use_demo), text(list, R.id.select_server_text));
		list.findViewById(R.id.display_add_server_layout).performClick();
		list.findViewById(R.id.manual_add_layout).performClick();
		ServerConfigActivity config = next(list, ServerConfigActivity.class);
		config.findViewById(R.id.next_btn).performClick();
		assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast());
		// A non-numeric port makes the address malformed; the host with a numeric port below
		// passes.
		type(config, R.id.server_ip_edit, "http://127.0.0.1:x");
		config.findViewById(R.id.next_btn).performClick();
		assertEquals("服务器地址格式不正确", ShadowToast.getTextOfLatestToast());
		type(config, R.id.server_ip_edit, "127.0.0.1:80");
		type(config, R.id.server_name_edit, "Local");
		config.findViewById(R.id.next_btn).performClick();
		LoginConfigActivity loginConfig = next(config, LoginConfigActivity.class);
		assertEquals("移动应用中心", text(loginConfig, R.id.instance_text));
		assertEquals("用户名/密码", text(loginConfig, R.id.authtype_text));
		loginConfig.findViewById(R.id.authtype_layout).performClick();
		// The request is peeked before next() consumes it, because receiveResult needs that exact
		// intent to route the picker's result back.
		Intent request = shadowOf(loginConfig).peekNextStartedActivity();
		AuthTypeSelectActivity select = next(loginConfig, AuthTypeSelectActivity.class);
		// Row 1 of the auth-type list is the Windows domain, which is stored with the code
		// "Windows".
		tapRow(select.findViewById(R.id.select_list), 1);
		shadowOf(loginConfig).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Windows 域", text(loginConfig, R.id.authtype_text));
		loginConfig.findViewById(R.id.show_date_check).performClick();
		loginConfig.findViewById(R.id.complete_bt).performClick();
		ServerInstance saved = ServerInstanceUtils.getServerInstanceList(app()).get(0);
		assertEquals("127.0.0.1:80", saved.getServerIP());
		assertEquals("IMMS", saved.getInstanceCode());
		assertEquals("Windows", saved.getAuthTypeCode());
		assertTrue(saved.getIsShowDate());
		// The newly saved server's id is stored as the current serverID.
		assertEquals(saved.getServerID(), MySharedPreference.getStringInfo(app(), "serverID", ""));
		list = next(loginConfig, ServerListActivity.class);
		ListView rows = list.findViewById(R.id.server_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Local", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// The mark image flags row 0 as the server in use.
		assertEquals(View.VISIBLE, row.findViewById(R.id.mark_img).getVisibility());
	}

	/**
	 * Checks that a 502 with no body from the server address ends in the network-failure toast.
	 */
	@Test
	public void serverErrorWithoutBodyIsReported() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back below.
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", exchange -> {
			// A length of -1 sends the headers with no response body.
			exchange.sendResponseHeaders(502, -1);
			exchange.close();
		});
		gateway.start();
		try {
			ServerListActivity list = serverListFromConfigLogin();
			list.findViewById(R.id.display_add_server_layout).performClick();
			list.findViewById(R.id.manual_add_layout).performClick();
			ServerConfigActivity config = next(list, ServerConfigActivity.class);
			type(config, R.id.server_ip_edit, "127.0.0.1:" + gateway.getAddress().getPort());
			type(config, R.id.server_name_edit, "Gateway");
			config.findViewById(R.id.next_btn).performClick();
			waitFor("the failure", () -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopped with no delay even when the test fails, so the port is released.
			gateway.stop(0);
		}
	}

	/**
	 * Checks adding a server by QR code. A blank picture is not recognised. A code holding the
	 * server JSON saves one entry, which becomes current. Deleting that entry in edit mode empties
	 * the list and clears the current server.
	 */
	@Test
	public void addServerFromQrCode() throws Exception {
		ServerListActivity list = serverListFromConfigLogin();
		Bitmap noCode = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// A plain 100x100 bitmap yields not_recognize and saves nothing.
		scan(list, noCode);
		assertEquals(app().getString(R.string.not_recognize), ShadowToast.getTextOfLatestToast());
		// The JSON carries the server, instance and auth type; its values reappear on the saved
		// entry below.
		JSONObject shared = new JSONObject().put("serverIP", "127.0.0.1").put("serverName", "扫码服务器")
				.put("instanceCode", "GSP02").put("instanceName", "分公司").put("authTypeCode", "UserPassword")
				.put("authTypeName", "用户名/密码").put("isShowDate", false).put("isSSL", false);
		scan(list, qrCode(shared.toString()));
		List<ServerInstance> saved = ServerInstanceUtils.getServerInstanceList(app());
		assertEquals(1, saved.size());
		assertEquals("扫码服务器", saved.get(0).getServerName());
		assertEquals("GSP02", saved.get(0).getInstanceCode());
		assertEquals(saved.get(0).getServerID(), app().getServerInstance().getServerID());
		// The header text switches to select_a_server once a server is saved.
		assertEquals(app().getString(R.string.select_a_server), text(list, R.id.select_server_text));
		list.findViewById(R.id.edit_bt).performClick();
		ListView rows = list.findViewById(R.id.server_list);
		// Edit mode shows a delete image on each row; tapping the one on row 0 removes the only
		// entry.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_img).performClick();
		assertEquals(0, ServerInstanceUtils.getServerInstanceList(app()).size());
		assertNull(app().getServerInstance());
		assertEquals(app().getString(R.string.add_or_use_demo), text(list, R.id.select_server_text));
	}

	/**
	 * Checks the server list while signed in. The server in use cannot be deleted, and the other
	 * server opens for editing. Choosing the other server asks to log out, restarts at
	 * MainActivity with it current, and ends the old session on the server.
	 */
	@Test
	public void chooseEditDeleteAndSwitchWhileSignedInLogsOut() {
		IndexActivity index = signIn("zhangsan", "123456");
		// A second saved server, "other", gives the list a row 1 that is not in use.
		ServerInstance other = new ServerInstance("other", "Other", "127.0.0.1", "GSP02", "UserPassword", "", "",
				"", "", "", "分公司", "用户名/密码", false, false, false, true);
		ServerInstanceUtils.saveServerInstance(app(), other);
		openTab(index, 3);
		index.findViewById(R.id.login_info_layout).performClick();
		UserLoginInfoActivity info = next(index, UserLoginInfoActivity.class);
		info.findViewById(R.id.select_server_btn).performClick();
		ServerListActivity list = next(info, ServerListActivity.class);
		ListView rows = list.findViewById(R.id.server_list);
		// Row 0 is the server in use; its menu item 1 deletes and is refused with
		// cannot_delete_server_inuse.
		swipeMenu(rows, 0, 1);
		assertEquals(app().getString(R.string.cannot_delete_server_inuse), ShadowToast.getTextOfLatestToast());
		// Menu item 0 on row 1 opens ServerConfigActivity with that entry in the serverInstance
		// extra.
		swipeMenu(rows, 1, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ServerConfigActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("other", ((ServerInstance) edit.getSerializableExtra("serverInstance")).getServerID());
		tapRow(rows, 1);
		assertEquals(app().getString(R.string.is_logout_inter_new), dialogText(R.id.text));
		clickInDialog(R.id.ok_bt);
		next(list, MainActivity.class);
		assertEquals("other", MySharedPreference.getStringInfo(app(), "serverID", ""));
		// No session for zhangsan remains on the server after the switch.
		assertFalse(server.sessions.values().stream().anyMatch(s -> "zhangsan".equalsIgnoreCase(s.userCode)));
	}

	/**
	 * Checks that cancelling the config-login dialog on a returning run signs in to the demo
	 * server as demouser.
	 */
	@Test
	public void demoLoginFromConfigLogin() {
		MySharedPreference.saveInfo(app(), "isFirst", false);
		Activity main = launch();
		Dialog configLogin = ShadowDialog.getLatestDialog();
		clickInDialog(R.id.cancel_bt);
		waitStarted(main, IndexActivity.class);
		assertFalse(configLogin.isShowing());
		assertEquals("demo-server.example", app().getServerInstance().getServerIP());
		assertTrue(server.sessions.values().stream().anyMatch(s -> "demouser".equalsIgnoreCase(s.userCode)));
	}

	@Test
	public void optionalUpdateCanBeSkipped() {
		// With the second version equal to the running 1.0.0, cancel reads do_not_update. The
		// forced test sets both versions to 2.0.0, and there cancel reads exit.
		server.setVersionPolicy("1.1.0", "1.0.0");
		rememberLogin("zhangsan", "123456", "IMMS");
		Activity main = launch();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(app().getString(R.string.do_not_update), dialogText(R.id.cancel_bt));
		assertEquals("新版本修复了若干问题", dialogText(R.id.text));
		clickInDialog(R.id.cancel_bt);
		waitStarted(main, IndexActivity.class);
	}

	/**
	 * Checks a forced update: confirming downloads the package to external storage, starts a view
	 * intent that installs it and finishes the launching activity.
	 */
	@Test
	public void forcedUpdateDownloadsAndInstalls() {
		server.setVersionPolicy("2.0.0", "2.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		rememberLogin("zhangsan", "123456", "IMMS");
		Activity main = launch();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(app().getString(R.string.exit), dialogText(R.id.cancel_bt));
		clickInDialog(R.id.ok_bt);
		// null accepts any started intent, and the install intent is then checked by action and
		// type instead of by class.
		Intent install = waitStarted(main, null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file behind the intent's URI must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(main.isFinishing());
	}

	/**
	 * Checks that an app code absent on the server shows a dialog offering the download. A failed
	 * download then shows update_fail and the same dialog again, and no activity is started.
	 */
	@Test
	public void appCodeMismatchAndFailedDownloadShowTheDialogAgain() throws Exception {
		// The update URL points at a file the server does not serve, so the download fails.
		server.settings.getAsJsonObject("versionPolicy").addProperty("UpdateUrl", "/cwbase/files/update/missing.apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		rememberLogin("zhangsan", "123456", "NOPE");
		Activity main = launch();
		waitFor("mismatch dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("服务器上没有应用实例 NOPE", dialogText(R.id.text));
		assertEquals(app().getString(R.string.download_new_app), dialogText(R.id.ok_bt));
		Dialog first = ShadowDialog.getLatestDialog();
		clickInDialog(R.id.ok_bt);
		// The dialog must be a different one from the first and contain the text view.
		waitFor("the dialog again", () -> ShadowDialog.getLatestDialog() != first
				&& ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
		assertEquals(app().getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("服务器上没有应用实例 NOPE", dialogText(R.id.text));
		// Waits 1.2 seconds, runs the looper, and then checks that nothing was launched.
		Thread.sleep(1200);
		idle();
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	/**
	 * Checks the login screen. The remembered user name is filled in, and an empty name or
	 * password is refused locally. A wrong password shows the server's message. A correct login
	 * with auto-login checked saves the flag and the encrypted password.
	 */
	@Test
	public void passwordLoginWithErrorsThenRemembered() throws Exception {
		// Remembering no password makes launch stop at the login screen.
		rememberLogin("zhangsan", null, "IMMS");
		LoginActivity login = next(launch(), LoginActivity.class);
		assertEquals("zhangsan", text(login, R.id.username));
		type(login, R.id.username, "");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(app().getString(R.string.username_cannot_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "zhangsan");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(app().getString(R.string.password_cannot_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "wrong-pw");
		login.findViewById(R.id.login_bt).performClick();
		waitFor("the server's message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.show_text) != null);
		assertTrue(dialogText(R.id.show_text).length() > 0);
		clickInDialog(R.id.ok_bt);
		type(login, R.id.password, "123456");
		// checkBox_two sets auto-login, as the saved flag below shows.
		login.findViewById(R.id.checkBox_two).performClick();
		login.findViewById(R.id.login_bt).performClick();
		waitStarted(login, IndexActivity.class);
		ServerInstance saved = ServerInstanceUtils.getServerInstanceList(app()).get(0);
		assertTrue(saved.getIsAutoLogin());
		// The stored password is encrypted; decrypting it gives back what was typed.
		assertEquals("123456", EncryptUtil.decrypt(saved.getPassword()));
	}

	/**
	 * Checks that a Windows login asks for a domain name and stores the one used.
	 */
	@Test
	public void windowsDomainLogin() {
		rememberLogin("zhangsan", null, "IMMS");
		// The auth type is changed on the current instance before launch, so the login screen asks
		// for the domain.
		app().getServerInstance().setAuthTypeCode("Windows");
		LoginActivity login = next(launch(), LoginActivity.class);
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(app().getString(R.string.domainname_cannot_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.domainname_edit, "CALDANOR");
		login.findViewById(R.id.login_bt).performClick();
		waitStarted(login, IndexActivity.class);
		assertEquals("CALDANOR", ServerInstanceUtils.getServerInstanceList(app()).get(0).getDomainName());
	}

	/**
	 * Checks that a certificate file in external storage is offered on the login screen. Logging
	 * in with it stores the file name and opens a session for zhangsan.
	 */
	@Test
	public void certificateLogin() throws Exception {
		// The source path is relative to the working directory; REPLACE_EXISTING lets the copy
		// overwrite a file left by an earlier run.
		Files.copy(Paths.get("stubs/server/zhangsan.pfx"),
				new File(Environment.getExternalStorageDirectory(), "zhangsan.pfx").toPath(), StandardCopyOption.REPLACE_EXISTING);
		rememberLogin("", null, "IMMS");
		app().getServerInstance().setAuthTypeCode("Certificate");
		LoginActivity login = next(launch(), LoginActivity.class);
		assertEquals("zhangsan.pfx", text(login, R.id.cert_edit));
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login_bt).performClick();
		waitStarted(login, IndexActivity.class);
		assertEquals("zhangsan.pfx", ServerInstanceUtils.getServerInstanceList(app()).get(0).getCertificatePath());
		assertTrue(server.sessions.values().stream().anyMatch(s -> "zhangsan".equalsIgnoreCase(s.userCode)));
	}

	/**
	 * Checks that a remembered password signs in on launch and leaves a session that is no longer
	 * pending.
	 */
	@Test
	public void autoLoginWithRememberedPasswordEndsOnIndex() {
		IndexActivity index = signIn("zhangsan", "123456");
		assertFalse(index.isFinishing());
		assertTrue(server.sessions.values().stream().anyMatch(s -> "zhangsan".equalsIgnoreCase(s.userCode) && !s.pending));
	}

	/**
	 * Checks the upgrade path. Single-server keys left in preferences become one saved instance
	 * with encrypted passwords, and the old keys are cleared. Auto-login still reaches
	 * IndexActivity.
	 */
	@Test
	public void autoLoginAfterUpgradeFromSingleServerSettings() throws Exception {
		// The old-style keys, each saved as a plain preference string.
		String[][] old = { { "ServerIP", "127.0.0.1" }, { "appCode", "IMMS" }, { "typeCode", "UserPassword" },
				{ "userName", "zhangsan" }, { "password", "123456" }, { "certPassword", "cert-pw" } };
		for (String[] setting : old) {
			MySharedPreference.saveInfo(app(), setting[0], setting[1]);
		}
		MySharedPreference.saveInfo(app(), "isRememberStatus", true);
		MySharedPreference.saveInfo(app(), "isFirst", false);
		waitStarted(launch(), IndexActivity.class);
		ServerInstance migrated = ServerInstanceUtils.getServerInstanceList(app()).get(0);
		assertEquals("123456", EncryptUtil.decrypt(migrated.getPassword()));
		assertEquals("cert-pw", EncryptUtil.decrypt(migrated.getCertPassword()));
		// The old ServerIP key reads empty after the migration.
		assertEquals("", MySharedPreference.getStringInfo(app(), "ServerIP", ""));
	}

	/** A returning user with no server: the ConfigLogin dialog's setting button opens the list. */
	private ServerListActivity serverListFromConfigLogin() {
		// With isFirst set to false, launch shows the config-login dialog first, as checked below.
		MySharedPreference.saveInfo(app(), "isFirst", false);
		Activity main = launch();
		assertEquals(app().getString(R.string.config_login_text), dialogText(R.id.text));
		clickInDialog(R.id.ok_bt);
		return next(main, ServerListActivity.class);
	}

	/** A frame holding the text as a QR code, made as ShareQrCodeActivity makes one. */
	private Bitmap qrCode(String text) throws Exception {
		// The UTF-8 hint lets non-ASCII text, such as the Chinese server name, encode correctly.
		java.util.Hashtable<com.google.zxing.EncodeHintType, Object> hints = new java.util.Hashtable<>();
		hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
		int[] pixels = new int[400 * 400];
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				// The copy is row-major: pixel (x, y) lands at y * 400 + x, so (3, 2) goes to
				// index 803. Set modules are opaque black and the rest opaque white.
				pixels[y * 400 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, 400, 0, 0, 400, 400);
		return bitmap;
	}

	/** Waits until the activity starts another one (of the given class, or any) and returns the intent. */
	private Intent waitStarted(Activity from, Class<?> expected) {
		// Peeking leaves the intent queued while polling, and it is only taken off once it
		// matches. With expected null, the component is never read.
		waitFor("a started activity", () -> {
			Intent peek = shadowOf(from).peekNextStartedActivity();
			return peek != null && (expected == null || expected.getName().equals(peek.getComponent().getClassName()));
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Swipes the row to the left to open its menu, then taps the menu's item. */
	private void swipeMenu(ListView rows, int position, int item) {
		// idle() runs first so the list is laid out. getChildAt counts visible children, so the
		// position must be on screen.
		idle();
		View row = rows.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down near the right edge, a move to the middle, a move to 5 px from the left and up
		// there, 20 ms apart, make a leftward swipe across the row.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rows.getWidth() - 5, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, rows.getWidth() / 2f, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 5, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, y, 0));
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(item).performClick();
		idle();
	}

	private void tapRow(ListView list, int position) {
		// The clicked view is a fresh one built by the adapter, and position is passed as both the
		// position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}
