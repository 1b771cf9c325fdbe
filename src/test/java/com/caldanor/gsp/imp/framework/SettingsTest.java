/*
 * Drives the signed-in app through its More page under Robolectric. Each test signs in, taps a row
 * and follows the started activity with next(). It then acts on that activity's views and checks
 * the toasts, the DbDao/GSPConfig rows, the saved server list and the state held by the inherited
 * server object. Replies that come back from the network are awaited with waitFor rather than
 * assumed after a click. MediaProvider answers the media lookup that a camera intent makes. The
 * private helpers open the More tab and its rows, pick times in a dialog and fill in form screens.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.database.DbDao;
import com.caldanor.gsp.imp.framework.database.DbHelper;
import com.caldanor.gsp.imp.framework.ui.FeedBackActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.ModifyPersonalInfoActivity;
import com.caldanor.gsp.imp.framework.ui.ModifyPwActivity;
import com.caldanor.gsp.imp.framework.ui.MoreFrag;
import com.caldanor.gsp.imp.framework.ui.MsgNotifySettingActivity;
import com.caldanor.gsp.imp.framework.ui.MyUUIDActivity;
import com.caldanor.gsp.imp.framework.ui.PersonalSettingActivity;
import com.caldanor.gsp.imp.framework.ui.ServerListActivity;
import com.caldanor.gsp.imp.framework.ui.SettingActivity;
import com.caldanor.gsp.imp.framework.ui.ShareQrCodeActivity;
import com.caldanor.gsp.imp.framework.ui.ShowTxtActivity;
import com.caldanor.gsp.imp.framework.ui.UserLoginInfoActivity;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, personal info, login info and sharing, device id, text, feedback. */
public class SettingsTest extends AppTestBase {

	/**
	 * Checks the settings screen in four steps. The message switch hides and shows the
	 * notification row and saves its state. Clearing the cache deletes cache files but keeps the
	 * server list and the session. The quiet-hours screen refuses an end time before the start
	 * time. The accepted end time is stored in the GSPConfig table.
	 */
	@Test
	public void settingsSwitchClearCacheAndQuietHours() throws Exception {
		MoreFrag more = more(signIn("zhangsan", "123456"));
		SettingActivity settings = open(more, R.id.setting_layout, SettingActivity.class);
		View notifyRow = settings.findViewById(R.id.get_message_setting);
		// Unchecking message receipt hides the notification row and writes "false" under
		// isMsgReceive; the second click below checks it again and shows the row.
		settings.findViewById(R.id.message_check).performClick();
		assertEquals(View.GONE, notifyRow.getVisibility());
		assertEquals("false", new DbDao(app()).find("isMsgReceive"));
		settings.findViewById(R.id.message_check).performClick();
		assertEquals(View.VISIBLE, notifyRow.getVisibility());

		// An empty file in the cache directory gives the clear-cache button something to delete.
		File cached = new File(app().getCacheDir(), "page.html");
		new FileOutputStream(cached).close();
		settings.findViewById(R.id.clear_cache_layout).performClick();
		assertFalse(cached.exists());
		assertEquals(app().getString(R.string.clean_cache_success), ShadowToast.getTextOfLatestToast());
		// Clearing the cache must leave the single saved server instance and the signed-in user in
		// place.
		assertEquals(1, ServerInstanceUtils.getServerInstanceList(app()).size());
		assertTrue(app().getGSPState().contains("UserCode:zhangsan"));

		notifyRow.performClick();
		// next() hands back the activity the row started, so the steps below work on the real
		// notification screen.
		MsgNotifySettingActivity notify = next(settings, MsgNotifySettingActivity.class);
		View startRow = notify.findViewById(R.id.start_time_layout);
		// The start row stays hidden while receiving at all times is on; turning that switch off
		// reveals the 7:00 to 23:00 range.
		assertEquals(View.GONE, startRow.getVisibility());
		notify.findViewById(R.id.alltime_switch).performClick();
		notify.findViewById(R.id.voice_switch).performClick();
		assertEquals(View.VISIBLE, startRow.getVisibility());
		assertEquals("7:00", text(notify, R.id.start_time_text));
		assertEquals("23:00", text(notify, R.id.end_time_text));
		// 6:30 comes before the 7:00 start, so the app shows time_set_error2 and keeps 23:00 as
		// the end time.
		pickTime(notify, R.id.end_time_layout, 6, 30);
		assertEquals(app().getString(R.string.time_set_error2), ShadowToast.getTextOfLatestToast());
		assertEquals("23:00", text(notify, R.id.end_time_text));
		// 22:05 lies after 7:00 and is accepted.
		pickTime(notify, R.id.end_time_layout, 22, 5);
		assertEquals("22:05", text(notify, R.id.end_time_text));

		// Kept in DbDao's table for this server, instance and user.
		try (Cursor row = new DbHelper(app()).getReadableDatabase().rawQuery(
				"select value from GSPConfig where serverIP=? and appCode=? and userName=? and key=?",
				new String[] { "127.0.0.1", "IMMS", "zhangsan", "endTime" })) {
			// The end time is kept as minutes since midnight: 22 * 60 + 5 = 1325.
			assertTrue(row.moveToNext());
			assertEquals("1325", row.getString(0));
		}
		// Both switches clicked above end up stored as the string "false".
		assertEquals("false", new DbDao(app()).find("isReceiveAllTime"));
		assertEquals("false", new DbDao(app()).find("isVoiceOpen"));
	}

