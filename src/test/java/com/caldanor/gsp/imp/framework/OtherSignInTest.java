/*
 * Walks the app's other ways in and out: launch with another app's parameters, password recovery,
 * password expiry, device registration states, a lost session, and logging out. Each test seeds
 * the server or the saved login, launches, then follows the screen chain with next(), which
 * expects the named activity to start from the given one. Dialogs are matched by the text in a
 * given view of the latest one shown and are answered by button id. Outcomes are checked on both
 * sides: the screen reached, and the server's users, sessions or devices.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.caldanor.gsp.imp.framework.ui.DeviceApprovalDetailsActivity;
import com.caldanor.gsp.imp.framework.ui.DeviceRegisterActivity;
import com.caldanor.gsp.imp.framework.ui.ForgotPwActivity;
import com.caldanor.gsp.imp.framework.ui.GuideActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.InvalidContextActivity;
import com.caldanor.gsp.imp.framework.ui.LoginActivity;
import com.caldanor.gsp.imp.framework.ui.ModifyPwForExpiredActivity;
import com.caldanor.gsp.imp.framework.ui.PasswordAuthenActivity;
import com.caldanor.gsp.imp.framework.ui.ResetPwActivity;
import com.caldanor.gsp.imp.framework.ui.ServiceTermActivity;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other ways in and out, from the launcher against the stand-in server. */
public class OtherSignInTest extends AppTestBase {

