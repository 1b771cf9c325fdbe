/*
 * Exercises push notifications, the background services and receivers, and the usage and crash
 * reports against the test server. Services the app asked to start are drained from Robolectric's
 * queue and run by hand, so each test chooses when a service starts. Pushes arrive as broadcasts
 * shaped like those of the push library, after the message is queued on the server so that its ID
 * and delivery state exist there. Notification settings are written through DbDao before a push.
 * Results are read from the posted notifications, the server's records and the posted telemetry.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.caldanor.gsp.imp.framework.database.DbDao;
import com.caldanor.gsp.imp.framework.service.CoreService;
import com.caldanor.gsp.imp.framework.service.LocationService;
import com.caldanor.gsp.imp.framework.service.NewMsgService;
import com.caldanor.gsp.imp.framework.service.NotificationService;
import com.caldanor.gsp.imp.framework.ui.BlankActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.UserBehaviorInfo;
import com.caldanor.imp.ImpActivity;
import com.caldanor.stub.server.StubServer.PushMessage;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Push notifications, background services and receivers, usage and crash reports. */
public class PushTest extends AppTestBase {

	@Test
	public void pushBindsChannelNotifiesAndOpensThePage() throws Exception {
		signIn("zhangsan", "123456");
		// Sign-in asked for the notification service, and running it binds the push channel on the
		// server.
		run(NotificationService.class, startedServices());
		waitFor("the channel to be bound", () -> server.channels.containsKey("zhangsan"));
		// The server keeps the channel ID at index 1 and the user ID at index 2 of the user's
		// entry; both must match what the app saved.
		assertEquals(MySharedPreference.getStringInfo(app(), "channelId", ""), server.channels.get("zhangsan")[1]);
		assertEquals(MySharedPreference.getStringInfo(app(), "userId", ""), server.channels.get("zhangsan")[2]);
		// Binding also fetches the message the server held for this user and shows it.
		waitFor("the pending message to be shown", () -> notifications().size() == 1);
		Notification pending = notifications().get(0);
		assertEquals("新的待审公文", pending.extras.getString(Notification.EXTRA_TITLE));
		// With default settings, the notification both sounds and vibrates, and the server marks
		// the message delivered.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, pending.defaults);
		assertTrue(server.pushMessages.get(0).delivered);

		// Turning voice off leaves only vibration on later notifications.
		new DbDao(app()).add("isVoiceOpen", "false");
		push("zhangsan", "会议通知");
		assertEquals(2, notifications().size());
		Notification pushed = notifications().get(1);
		assertEquals("会议通知", pushed.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.DEFAULT_VIBRATE, pushed.defaults);

		Intent tap = shadowOf(pushed.contentIntent).getSavedIntent();
		// The tap intent starts a new task, as it must when started from outside an activity.
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The tap lands on a blank screen, which passes the page on to the web container.
		BlankActivity blank = start(tap);
		ImpActivity page = next(blank, ImpActivity.class);
		// The relative Uri from the push becomes an address on the configured server.
		assertEquals("http://127.0.0.1/cwbase/files/web/A001/index.html", page.getIntent().getStringExtra("indexPage"));
	}

	@Test
	public void messageForAnotherUserIsNotShown() throws Exception {
		signIn("zhangsan", "123456");
		// The push names another user, so nothing is shown.
		push("lisi", "会议通知");
		assertEquals(0, notifications().size());
	}

	@Test
	public void noMessageWhileTheSwitchIsOff() throws Exception {
		signIn("zhangsan", "123456");
		// With the receive switch off, the push is dropped.
		new DbDao(app()).add("isMsgReceive", "false");
		push("zhangsan", "会议通知");
		assertEquals(0, notifications().size());
	}

	@Test
	public void noMessageOutsideTheReceivingHours() throws Exception {
		signIn("zhangsan", "123456");
		Calendar now = Calendar.getInstance();
		// The minute of the day, from 0 to 1439.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		DbDao dao = new DbDao(app());
		dao.add("isReceiveAllTime", "false");
		// The window is placed so that now falls outside it. Below minute 1430 it runs from 5 to 9
		// minutes ahead: at 10:00, minute 600, that is 605 to 609, and minute + 9 stays at most
		// 1438. From minute 1430 on, it runs from 0 to five minutes ago.
		dao.add("startTime", (minute < 1430 ? minute + 5 : 0) + "");
		dao.add("endTime", (minute < 1430 ? minute + 9 : minute - 5) + "");
		push("zhangsan", "会议通知");
		assertEquals(0, notifications().size());
		// Receiving at all hours overrides the window.
		dao.add("isReceiveAllTime", "true");
		push("zhangsan", "会议通知");
		assertEquals(1, notifications().size());
	}

