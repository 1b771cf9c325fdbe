/*
 * Drives the message screens of the signed-in app against the test server, and checks both what
 * the screens show and what the server records. Each test signs in, opens the messages tab or the
 * notification centre, and waits for lists to fill, since loading is asynchronous. Rows are read
 * back by building views from the adapter that each list's header wrapper holds, so row indexes
 * start at zero while click positions add one for the header. Touch helpers feed synthetic motion
 * events for pull-to-refresh and swipe-to-delete. Dialogs are taken as the latest one Robolectric
 * recorded.
 */
package com.caldanor.gsp.imp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.MsgDetailsActivity;
import com.caldanor.gsp.imp.framework.ui.NewMsgActivity;
import com.caldanor.gsp.imp.framework.ui.NotificationCenterActivity;
import com.caldanor.gsp.imp.framework.ui.ReceiverSearchActivity;
import com.caldanor.gsp.imp.framework.service.NewMsgService;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.widget.FlowLayout;
import com.caldanor.gsp.imp.framework.widget.MyListView;
import com.caldanor.gsp.imp.framework.widget.SlideView;
import com.caldanor.imp.ImpActivity;
import com.caldanor.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inbox and outbox, reading, deleting, writing and the notification centre. */
public class MessagesTest extends AppTestBase {

	@Test
	public void inboxAndOutboxPageRefreshAndShowUnread() {
		// Ten extra messages, one per day, all sorting after the seeded rows. With the two seeded
		// inbox rows, the user has 12 messages, which is enough to need a second page.
		for (int day = 1; day <= 10; day++) {
			// IDs run from M91 to M910, so none clashes with M9000 added later. The state value is
			// stored under the receiver's user code.
			addMessage("M9" + day, "old " + day, String.format("2024-05-%02d 08:00:00", day), "1");
		}
		IndexActivity index = signIn("zhangsan", "123456");
		View frag = openTab(index, 2);
		MyListView inbox = frag.findViewById(R.id.received_msg_list);
		MyListView outbox = frag.findViewById(R.id.sent_msg_list);
		// The first page stops at 10 rows, so two of the twelve messages wait for the footer.
		waitFor("the inbox", () -> topics(inbox).size() == 10);
		// Newest first: the two seeded messages, then "old 10", which has the latest of the added
		// days.
		assertEquals(Arrays.asList("资料", "周会通知", "old 10"), topics(inbox).subList(0, 3));
		// Grey marks a read title and black an unread one; the next test shows the second row
		// turning grey once it is read.
		assertEquals(color(R.color.text_grey), titleColor(inbox, 0));
		assertEquals(color(R.color.text_black), titleColor(inbox, 1));
		waitFor("the outbox", () -> topics(outbox).equals(Arrays.asList("报销单已提交")));
		assertEquals("李四", text(row(outbox, 0), R.id.sender_text));

		// The footer is the wrapper's last item; tapping it asks for the next page and appends it
		// to the rows.
		footer(inbox).performClick();
		waitFor("the second page", () -> topics(inbox).size() == 12);
		footer(inbox).performClick();
		// A third page request finds nothing and says so with a toast instead of changing the
		// list.
		waitFor("no more messages", () -> app().getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));

