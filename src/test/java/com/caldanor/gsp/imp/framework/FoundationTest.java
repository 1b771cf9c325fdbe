/*
 * Checks the app's base pieces directly, without following screens. It covers the application that
 * Robolectric builds from the manifest, PropertiesConfig files, EncryptUtil,
 * CheckFormat.isIPAddress, and how HandWebServiceData.hand turns a reply into a handler message.
 * Each test still gets AppTestBase's reset stub server and cleared static fields.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.utils.CheckFormat;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.x;

/** The parts the app stands on: the application, settings files, encryption, addresses, replies. */
public class FoundationTest extends AppTestBase {

	@Test
	public void applicationFromTheManifestSetsItselfUp() {
		// The image loader and xUtils must already be set up by the application before any screen
		// uses them.
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(x.app());
		ServerInstance saved = new ServerInstance("s1", "Test", "127.0.0.1", "IMMS", "UserPassword", "",
				"", "zhangsan", "", "", "IMMS", "UserPassword", false, false, false, true);
		ServerInstanceUtils.saveServerInstance(app(), saved);
		// initServerData loads the saved entries into the application, as at process start.
		app().initServerData();
		assertEquals("127.0.0.1", app().getServerInstance().getServerIP());
	}

	@Test
	public void propertiesAreSavedAndReadBack() {
		PropertiesConfig.getInstance("test_config.xml", app()).setProperty("k", "v");
		// A second getInstance for the same file name must see the value that was set.
		PropertiesConfig again = PropertiesConfig.getInstance("test_config.xml", app());
		assertEquals("v", again.getProperty("k"));
		again.remove("k");
		assertFalse(PropertiesConfig.getInstance("test_config.xml", app()).containsKey("k"));
	}

	@Test
	public void encryptionRoundTripsAndHidesThePlainText() throws Exception {
		String stored = EncryptUtil.encrypt("secret-123");
		assertNotEquals("secret-123", stored);
		// The stored form must differ from the plain text and must not contain its plain word.
		assertFalse(stored.contains("secret"));
		assertEquals("secret-123", EncryptUtil.decrypt(stored));
	}

	@Test
	public void serverAddresses() {
		assertTrue(CheckFormat.isIPAddress("127.0.0.1"));
		assertTrue(CheckFormat.isIPAddress("127.0.0.1:8080"));
		assertTrue(CheckFormat.isIPAddress("192.168.1.1:88/cwgsp"));
		// A trailing colon with no port is rejected, as is an address with a scheme.
		assertFalse(CheckFormat.isIPAddress("127.0.0.1:"));
		assertFalse(CheckFormat.isIPAddress("http://127.0.0.1"));
	}

	@Test
	public void repliesReportOnlySuccessOrOnlyFailure() {
		List<Integer> seen = new ArrayList<>();
		// The handler runs on the main looper and records each msg.what, so both the count and the
		// order of messages are checked.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		Map<String, Object> ok = new LinkedHashMap<>();
		ok.put("statusCode", 200);
		ok.put("resultText", "true");
		HandWebServiceData.hand(activity, ok, handler, 1, 2, null, null, null, null);
		waitFor("the success message", () -> !seen.isEmpty());
		// A 200 reply with "true" must send only the success code 1 and no failure code 2.
		assertEquals(List.of(1), seen);

		seen.clear();
		Map<String, Object> failed = new LinkedHashMap<>();
		failed.put("statusCode", 500);
		// A 500 reply with a JSON error body must send only code 2 and show its Message text as a
		// toast.
		failed.put("resultText", "{\"ErrorType\":\"GSPException\",\"Message\":\"Bad input\",\"ErrorLevel\":\"1\"}");
		HandWebServiceData.hand(activity, failed, handler, 1, 2, null, null, null, null);
		waitFor("the failure message", () -> !seen.isEmpty());
		assertEquals(List.of(2), seen);
		assertEquals("Bad input", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