	@Test
	public void firstStartFromAnotherAppSignsOnWithItsParameters() throws Exception {
		// The credentials travel as JSON encrypted with the app's EncryptUtil, inside plain JSON
		// that also carries the server address, app code and auth type.
		String loginString = EncryptUtil.encrypt(new JSONObject().put("UserID", "zhangsan")
				.put("Password", "123456").put("DomainPath", "").toString());
		// Starts from the launcher intent, as another app opening this one would, with the
		// parameters as an extra.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		intent.putExtra("loginPrms", new JSONObject().put("serverIP", "127.0.0.1").put("appCode", "IMMS")
				.put("authTypeValue", "UserPassword").put("loginString", loginString).put("isSSL", false).toString());
		Activity main = start(intent);
		// The first start asks whether to create a shortcut, and declining lets it continue.
		waitForDialog(R.id.text, app().getString(R.string.is_shortcut));
		clickInDialog(R.id.cancel_bt);
		// A first start runs through the guide, the service terms and the guide again before the
		// main screen.
		ServiceTermActivity terms = next(next(main, GuideActivity.class), ServiceTermActivity.class);
		terms.findViewById(R.id.enter_bt).performClick();
		GuideActivity guide = next(terms, GuideActivity.class);
		guide.findViewById(R.id.skipBt1).performClick();
		next(guide, IndexActivity.class);
		// The server address from the parameters becomes the app's configured server.
		assertEquals("127.0.0.1", app().getServerInstance().getServerIP());
		// Signing on from another app creates a session whose station begins with "sso:".
		assertTrue(server.sessions.values().stream()
				.anyMatch(s -> s.userCode.equals("zhangsan") && s.station.startsWith("sso:")));
		assertEquals("zhangsan", MySharedPreference.getStringInfo(app(), "tempUser", ""));
	}

	@Test
	public void forgotPasswordByCaptchaThenLoginWithTheNewOne() {
		// The saved login has no password, so the launch stops at the login screen.
		rememberLogin("zhangsan", null, "IMMS");
		LoginActivity login = next(launch(), LoginActivity.class);
		login.findViewById(R.id.foget_pwd_layout).performClick();
		ForgotPwActivity forgot = next(login, ForgotPwActivity.class);
		// The recovery mode shown is by mobile.
		assertTrue(text(forgot, R.id.mode_text).contains(app().getString(R.string.mobile)));
		type(forgot, R.id.username_edit, "zhangsan");
		forgot.findViewById(R.id.get_captcha_bt).performClick();
		// After a successful request, the button counts down and stays disabled.
		waitFor("the countdown", () -> text(forgot, R.id.get_captcha_bt).endsWith(app().getString(R.string.time_to_reget)));
		assertEquals(app().getString(R.string.get_captcha_success), ShadowToast.getTextOfLatestToast());
		assertFalse(forgot.findViewById(R.id.get_captcha_bt).isEnabled());
		String captcha = server.captchas.get("zhangsan");
		// Picks a code certain to differ from the one the server issued: "111111" if it issued
		// "000000", otherwise "000000".
		type(forgot, R.id.captcha_edit, captcha.equals("000000") ? "111111" : "000000");
		forgot.findViewById(R.id.next_step_bt).performClick();
		// The wrong code is refused with this dialog, and the screen stays.
		waitForDialog(R.id.show_text, "验证码错误");
		clickInDialog(R.id.ok_bt);
		type(forgot, R.id.captcha_edit, captcha);
		forgot.findViewById(R.id.next_step_bt).performClick();
		ResetPwActivity reset = next(forgot, ResetPwActivity.class);
		type(reset, R.id.new_pw_edit, "654321");
		// The confirmation differs in its last digit.
		type(reset, R.id.confirm_pw_edit, "654320");
		reset.findViewById(R.id.complete_bt).performClick();
		assertEquals(app().getString(R.string.pw_not_match), dialogText(R.id.show_text));
		clickInDialog(R.id.ok_bt);
		type(reset, R.id.confirm_pw_edit, "654321");
		reset.findViewById(R.id.complete_bt).performClick();
		// The reset returns to the login screen, and the server already holds the new password.
		login = next(reset, LoginActivity.class);
		assertEquals("654321", server.users.get("zhangsan").password);
		type(login, R.id.password, "654321");
		login.findViewById(R.id.login_bt).performClick();
		next(login, IndexActivity.class);
	}

	@Test
	public void expiredPasswordAtLoginIsChangedThenLoginWorks() {
		// This user's password is expired on the server, so even the automatic sign-in at launch
		// reports it.
		rememberLogin("wangwu", "123456", "IMMS");
		Activity main = launch();
		waitForDialog(R.id.text, app().getString(R.string.your_password_expiration));
		// Cancel falls back to the login screen.
		clickInDialog(R.id.cancel_bt);
		LoginActivity first = next(main, LoginActivity.class);
		type(first, R.id.password, "123456");
		first.findViewById(R.id.login_bt).performClick();
		waitForDialog(R.id.text, app().getString(R.string.your_password_expiration));
		clickInDialog(R.id.cancel_bt);
		// Cancel closes the dialog without leaving another one open, and the typed password is
		// kept for a retry.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("123456", text(first, R.id.password));
		first.findViewById(R.id.login_bt).performClick();
		waitForDialog(R.id.text, app().getString(R.string.your_password_expiration));
		// OK opens the change screen for expired passwords, with the user name filled in.
		clickInDialog(R.id.ok_bt);
		ModifyPwForExpiredActivity modify = next(first, ModifyPwForExpiredActivity.class);
		assertEquals("wangwu", text(modify, R.id.user_name_edit));
		// The password policy text comes from the server.
		waitFor("the password policy", () -> text(modify, R.id.pw_policy_text).equals("密码长度至少 6 位"));
		type(modify, R.id.old_pw_edit, "123456");
		type(modify, R.id.new_pw_edit, "abcdef");
		// The confirmation differs in its last letter.
		type(modify, R.id.confirm_pw_edit, "abcdeg");
		modify.findViewById(R.id.complete_bt).performClick();
		assertEquals(app().getString(R.string.newpw_not_match), dialogText(R.id.show_text));
		clickInDialog(R.id.ok_bt);
		type(modify, R.id.confirm_pw_edit, "abcdef");
		modify.findViewById(R.id.complete_bt).performClick();
		LoginActivity login = next(modify, LoginActivity.class);
		// Changing the password clears the expired flag on the server.
		assertFalse(server.users.get("wangwu").passwordExpired);
		type(login, R.id.password, "abcdef");
		login.findViewById(R.id.login_bt).performClick();
		next(login, IndexActivity.class);
		assertTrue(server.sessions.values().stream().anyMatch(s -> s.userCode.equals("wangwu")));
	}

	@Test
	public void unknownDeviceIsRegisteredAndOnceApprovedSignsIn() {
		// The device ID the app reports, used as the key of the server's device records.
		String udid = AppUtil.getMyUUID(app());
		// In these tests, signing in with app code GSP02 checks the device, while the IMMS
		// sign-ins do not.
		rememberLogin("lisi", "123456", "GSP02");
		Activity main = launch();
		waitForDialog(R.id.text, app().getString(R.string.device_not_register));
		clickInDialog(R.id.ok_bt);
		DeviceRegisterActivity register = next(main, DeviceRegisterActivity.class);
		// The device name is preset to the user's display name plus a mobile suffix.
		assertEquals("李四" + app().getString(R.string._mobile), text(register, R.id.device_name_edit));
		assertEquals(View.VISIBLE, register.findViewById(R.id.phone_num_img).getVisibility());
		type(register, R.id.phone_num_edit, "");
		// An empty phone number is refused with a toast.
		register.findViewById(R.id.regesiter_btn).performClick();
		assertEquals(app().getString(R.string.phone_num_cannot_null), ShadowToast.getTextOfLatestToast());
		type(register, R.id.phone_num_edit, "13800000002");
		register.findViewById(R.id.regesiter_btn).performClick();
		waitForDialog(R.id.show_text, app().getString(R.string.register_submit_waitting_verify));
		// The server now holds the device in state 3, the state whose launch message below is the
		// waiting-for-verification one.
		assertEquals(3, server.deviceState(udid));
		assertEquals("13800000002", server.devices.get(udid).info.get("phone_number"));
		clickInDialog(R.id.ok_bt);
		next(register, LoginActivity.class);
		// Approving the device on the server with state 1 lets the next launch sign straight in.
		server.setDeviceState(udid, 1, "");
		next(launch(), IndexActivity.class);
	}

	@Test
	public void disabledWaitingBlacklistedAndRejectedDevicesStopAtLogin() {
		String udid = AppUtil.getMyUUID(app());
		rememberLogin("lisi", "123456", "GSP02");
		// Each state is paired by index with the text its launch shows.
		int[] states = { 2, 3, 5 };
		int[] texts = { R.string.device_disabled_cannot_login, R.string.device_waitting_verify, R.string.device_in_blacklist };
		for (int i = 0; i < states.length; i++) {
			// Each state gets a fresh launch, and each launch ends at the login screen.
			server.setDeviceState(udid, states[i], "");
			Activity main = launch();
			waitForDialog(R.id.show_text, app().getString(texts[i]));
			clickInDialog(R.id.ok_bt);
			next(main, LoginActivity.class);
		}
		// State 4 with a reason opens the approval details, which show the reason and offer to
		// register again.
		server.setDeviceState(udid, 4, "设备信息不全");
		DeviceApprovalDetailsActivity details = next(launch(), DeviceApprovalDetailsActivity.class);
		assertEquals("设备信息不全", text(details, R.id.reason_text));
		details.findViewById(R.id.register_btn).performClick();
		DeviceRegisterActivity register = next(details, DeviceRegisterActivity.class);
		type(register, R.id.phone_num_edit, "13800000002");
		register.findViewById(R.id.regesiter_btn).performClick();
		waitForDialog(R.id.show_text, app().getString(R.string.register_submit_waitting_verify));
		// Registering again puts the device back to waiting.
		assertEquals(3, server.deviceState(udid));
	}

	@Test
	public void expiredSessionSignsInAgain() {
		IndexActivity index = signIn("zhangsan", "123456");
		// Dropping every server session makes the app's next request fail as an invalid context.
		server.sessions.clear();
		// Opening tab 3 sends such a request.
		openTab(index, 3);
		InvalidContextActivity invalid = next(index, InvalidContextActivity.class);
		waitForDialog(R.id.text, app().getString(R.string.invalid_context));
		clickInDialog(R.id.ok_bt);
		// OK signs in again with the saved login, and a new session exists.
		next(invalid, IndexActivity.class);
		assertTrue(server.sessions.values().stream().anyMatch(s -> s.userCode.equals("zhangsan")));
	}

	@Test
	public void secondPasswordCheckAfterSignIn() {
		// The device is approved first, so that signing in with GSP02 gets through to the main
		// screen.
		server.setDeviceState(AppUtil.getMyUUID(app()), 1, "");
		IndexActivity index = signIn("zhangsan", "123456", "GSP02");
		// The main screen then asks for the login password again.
		PasswordAuthenActivity check = next(index, PasswordAuthenActivity.class);
		assertEquals(app().getString(R.string.input_login_password), text(check, R.id.text));
		type(check, R.id.pw_edit, "654321");
		check.findViewById(R.id.submit_bt).performClick();
		// A wrong password gives a toast, clears the field and keeps the screen open.
		assertEquals(app().getString(R.string.reinput_pw), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(check, R.id.pw_edit));
		assertFalse(check.isFinishing());
		type(check, R.id.pw_edit, "123456");
		check.findViewById(R.id.submit_bt).performClick();
		assertTrue(check.isFinishing());
	}

	@Test
	public void logOutFromMoreAndByTwiceBack() {
		IndexActivity index = signIn("zhangsan", "123456");
		openTab(index, 3);
		// Logout in the More tab asks for confirmation.
		index.findViewById(R.id.logout_bt).performClick();
		clickInDialog(R.id.ok_bt);
		// Logout restarts from the main activity, ends the server session, clears the saved GSP
		// state, and then shows the login screen.
		MainActivity restarted = next(index, MainActivity.class);
		assertFalse(server.sessions.values().stream().anyMatch(s -> s.userCode.equals("zhangsan")));
		assertEquals("", app().getGSPState());
		next(restarted, LoginActivity.class);

		index = signIn("zhangsan", "123456");
		// The same down event serves for both presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only warns with a toast and keeps the session.
		assertEquals(app().getString(R.string.reclick_to_desktop), ShadowToast.getTextOfLatestToast());
		assertTrue(server.sessions.values().stream().anyMatch(s -> s.userCode.equals("zhangsan")));
		// The second press ends the session and closes the app.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitFor("the session to end", () -> server.sessions.values().stream().noneMatch(s -> s.userCode.equals("zhangsan")));
		// index was reassigned above, so the lambda needs an effectively final copy.
		IndexActivity exited = index;
		waitFor("the app to close", exited::isFinishing);
	}

	private void waitForDialog(int id, String expected) {
		// Polls until the latest dialog is showing with the expected text in the given view; an
		// older or hidden dialog does not count.
		waitFor("a dialog saying " + expected, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && expected.equals(text(dialog, id));
		});
	}
}
