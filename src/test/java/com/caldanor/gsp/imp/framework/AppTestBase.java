package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.caldanor.stub.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		com.caldanor.gsp.imp.framework.utils.MySharedPreference.preferences = null;
		com.caldanor.gsp.imp.framework.ui.IndexActivity.handler = null;
	}

	/** {@link #signIn(String, String, String)} on instance IMMS. */
	protected com.caldanor.gsp.imp.framework.ui.IndexActivity signIn(String user, String password) {
		return signIn(user, password, "IMMS");
	}

	/**
	 * Starts the launcher as a returning user (see {@link #rememberLogin}), follows MainActivity's
	 * version check and auto-login to IndexActivity and returns it once Initialize has answered.
	 */
	protected com.caldanor.gsp.imp.framework.ui.IndexActivity signIn(String user, String password, String instance) {
		rememberLogin(user, password, instance);
		com.caldanor.gsp.imp.framework.ui.IndexActivity index = next(launch(), com.caldanor.gsp.imp.framework.ui.IndexActivity.class);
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
		com.caldanor.gsp.imp.framework.bean.ServerInstance entry = new com.caldanor.gsp.imp.framework.bean.ServerInstance(
				System.currentTimeMillis() + "", "127.0.0.1", "127.0.0.1", instance, "UserPassword", "", "", user, "",
				"", server.instances.containsKey(instance) ? server.instances.get(instance).get("Name").getAsString() : instance,
				server.authTypes.get(0).get("opText").getAsString(), password != null, false, false, true);
		try {
			entry.setPassword(password == null ? "" : com.caldanor.gsp.imp.framework.utils.EncryptUtil.encrypt(password));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils.saveServerInstance(app, entry);
		com.caldanor.gsp.imp.framework.utils.MySharedPreference.saveInfo(app, "serverID", entry.getServerID());
		com.caldanor.gsp.imp.framework.utils.MySharedPreference.saveInfo(app, "currentSplashVersionCode", "1.0.0");
		com.caldanor.gsp.imp.framework.utils.MySharedPreference.saveInfo(app, "previousVersionCode",
				com.caldanor.gsp.imp.framework.utils.AppUtil.getVersionCode(app));
		com.caldanor.gsp.imp.framework.utils.MySharedPreference.saveInfo(app, "isFirst", false);
		com.caldanor.gsp.imp.framework.utils.MySharedPreference.saveInfo(app, "isEntryptPW", true);
		app.initServerData();
	}

	/** Starts the launcher activity the manifest names, as the home screen does. */
	protected Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}
}