/*
 * Runs the whole app once without a device and shows where it ends up. main runs the single JUnit
 * method so that Robolectric builds the application. run starts the stub server and the manifest's
 * launcher, then for eight seconds drains the main looper and starts every screen the current top
 * screen asks for. Finally it takes the showing dialog if there is one, otherwise the top screen's
 * window, prints its visible texts and draws it to a PNG.
 */
package com.caldanor.gsp.imp.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not a test): starts the back-end stand-in, starts the app from the
 * launcher that the manifest names, as a device would, follows the screens it opens for a while,
 * then prints the text on screen and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		// Going through JUnitCore lets RobolectricTestRunner set up the Android environment;
		// calling run directly would have no application to start.
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// The exit code is 0 only when run passed, so a calling script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StubServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity top = start(launch);
		// The loop always runs for the full eight seconds of wall time, even when no screen
		// changes.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			// idle runs what is posted to the main thread; background threads get their time
			// during the sleep below.
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent and only the current top screen is asked,
			// so a start requested by a screen that was already replaced is not followed.
			Intent next = shadowOf(top).getNextStartedActivity();
			// Intents with no component, such as implicit ones, are skipped because there is no
			// class to build.
			if (next != null && next.getComponent() != null) {
				top = start(next);
			}
			Thread.sleep(50);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog covers the screen, so its window is printed and drawn instead of the
		// activity's.
		View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: top.getWindow().getDecorView();
		System.out.println("Screen: " + top.getClass().getSimpleName()
				+ (screen != top.getWindow().getDecorView() ? " (dialog)" : ""));
		printText(screen);
		// Math.max keeps both sizes at least 1 because createBitmap rejects a zero width or
		// height, which a view that was never laid out reports.
		Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException when the component is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the screen through create, start, resume and visible, as a launch on a
		// device does.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printText(View view) {
		// Both INVISIBLE and GONE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their text is printed; empty texts are
		// not.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
