package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.ServerListActivity;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.caldanor.imp.plugin.barcode.scan.CaptureActivity;
import com.caldanor.stub.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app under Robolectric against the back-end stand-in, started once for the JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		server.reset();
	}

	protected NativeApplication app() {
		return (NativeApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and lets background threads work until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts an activity with the intent its caller sent, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the given activity to start another one, then starts that one. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName() + " to be started", () -> {
			Intent peek = shadowOf(from).peekNextStartedActivity();
			return peek != null && peek.getComponent() != null
					&& peek.getComponent().getClassName().equals(expected.getName());
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		// The system hands the new screen a parcelled copy, not the sender's own intent.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return start(copy);
	}

	/** Each test is a new app process: drops what the app keeps in static fields across tests. */
	@Before
	public void newProcess() {
		MySharedPreference.preferences = null;
		IndexActivity.handler = null;
	}

	/** {@link #signIn(String, String, String)} on instance IMMS. */
	protected IndexActivity signIn(String user, String password) {
		return signIn(user, password, "IMMS");
	}

	/**
	 * Starts the launcher as a returning user (see {@link #rememberLogin}), follows MainActivity's
	 * version check and auto-login to IndexActivity and returns it once Initialize has answered.
	 */
	protected IndexActivity signIn(String user, String password, String instance) {
		rememberLogin(user, password, instance);
		IndexActivity index = next(launch(), IndexActivity.class);
		waitFor("Initialize to answer", () -> app().getSharedPreferences("shareInfo", 0).contains("isSecondAuthen"));
		return index;
	}

	/**
	 * Leaves what an earlier run saved: the server entry 127.0.0.1 (the instance, auth type
	 * UserPassword) as ServerConfigActivity and LoginConfigActivity save it, the guide seen, and the
	 * login of the user with the password remembered (null: not remembered) as LoginActivity saves
	 * it. Then reads it back as NativeApplication does when the process starts.
	 */
	protected void rememberLogin(String user, String password, String instance) {
		NativeApplication app = app();
		ServerInstance entry = new ServerInstance(
				System.currentTimeMillis() + "", "127.0.0.1", "127.0.0.1", instance, "UserPassword", "", "", user, "",
				"", server.instances.containsKey(instance) ? server.instances.get(instance).get("Name").getAsString() : instance,
				server.authTypes.get(0).get("opText").getAsString(), password != null, false, false, true);
		try {
			entry.setPassword(password == null ? "" : EncryptUtil.encrypt(password));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ServerInstanceUtils.saveServerInstance(app, entry);
		MySharedPreference.saveInfo(app, "serverID", entry.getServerID());
		MySharedPreference.saveInfo(app, "currentSplashVersionCode", "1.0.0");
		MySharedPreference.saveInfo(app, "previousVersionCode",
				AppUtil.getVersionName(app));
		MySharedPreference.saveInfo(app, "isFirst", false);
		MySharedPreference.saveInfo(app, "isEntryptPW", true);
		app.initServerData();
	}

	/** Starts the launcher activity the manifest names, as the home screen does. */
	protected Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Turns the main screen to a tab (0 home, 1 my apps, 2 messages, 3 more), as a tap on it does
	 * (Robolectric's TabHost keeps no tab views to tap), and returns its fragment's view.
	 */
	protected View openTab(IndexActivity index, int at) {
		FragmentTabHost host = index.findViewById(android.R.id.tabhost);
		host.setCurrentTab(at);
		waitFor("tab " + at, () -> {
			Fragment f = index.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
			return host.getCurrentTab() == at && f != null && f.getView() != null;
		});
		return index.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).getView();
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the view in the dialog, or "" when there is no dialog or no such view. */
	protected static String text(Dialog dialog, int id) {
		return dialog == null || dialog.findViewById(id) == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The view with the id in the latest dialog, once the main looper has run. */
	protected static View dialogView(int id) {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog.findViewById(id);
	}

	protected static String dialogText(int id) {
		return ((TextView) dialogView(id)).getText().toString();
	}

	/** Opens the scanner from the server list, hands it the frame as the camera would, and gives its result back to the list. */
	protected void scan(ServerListActivity list, Bitmap frame) {
		list.findViewById(R.id.display_add_server_layout).performClick();
		list.findViewById(R.id.scan_add_layout).performClick();
		Intent request = shadowOf(list).peekNextStartedActivity();
		CaptureActivity capture = next(list, CaptureActivity.class);
		capture.decodeFrame(frame);
		shadowOf(list).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Taps the view with the id in the latest dialog and runs what it posts. */
	protected static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}
}