	/**
	 * Checks the personal settings screen. A head photo from the camera or the gallery goes
	 * through a crop and reaches both the server and the More page. The e-mail and phone editors
	 * refuse bad input and then send an accepted value.
	 */
	@Test
	public void personalInfoPhotoMailAndPhone() throws Exception {
		// External storage must read as mounted for the camera's output file, and the media
		// provider must be registered under MediaStore.AUTHORITY for the app to resolve that file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MoreFrag more = more(signIn("zhangsan", "123456"));
		PersonalSettingActivity personal = open(more, R.id.photo_layout, PersonalSettingActivity.class);
		assertEquals("张三", text(personal, R.id.name_text));
		assertEquals("zhangsan@example.com", text(personal, R.id.mail_text));

		// Camera: the shot is written where the app asked, then cropped and sent.
		personal.findViewById(R.id.photo_layout).performClick();
		dialogView(R.id.take_camera).performClick();
		Intent shot = shadowOf(personal).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// No camera runs here, so the test writes the output file itself and returns RESULT_OK
		// with no data; the app then finds the shot at this path.
		File output = new File(Environment.getExternalStorageDirectory(), "photoImage.jpg");
		new FileOutputStream(output).close();
		shadowOf(personal).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is started on the very file the camera was told to write.
		assertEquals(Uri.fromFile(output), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		// The crop result carries the bitmap under the "data" extra.
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor("the new photo", () -> app().getString(R.string.userhead_setting_success).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(server.users.get("zhangsan").head);
		// assertSame requires the More page to show this exact bitmap object.
		assertSame(cropped, ((BitmapDrawable) ((ImageView) more.getView().findViewById(R.id.photo_img)).getDrawable()).getBitmap());

		// Gallery: the picked picture goes to the same crop.
		personal.findViewById(R.id.photo_layout).performClick();
		dialogView(R.id.mobile_album).performClick();
		Intent pick = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked content URI is passed on unchanged as the crop intent's data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(personal).getNextStartedActivity().getData());

		personal.findViewById(R.id.email_layout).performClick();
		ModifyPersonalInfoActivity mail = next(personal, ModifyPersonalInfoActivity.class);
		assertEquals("zhangsan@example.com", text(mail, R.id.content_edit));
		// "zhangsan@example" is refused with email_input_illegal. The next value is accepted, and
		// the screen finishes once the change has gone through.
		submit(mail, "zhangsan@example");
		assertEquals(app().getString(R.string.email_input_illegal), ShadowToast.getTextOfLatestToast());
		submit(mail, "zs@caldanor.example");
		waitFor("the e-mail change", mail::isFinishing);
		assertEquals("zs@caldanor.example", server.users.get("zhangsan").email);
		assertEquals("zs@caldanor.example", text(personal, R.id.mail_text));

		personal.findViewById(R.id.mobile_layout).performClick();
		ModifyPersonalInfoActivity phone = next(personal, ModifyPersonalInfoActivity.class);
		// "1380000", with seven digits, is refused; the eleven-digit number is accepted.
		submit(phone, "1380000");
		assertEquals(app().getString(R.string.telephone_input_illegal), ShadowToast.getTextOfLatestToast());
		submit(phone, "13912345678");
		// The editor finishes after the change is accepted, and the personal screen then shows the
		// new value.
		waitFor("the phone change", phone::isFinishing);
		assertEquals("13912345678", server.users.get("zhangsan").tel);
		assertEquals("13912345678", text(personal, R.id.telephone_text));

		// The notification row opens the quiet-hours screen here too.
		personal.findViewById(R.id.get_message_setting).performClick();
		assertEquals(MsgNotifySettingActivity.class.getName(),
				shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks the password change. The policy text loads first. A five-character new password and a
	 * new password equal to the old one are both refused, and the server keeps the old one. The
	 * accepted password then works for a fresh sign-in.
	 */
	@Test
	public void modifyPasswordThenLoginTakesIt() {
		MoreFrag more = more(signIn("lisi", "123456"));
		PersonalSettingActivity personal = open(more, R.id.photo_layout, PersonalSettingActivity.class);
		personal.findViewById(R.id.password_layout).performClick();
		ModifyPwActivity modify = next(personal, ModifyPwActivity.class);
		// The policy text comes from the server, so the test waits for it before typing.
		waitFor("the policy", () -> text(modify, R.id.pw_policy_text).equals("密码长度至少 6 位"));

		// "abc12" has five characters, under the six the policy asks for.
		changePassword(modify, "123456", "abc12");
		assertEquals(app().getString(R.string.newpw_is_illegal), ShadowToast.getTextOfLatestToast());
		changePassword(modify, "123456", "123456");
		assertEquals(app().getString(R.string.pw_old_cannot_equal_new),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_text)).getText().toString());
		// The dialog is closed before the next attempt; the server still holds the old password,
		// as the next line checks.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("123456", server.users.get("lisi").password);

		changePassword(modify, "123456", "lisi-2024");
		waitFor("the change", modify::isFinishing);
		assertEquals(app().getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("lisi-2024", server.users.get("lisi").password);

		// After newProcess, the sign-in with the new password must succeed, which shows that the
		// change reached the server.
		newProcess();
		signIn("lisi", "lisi-2024");
		assertTrue(app().getGSPState().contains("UserCode:lisi"));
	}

	/**
	 * Checks that the login-info screen shows the current server, instance and auth type. The QR
	 * code it shares, scanned from the server list, must add a second entry with the same address,
	 * instance and auth type.
	 */
	@Test
	public void loginInfoSharedAsQrCodeThatTheScanReads() {
		MoreFrag more = more(signIn("zhangsan", "123456"));
		UserLoginInfoActivity info = open(more, R.id.login_info_layout, UserLoginInfoActivity.class);
		assertEquals("127.0.0.1", text(info, R.id.user_ip));
		// The instance name and auth text come from the server's data: the IMMS instance and the
		// first listed auth type.
		assertEquals(server.instances.get("IMMS").get("Name").getAsString(), text(info, R.id.user_example));
		assertEquals(server.authTypes.get(0).get("opText").getAsString(), text(info, R.id.user_auth));

		info.findViewById(R.id.share_bt).performClick();
		ShareQrCodeActivity share = next(info, ShareQrCodeActivity.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
		// The camera sees the code on the white screen around it.
		Bitmap frame = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xffffffff);
		new Canvas(frame).drawBitmap(code, 40, 40, null);

		info.findViewById(R.id.select_server_btn).performClick();
		ServerListActivity list = next(info, ServerListActivity.class);
		scan(list, frame);
		// The scan appends, so the scanned entry sits at index 1 and the entry in use stays at
		// index 0.
		assertEquals(2, ServerInstanceUtils.getServerInstanceList(app()).size());
		com.caldanor.gsp.imp.framework.bean.ServerInstance scanned = ServerInstanceUtils.getServerInstanceList(app()).get(1);
		assertEquals("127.0.0.1", scanned.getServerIP());
		assertEquals("IMMS", scanned.getInstanceCode());
		assertEquals("UserPassword", scanned.getAuthTypeCode());
		assertEquals(app().getServerInstance().getInstanceName(), scanned.getInstanceName());
	}

	/**
	 * Checks that the device-id screen shows AppUtil's id and that its button copies exactly that
	 * text to the clipboard.
	 */
	@Test
	public void deviceIdShownAndCopied() {
		IndexActivity index = signIn("zhangsan", "123456");
		MyUUIDActivity uuid = start(new Intent(index, MyUUIDActivity.class));
		assertEquals(AppUtil.getMyUUID(app()), text(uuid, R.id.myuuid_text));
		uuid.findViewById(R.id.myuuid_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The first item of the primary clip holds the copied id.
		assertEquals(AppUtil.getMyUUID(app()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Checks that the text passed in the "text" extra is shown as is, line break included, and
	 * that the back row finishes the screen.
	 */
	@Test
	public void showTxtShowsTheText() {
		IndexActivity index = signIn("zhangsan", "123456");
		ShowTxtActivity show = start(new Intent(index, ShowTxtActivity.class).putExtra("text", "第一行\nsecond line"));
		assertEquals("第一行\nsecond line", text(show, R.id.content_text));
		show.findViewById(R.id.back_layout).performClick();
		assertTrue(show.isFinishing());
	}

	/**
	 * Checks the feedback screen. An empty submit is refused and the counter stops at 200
	 * characters. A submit that times out keeps the input. A later submit clears the input and
	 * posts the content, user name, contact and organization.
	 */
	@Test
	public void feedbackCountsToTwoHundredAndPosts() {
		MoreFrag more = more(signIn("zhangsan", "123456"));
		FeedBackActivity feedback = open(more, R.id.feedback_layout, FeedBackActivity.class);
		feedback.findViewById(R.id.submit_bt).performClick();
		assertEquals(app().getString(R.string.content_cannot_null), ShadowToast.getTextOfLatestToast());

		EditText content = feedback.findViewById(R.id.feedback_edit);
		// Typed in at the cursor, as the keyboard does.
		content.getText().append("x".repeat(199));
		// The counter shows the current length out of 200.
		assertEquals("(199/200)", text(feedback, R.id.text_count_text));
		content.getText().append("y");
		assertEquals("(200/200)", text(feedback, R.id.text_count_text));
		// A 201st character is dropped: the length and the counter stay at 200, and the cursor
		// stays at the end, position 200.
		content.getText().append("z");
		assertEquals(200, content.length());
		assertEquals("(200/200)", text(feedback, R.id.text_count_text));
		assertEquals(200, content.getSelectionStart());

		content.setText("The app centre starts fast.");
		type(feedback, R.id.contact_edit, "13800000001");
		// The server answers nothing within the app's read timeout: the input stays for another try.
		synchronized (server) {
			feedback.findViewById(R.id.submit_bt).performClick();
			waitFor("the failure", () -> app().getString(R.string.feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
		}
		// After the failure, the typed content is still there for the retry.
		assertEquals("The app centre starts fast.", text(feedback, R.id.feedback_edit));
		feedback.findViewById(R.id.submit_bt).performClick();
		waitFor("the answer", () -> app().getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		// Success empties the content box.
		assertEquals("", text(feedback, R.id.feedback_edit));
		waitFor("the feedback post", () -> server.telemetry.stream().anyMatch(t -> t.get("kind").getAsString().equals("feedback/add")));
		// The post is read back by its kind from the telemetry the server object records.
		JsonObject body = server.telemetry.stream().filter(t -> t.get("kind").getAsString().equals("feedback/add"))
				.findFirst().get().getAsJsonObject("body");
		assertEquals("The app centre starts fast.", body.get("Content").getAsString());
		// UserName carries the display name, not the user code used to sign in.
		assertEquals("张三", body.get("UserName").getAsString());
		assertEquals("13800000001", body.get("Contact").getAsString());
		assertEquals("研发部", body.get("Organization").getAsString());
	}

	/**
	 * The device's media provider, as far as a camera intent uses it: Android turns the file the
	 * camera is to write into a content URI by scanning it here.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Answers every call, whatever the method or arguments, with a bundle holding one fixed
		 * content URI under "uri".
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable("uri", Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the other operations below just return
			// null or zero.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Turns the main screen to its More tab (Robolectric's TabHost keeps no tab views to tap) and waits for the user info. */
	private MoreFrag more(IndexActivity index) {
		// Tab index 3 is the More tab; its fragment is then found by the tag named by
		// R.string.more.
		openTab(index, 3);
		MoreFrag more = (MoreFrag) index.getSupportFragmentManager().findFragmentByTag(app().getString(R.string.more));
		assertNotNull(more);
		// The name field is awaited before any row is tapped, because the user info arrives after
		// the tab opens.
		waitFor("the user info", () -> ((TextView) more.getView().findViewById(R.id.name_text)).getText().length() > 0);
		return more;
	}

	/** Taps a row of the More page and starts the screen it opens. */
	private <T extends Activity> T open(MoreFrag more, int row, Class<T> screen) {
		// The row's click starts an activity from the hosting activity, so next() looks there.
		more.getView().findViewById(row).performClick();
		return next(more.getActivity(), screen);
	}

	/**
	 * Opens the time dialog from the given row, sets hour and minute in the latest dialog and
	 * confirms with the positive button. idle() then runs whatever the confirm posted, so callers
	 * can check the toast and text right after.
	 */
	private void pickTime(Activity activity, int row, int hour, int minute) {
		activity.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.app.TimePickerDialog) dialog).updateTime(hour, minute);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void submit(ModifyPersonalInfoActivity screen, String value) {
		// Replaces the field's text and submits. The caller checks the toast or waits for the
		// screen to finish.
		type(screen, R.id.content_edit, value);
		screen.findViewById(R.id.submit_bt).performClick();
	}

	/**
	 * Types the same value into the new and confirm fields, so only the policy and the
	 * old-versus-new check are exercised.
	 */
	private void changePassword(ModifyPwActivity screen, String old, String changed) {
		type(screen, R.id.old_pw_edit, old);
		type(screen, R.id.new_pw_edit, changed);
		type(screen, R.id.confirm_pw_edit, changed);
		screen.findViewById(R.id.complete_bt).performClick();
	}
}