	@Test
	public void backgroundServicesAndReceivers() throws Exception {
		// A one-minute report interval in the server's instance settings, so that a second report
		// follows after one minute.
		server.instances.get("IMMS").addProperty("gpsInterval", "1");
		// Location needs these permissions, and a first fix must exist before the service asks for
		// one.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(location(36.65, 117.0));
		IndexActivity index = signIn("zhangsan", "123456");
		// Taken once here, so the later drains of the queue below leave this list intact.
		List<Intent> started = startedServices();

		// Notification service: binds push and sets the 5-minute alarm; each receiver restarts it.
		run(NotificationService.class, started);
		waitFor("the pending message from the bind", () -> notifications().size() == 1);
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm is due 300000 ms, five minutes, from now; 10 seconds of slack covers the time
		// spent since it was set.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 300000) < 10000);
		// Firing the alarm starts the service again, and a new alarm is set.
		alarm.operation.send();
		idle();
		assertEquals(NotificationService.class.getName(), startedServices().get(0).getComponent().getClassName());
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// Each of these broadcasts starts the service by its component.
		for (String action : new String[] {Intent.ACTION_USER_PRESENT, "android.net.conn.CONNECTIVITY_CHANGE"}) {
			app().sendBroadcast(new Intent(action));
			idle();
			assertEquals(action, NotificationService.class.getName(), startedServices().get(0).getComponent().getClassName());
		}
		// Boot restarts the service by action name rather than by component, and the assertion
		// checks that action.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("com.caldanor.gsp.imp.framework.service.NotificationService", startedServices().get(0).getAction());

		// Unread count: M0001 to zhangsan is unread, so the message tab shows its dot.
		View dot = index.findViewById(R.id.msg_not_read);
		assertEquals(View.GONE, dot.getVisibility());
		run(NewMsgService.class, started);
		waitFor("the unread dot", () -> dot.getVisibility() == View.VISIBLE);

		// Position reports, every GPSInterval minutes.
		run(LocationService.class, started);
		waitFor("the first report", () -> server.locations.containsKey("zhangsan"));
		// The server stores the latitude as text at index 1.
		assertEquals("36.65", server.locations.get("zhangsan")[1]);
		shadowOf(locations).simulateLocation(location(36.7, 117.1));
		// Moving the main looper's clock on one minute runs the next scheduled report with the new
		// fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		waitFor("the next report", () -> "36.7".equals(server.locations.get("zhangsan")[1]));

		// Push messages the server still holds undelivered become notifications.
		server.queuePush("zhangsan", "Held message", "held", "http://127.0.0.1/cwbase/files/web/A001/index.html");
		// The core service fetches the undelivered messages and posts them.
		run(CoreService.class, started);
		waitFor("the held message", () -> notifications().size() == 2);
		assertEquals("Held message", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void usageAndCrashReportsReachTelemetryWhenTheMainScreenStarts() throws Exception {
		// Mounted storage lets the crash handler write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Left by an earlier run: the message centre opened three times, and a crash.
		new UserBehaviorInfo(app()).setSysConfigInfo("MsgCenter", "3");
		// Uncaught in a new thread, the exception reaches the app's default handler.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the report");
		});
		crashing.start();
		// The handler runs on the dying thread before it ends, so after join the file must exist.
		crashing.join();
		File errors = new File(Environment.getExternalStorageDirectory(), "GSPAppCenter/error.txt");
		assertTrue(errors.exists());

		signIn("zhangsan", "123456");
		// Both reports go out once sign-in starts the main screen.
		waitFor("both reports", () -> telemetry("UserBehavior") != null && telemetry("Exception") != null);
		JsonObject usage = telemetry("UserBehavior");
		// The count saved before sign-in arrives in the sysOp section.
		assertEquals(3, usage.getAsJsonObject("sysOp").get("MsgCenter").getAsInt());
		assertEquals("127.0.0.1", usage.get("server_ip").getAsString());
		JsonObject crash = telemetry("Exception");
		assertEquals(app().getPackageName(), crash.get("AppID").getAsString());
		assertTrue(crash.get("StackTrace").getAsString().contains("IllegalStateException: crash for the report"));
		// The error file is deleted once the crash report has been sent.
		waitFor("error.txt to be deleted", () -> !errors.exists());
	}

	/** Sends a message as the push service delivers it: what the server queued for the user. */
	private void push(String user, String title) throws Exception {
		// Queuing first gives the message a server ID, which the broadcast then carries.
		PushMessage queued = server.queuePush(user, title, "请查看", "/cwbase/files/web/A001/index.html");
		JSONObject message = new JSONObject().put("ID", queued.id).put("Uri", queued.uri).put("Title", queued.title)
				.put("Content", queued.content).put("UserCode", queued.receiver);
		// Setting the package limits the broadcast to this app's receivers.
		Intent intent = new Intent(PushManager.ACTION_MESSAGE).setPackage(app().getPackageName());
		app().sendBroadcast(intent.putExtra("message", message.toString()));
		// Runs the receiver before the caller checks notifications.
		idle();
	}

	private List<Notification> notifications() {
		// All notifications the notification manager currently holds, in the order they were
		// posted.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Takes the services the app has asked to start so far, oldest first. */
	private List<Intent> startedServices() {
		List<Intent> started = new ArrayList<>();
		// Each call consumes the queue, so a later call sees only the services started since.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			started.add(intent);
		}
		return started;
	}

	/** Runs the service the app asked to start, as the system would. */
	private <T extends Service> T run(Class<T> type, List<Intent> started) {
		for (Intent intent : started) {
			// Intents that name only an action, such as the boot one, have no component and are
			// skipped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				// Creates the service and delivers one start command with start id 1.
				return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	private static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The latest telemetry post of the kind, or null. */
	private JsonObject telemetry(String kind) {
		JsonObject found = null;
		// Copies the list first because the app may post while it is read. The last match wins, so
		// the latest post is returned.
		for (JsonObject post : new ArrayList<>(server.telemetry)) {
			if (post.get("kind").getAsString().equals(kind)) {
				found = post.getAsJsonObject("body");
			}
		}
		return found;
	}
}