		// Nothing has updated the unread dot yet, even though the second row is unread.
		assertEquals(View.GONE, index.findViewById(R.id.msg_not_read).getVisibility());
		// Its send time is later than every other message, so it sorts first.
		addMessage("M9000", "新消息", "2099-01-01 00:00:00", "0");
		// Pulling down reloads from the first page, so the list drops back to 10 rows instead of
		// growing to 13.
		pullDown(inbox);
		waitFor("the refreshed inbox", () -> topics(inbox).get(0).equals("新消息"));
		assertEquals(10, topics(inbox).size());
		// The refresh that brought in an unread message also shows the tab's unread dot.
		waitFor("the unread mark", () -> index.findViewById(R.id.msg_not_read).getVisibility() == View.VISIBLE);
	}

	@Test
	public void readingAMessageMarksItReadOnTheServer() {
		IndexActivity index = signIn("zhangsan", "123456");
		// Sign-in asked the system to start this service; running it by hand is what shows the dot
		// for the unread seeded message.
		runStartedService(NewMsgService.class);
		waitFor("the unread mark", () -> index.findViewById(R.id.msg_not_read).getVisibility() == View.VISIBLE);
		MyListView inbox = openTab(index, 2).findViewById(R.id.received_msg_list);
		// Opening the row is what marks the message read, on screen and on the server.
		MsgDetailsActivity details = openRow(index, inbox, "周会通知");
		waitFor("the message", () -> text(details, R.id.topic_text).equals("周会通知"));
		assertEquals("李四", text(details, R.id.sender_text));
		// Receivers are shown by display name and joined with a comma.
		assertEquals("张三,王五", text(details, R.id.receiver_text));
		// "2" is the state the server stores under the reader once the message is opened.
		waitFor("the read state on the server", () -> "2".equals(message("M0001").state.get("zhangsan")));
		waitFor("the unread mark to go", () -> index.findViewById(R.id.msg_not_read).getVisibility() == View.GONE);
		// Row 1 holds the message just read, so its title is now drawn grey.
		assertEquals(color(R.color.text_grey), titleColor(inbox, 1));
	}

	@Test
	public void deleteFromTheListAndFromTheDetails() {
		IndexActivity index = signIn("zhangsan", "123456");
		View frag = openTab(index, 2);
		MyListView inbox = frag.findViewById(R.id.received_msg_list);
		MyListView outbox = frag.findViewById(R.id.sent_msg_list);
		// Opening and leaving a message records its ID in the local read file, which the delete
		// below must clear again.
		openRow(index, inbox, "周会通知").onBackPressed();
		assertTrue(PropertiesConfig.getInstance("msg_read_config.xml", app()).containsKey("M0001"));

		int at = topics(inbox).indexOf("周会通知");
		// The listener gets position at + 1 because the header takes position 0, while row()
		// indexes the wrapped adapter.
		inbox.getOnItemLongClickListener().onItemLongClick(inbox, row(inbox, at), at + 1, 0);
		// The long press opens an action dialog, and its delete item removes the message for this
		// user.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
		waitFor("the row to go", () -> !topics(inbox).contains("周会通知"));
		// Deleting from the inbox drops this user's entry from the message's state map on the
		// server; the message itself stays in the server list.
		assertFalse(message("M0001").state.containsKey("zhangsan"));
		// The local read record is removed along with it.
		assertFalse(PropertiesConfig.getInstance("msg_read_config.xml", app()).containsKey("M0001"));

		waitFor("the outbox", () -> topics(outbox).size() == 1);
		MsgDetailsActivity details = openRow(index, outbox, "报销单已提交");
		waitFor("the message", () -> text(details, R.id.topic_text).equals("报销单已提交"));
		// The delete icon in the details asks for confirmation, and OK deletes the message and
		// closes the screen.
		details.findViewById(R.id.delete_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
		waitFor("the details to close", details::isFinishing);
		// Deleting from the outbox clears the message's sent-box flag on the server.
		assertFalse(message("M0002").inSentBox);
		waitFor("the outbox row to go", () -> topics(outbox).isEmpty());
	}

	@Test
	public void writeToTheOneUserASearchFinds() {
		IndexActivity index = signIn("zhangsan", "123456");
		View frag = openTab(index, 2);
		frag.findViewById(R.id.new_msg_img).performClick();
		NewMsgActivity write = next(index, NewMsgActivity.class);
		// "李" matches a single user. With no pick, the search must close by itself and hand that
		// user back as the only chip.
		addReceivers(write, "李", null);
		assertEquals(Arrays.asList("李四"), chips(write));
		type(write, R.id.topic_edit, "Hello");
		// Two spaces in a row show how repeated whitespace is sent.
		type(write, R.id.content_edit, "a b  c");
		write.findViewById(R.id.sent_bt).performClick();
		waitFor("the message to be sent", write::isFinishing);
		assertEquals(app().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		// The server's copy names the sender by user code and holds the content as the app sent
		// it.
		StubServer.Message sent = server.inbox("lisi").stream().filter(m -> m.topic.equals("Hello")).findFirst().get();
		assertEquals("zhangsan", sent.sender);
		// The second of the two spaces goes over the wire as &nbsp;, so both spaces survive.
		assertEquals("a b &nbsp;c", sent.content);
		MyListView outbox = frag.findViewById(R.id.sent_msg_list);
		// The sent message tops the sender's own outbox without a manual refresh.
		waitFor("the outbox to show it", () -> topics(outbox).get(0).equals("Hello"));

		// A second sign-in as the receiver checks that the message reached that inbox and shows
		// the sender's display name.
		IndexActivity lisi = signIn("lisi", "123456");
		MyListView inbox = openTab(lisi, 2).findViewById(R.id.received_msg_list);
		waitFor("lisi's inbox", () -> !topics(inbox).isEmpty() && topics(inbox).get(0).equals("Hello"));
		assertEquals("张三", text(row(inbox, 0), R.id.sender_text));
	}

	@Test
	public void replyReplyToAllAndForward() {
		IndexActivity index = signIn("zhangsan", "123456");
		MyListView inbox = openTab(index, 2).findViewById(R.id.received_msg_list);
		MsgDetailsActivity details = openRow(index, inbox, "周会通知");
		waitFor("the message", () -> text(details, R.id.topic_text).equals("周会通知"));

		// Reply addresses only the sender. Each send() call checks the chips and sends, and the
		// server gains a new message each time.
		assertEquals(Arrays.asList("lisi"), send(details, R.id.replay_img, R.string.reply, "周会通知", "李四").receivers);
		// Reply-all adds the other receivers but not the signed-in user, even though that user was
		// one of them.
		assertEquals(Arrays.asList("lisi", "wangwu"), send(details, R.id.replay_all_img, R.string.reply, "周会通知", "李四", "王五").receivers);
		// Forward starts with no receivers, so send() picks one from a search. The body keeps the
		// original text at its end.
		StubServer.Message forwarded = send(details, R.id.forward_img, R.string.forward, "周会通知", "王五");
		assertEquals(Arrays.asList("wangwu"), forwarded.receivers);
		assertTrue(forwarded.content.endsWith("本周五下午三点在三楼会议室开周会。"));
	}

	@Test
	public void sendingNeedsAReceiverAndATopicOfAtMost200Characters() {
		IndexActivity index = signIn("zhangsan", "123456");
		openTab(index, 2).findViewById(R.id.new_msg_img).performClick();
		NewMsgActivity write = next(index, NewMsgActivity.class);
		// The server's message count is taken before any attempt, so the test can check that no
		// refused send adds one.
		int before = server.messages.size();
		type(write, R.id.topic_edit, "Hello");
		// With a topic but no receiver, the receiver check is the one that refuses.
		assertEquals(app().getString(R.string.no_receiver_warnning), refusal(write));
		addReceivers(write, "李", null);
		// A topic made only of spaces counts as empty.
		type(write, R.id.topic_edit, "  ");
		assertEquals(app().getString(R.string.no_topic_warnning), refusal(write));
		// 201 copies of 'x' is one character over the limit, and the refusal text names the limit
		// of 200.
		type(write, R.id.topic_edit, new String(new char[201]).replace('\0', 'x'));
		assertTrue(refusal(write).contains("200"));
		// Refusals leave the screen open for correction.
		assertFalse(write.isFinishing());
		assertEquals(before, server.messages.size());
	}

	@Test
	public void sentMessageShowsInAnOutboxThatCouldNotLoad() {
		IndexActivity index = signIn("zhangsan", "123456");
		ConnectivityManager net = app().getSystemService(ConnectivityManager.class);
		NetworkInfo online = net.getActiveNetworkInfo();
		// Going offline while the tab opens makes the outbox's first load fail, so it starts
		// without rows.
		shadowOf(net).setActiveNetworkInfo(null);
		View frag = openTab(index, 2);
		// The network is back before sending, so only the outbox load is affected.
		shadowOf(net).setActiveNetworkInfo(online);
		frag.findViewById(R.id.new_msg_img).performClick();
		NewMsgActivity write = next(index, NewMsgActivity.class);
		addReceivers(write, "李", null);
		type(write, R.id.topic_edit, "Hello");
		write.findViewById(R.id.sent_bt).performClick();
		waitFor("the message to be sent", write::isFinishing);
		MyListView outbox = frag.findViewById(R.id.sent_msg_list);
		// The sent message becomes the only row, which shows the outbox fills itself even after a
		// failed load.
		waitFor("the outbox to show it", () -> topics(outbox).equals(Arrays.asList("Hello")));
	}

	@Test
	public void aNewSearchDropsTheChecksOfTheOldResults() {
		IndexActivity index = signIn("zhangsan", "123456");
		openTab(index, 2).findViewById(R.id.new_msg_img).performClick();
		NewMsgActivity write = next(index, NewMsgActivity.class);
		write.findViewById(R.id.add_receiver_img).performClick();
		ReceiverSearchActivity search = next(write, ReceiverSearchActivity.class);
		// "an" matches several users, so the search stays open for picking.
		type(search, R.id.search_edit, "an");
		search.findViewById(R.id.search_bt).performClick();
		MyListView found = search.findViewById(R.id.receiver_search_list);
		waitFor("search results", () -> topics(found).size() > 1);
		// Lets the list lay out its rows so that getChildAt finds them.
		idle();
		// Child 0 is the list's header, so child 1 at position 1 is the first result; tapping it
		// checks that result.
		found.performItemClick(found.getChildAt(1), 1, 0);
		// A new search, here with an empty term, replaces the results.
		type(search, R.id.search_edit, "");
		search.findViewById(R.id.search_bt).performClick();
		// OK returns only the checked rows of the current results, and there are none.
		search.findViewById(R.id.ok_bt).performClick();
		assertTrue(search.isFinishing());
		idle();
		// There are no chips, because the check on the earlier results was dropped with them.
		assertTrue(chips(write).isEmpty());
	}

	@Test
	public void notificationCentreOpenDeleteAndClear() {
		IndexActivity index = signIn("zhangsan", "123456");
		// The notification entry sits in tab 3.
		openTab(index, 3).findViewById(R.id.notification_layout).performClick();
		NotificationCenterActivity centre = next(index, NotificationCenterActivity.class);
		MyListView list = centre.findViewById(R.id.notification_list);
		waitFor("the notifications", () -> topics(list).equals(Arrays.asList("新的待审公文", "报销已通过")));
		assertEquals("您有一份公文待审批", text(row(list, 0), R.id.content_text));

		// Position 1 is the first row behind the header; tapping it opens that notification's page
		// in the web container.
		list.performItemClick(row(list, 0), 1, 0);
		ImpActivity page = next(centre, ImpActivity.class);
		// The page address reaches the web screen as the indexPage extra.
		assertEquals("http://127.0.0.1/cwbase/files/web/A001/index.html", page.getIntent().getStringExtra("indexPage"));

		// Lets the list lay out again so that its rows exist as children.
		idle();
		// Child 2 is the second notification row, after the header and the first row.
		SlideView second = (SlideView) list.getChildAt(2);
		// y is the middle of that row, so every move stays on it.
		int y = second.getTop() + second.getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		// Thirteen moves from x 280 down to 40, in steps of 20, make a leftward swipe of 260
		// pixels from the down point at 300.
		for (int x = 280; x >= 40; x -= 20) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, 40, y);
		// A positive horizontal scroll means the row slid open and shows its delete holder.
		assertTrue(second.getScrollX() > 0);
		second.findViewById(R.id.holder).performClick();
		waitFor("the deleted row to go", () -> topics(list).equals(Arrays.asList("新的待审公文")));
		// The delete reached the server, and push message P0002 is gone.
		assertFalse(server.pushMessages.stream().anyMatch(p -> p.id.equals("P0002")));

		// Clear asks for confirmation before it removes every notification.
		centre.findViewById(R.id.clear_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
		waitFor("the list to be cleared", () -> topics(list).isEmpty());
		// With no rows left, the clear button hides.
		assertEquals(View.GONE, centre.findViewById(R.id.clear_bt).getVisibility());
		// Clearing also removed all of this user's push messages on the server.
		assertFalse(server.pushMessages.stream().anyMatch(p -> p.receiver.equals("zhangsan")));
	}

	// ---- helpers ----

	private void addMessage(String id, String topic, String sendTime, String state) {
		// Builds a message from one fixed sender to one fixed receiver. Its content repeats its
		// topic, and the given state is stored for that receiver.
		StubServer.Message m = new StubServer.Message();
		m.id = id;
		m.topic = topic;
		m.content = topic;
		m.sendTime = sendTime;
		m.sender = "lisi";
		m.receivers.add("zhangsan");
		m.state.put("zhangsan", state);
		server.messages.add(m);
	}

	/** Runs a service the app started, as the system would. */
	private void runStartedService(Class<? extends Service> type) {
		Intent started;
		// Takes intents off the started-service queue until one names the wanted class; any
		// intents before it are consumed and lost.
		do {
			started = shadowOf(app()).getNextStartedService();
		} while (started != null && !started.getComponent().getClassName().equals(type.getName()));
		// Creates the service with that intent and delivers one start command with start id 1.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	private StubServer.Message message(String id) {
		// get() throws if no message has the ID, which fails the test.
		return server.messages.stream().filter(m -> m.id.equals(id)).findFirst().get();
	}

	private <T extends Activity> T openRow(IndexActivity index, MyListView list, String topic) {
		// Waits for the row because the list loads asynchronously.
		waitFor("row " + topic, () -> topics(list).contains(topic));
		int at = topics(list).indexOf(topic);
		// The position is at + 1 to step over the header.
		list.performItemClick(row(list, at), at + 1, 0);
		// Every row opens the details screen; the cast only lets callers keep the static type they
		// ask for.
		@SuppressWarnings("unchecked")
		T details = (T) next(index, MsgDetailsActivity.class);
		return details;
	}

	/** Opens the receiver search from the new-message screen, searches and picks the named rows. */
	private void addReceivers(NewMsgActivity write, String term, String pick) {
		write.findViewById(R.id.add_receiver_img).performClick();
		ReceiverSearchActivity search = next(write, ReceiverSearchActivity.class);
		type(search, R.id.search_edit, term);
		search.findViewById(R.id.search_bt).performClick();
		// With a pick, the result is chosen by hand. Without one, the search must close by itself,
		// as it does when it finds a single user.
		if (pick != null) {
			MyListView found = search.findViewById(R.id.receiver_search_list);
			waitFor("search results", () -> topics(found).contains(pick));
			// Lets the list lay out so that its children can be scanned.
			idle();
			for (int i = 0; i < found.getChildCount(); i++) {
				View child = found.getChildAt(i);
				// Header and footer children have no name view and are skipped; each visible row
				// whose name matches is tapped.
				if (child.findViewById(R.id.name_text) != null && text(child, R.id.name_text).equals(pick)) {
					// The adapter position is the first visible position plus the child index.
					found.performItemClick(child, found.getFirstVisiblePosition() + i, 0);
				}
			}
			search.findViewById(R.id.ok_bt).performClick();
		}
		// Both paths end here: the search screen must finish and return its choice before the
		// caller looks at the chips.
		waitFor("the search to close", search::isFinishing);
		// Lets the new-message screen handle the returned result.
		idle();
	}

	/** Starts a reply, reply-all or forward from the details, checks it and sends it. */
	private StubServer.Message send(MsgDetailsActivity details, int tool, int prefix, String topic, String... receivers) {
		details.findViewById(tool).performClick();
		NewMsgActivity write = next(details, NewMsgActivity.class);
		// The topic starts as the action's prefix string followed by the original topic.
		assertEquals(app().getString(prefix) + topic, ((EditText) write.findViewById(R.id.topic_edit)).getText().toString());
		// Only a forward opens with no receivers. A send attempt is refused first, then the
		// receiver is found with the term "an".
		if (tool == R.id.forward_img) {
			assertEquals(app().getString(R.string.no_receiver_warnning), refusal(write));
			addReceivers(write, "an", receivers[0]);
		}
		assertEquals(Arrays.asList(receivers), chips(write));
		int before = server.messages.size();
		write.findViewById(R.id.sent_bt).performClick();
		// The new message is appended to the server list, so its index is the count taken before
		// sending.
		waitFor("the message to be sent", () -> server.messages.size() == before + 1);
		waitFor("the screen to close", write::isFinishing);
		StubServer.Message sent = server.messages.get(before);
		assertEquals(app().getString(prefix) + topic, sent.topic);
		return sent;
	}

	/** Taps send and returns the text of the dialog that refuses it. */
	private String refusal(NewMsgActivity write) {
		// Remembered so that a new dialog can be told apart from one left over from an earlier
		// step.
		Dialog before = ShadowDialog.getLatestDialog();
		write.findViewById(R.id.sent_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A refused send must show a new dialog and leave the screen open.
		assertTrue(dialog != before && dialog.isShowing());
		String shown = ((TextView) dialog.findViewById(R.id.show_text)).getText().toString();
		// Dismissing with OK means the next attempt starts with no dialog showing.
		dialog.findViewById(R.id.ok_bt).performClick();
		return shown;
	}

	private List<String> chips(NewMsgActivity write) {
		FlowLayout flow = write.findViewById(R.id.receiver_flow_layout);
		List<String> names = new ArrayList<>();
		// Child 0 of the flow layout is not a receiver chip, so names start at child 1.
		for (int i = 1; i < flow.getChildCount(); i++) {
			names.add(text(flow.getChildAt(i), R.id.receiver_name_text));
		}
		return names;
	}

	private BaseAdapter rows(ListView list) {
		// The list's adapter is a header wrapper. This returns the adapter it wraps, or null
		// before the list has any adapter.
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private View row(ListView list, int i) {
		// Builds a fresh view with nothing to reuse, so any row can be read, even one that is off
		// screen.
		return rows(list).getView(i, null, list);
	}

	/** The first text of each row as the user sees it: the title, or the name in the receiver search. */
	private List<String> topics(ListView list) {
		List<String> shown = new ArrayList<>();
		// rows() is asked on each pass because the adapter can be set or replaced while a test
		// waits.
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			View row = row(list, i);
			// Message and notification rows have a title view, while receiver search rows have
			// only a name.
			shown.add(text(row, row.findViewById(R.id.title_text) != null ? R.id.title_text : R.id.name_text));
		}
		return shown;
	}

	private int titleColor(ListView list, int i) {
		// Reads the color from a freshly built row, so it reflects the adapter's current data.
		return ((TextView) row(list, i).findViewById(R.id.title_text)).getCurrentTextColor();
	}

	private int color(int id) {
		return app().getResources().getColor(id);
	}

	private View footer(ListView list) {
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapper's last item, after every data row.
		return all.getView(all.getCount() - 1, null, list);
	}

	/** Drags the list down from its top, as a user pulls to refresh. */
	private void pullDown(ListView list) {
		// The down event lands near the top, then 19 moves run from y 30 to 390 in steps of 20,
		// and the up event lands at 400: a drag of 390 pixels.
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 30; y <= 400; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, 100, 400);
	}

	private void touch(ViewGroup view, int action, float x, float y) {
		// Each event uses the current uptime as both its down time and its event time.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event came from the pool, so it goes back once it has been dispatched.
		event.recycle();
	}
}
