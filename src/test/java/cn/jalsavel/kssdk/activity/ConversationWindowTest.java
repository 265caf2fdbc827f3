/*
 * Drives KSConversationDialogActivity under Robolectric against a session opened on the local chat
 * server. The list shows stored history, agent replies fetched through receiveMessages, and text
 * typed into ks_input and sent with ks_send. Other tests check that the window size follows
 * openModeWay and heightScale, and that only some message types get a long-press menu. find looks
 * views up by resource name, and last reads the adapter's final item, the newest message shown.
 */
package cn.jalsavel.kssdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.BaseMessage;
import chat.server.ChatServiceStandIn;
import cn.jalsavel.core.ChatFixture;
import cn.jalsavel.core.KSSDKManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationWindowTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static View find(KSConversationActivity activity, String name) {
		// An id name that does not exist gives identifier 0, findViewById returns null and the
		// caller fails with a NullPointerException.
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private static BaseMessage last(KSConversationActivity activity) {
		List<Object> items = activity.getAdapter().getItems();
		// Returns null for an empty list, so callers that read getContent need at least one item
		// shown.
		return items.isEmpty() ? null : (BaseMessage) items.get(items.size() - 1);
	}

	@Test
	public void windowShowsHistoryReceivesRepliesAndSendsTypedText() throws Exception {
		ChatServiceStandIn server = ChatFixture.startServer(null);
		KSSDKManager manager = ChatFixture.openSession(app);
		manager.saveMessage(ChatFixture.localMessage("Alice", 1, "Welcome back", "h-1"));
		KSConversationDialogActivity activity = Robolectric.buildActivity(KSConversationDialogActivity.class).setup().get();
		assertEquals("在线客服", ((TextView) find(activity, "ks_title")).getText().toString());
		assertEquals("Welcome back", last(activity).getContent());
		// The agent's history record is shown on side 1; the visitor's sent text below is on side
		// 0.
		assertEquals(1, last(activity).getSide());

		String recId = String.valueOf(manager.getConfig().getRecId());
		server.queueAgentReply(recId, "How can I help?");
		// receiveMessages is called directly with an empty completion callback, without going
		// through KSService.
		manager.receiveMessages(manager.getConfig(), () -> { });
		for (int i = 0; i < 200 && !"How can I help?".equals(last(activity).getContent()); i++) {
			ChatFixture.idle(20);
		}
		assertEquals("How can I help?", last(activity).getContent());

		((EditText) find(activity, "ks_input")).setText("Where is my parcel?");
		find(activity, "ks_send").performClick();
		for (int i = 0; i < 200 && !"Where is my parcel?".equals(last(activity).getContent()); i++) {
			ChatFixture.idle(20);
		}
		assertEquals(0, last(activity).getSide());
		assertEquals("Where is my parcel?", server.getMessages(recId).get(1).get("recContent"));
		// There are three local rows: the saved history, the received reply and the sent text.
		assertEquals(3, manager.loadMessages(null).size());

		find(activity, "close_rl").performClick();
		assertTrue(activity.isFinishing());
		server.stop();
	}

	private static WindowManager.LayoutParams sizedWindow(Map settings, Point screen) throws Exception {
		// A fresh manager each time means the given settings, or none, are the only config the new
		// activity sees.
		ChatFixture.freshManager(RuntimeEnvironment.getApplication()).getConfig().setSettings(settings);
		KSConversationDialogActivity activity = Robolectric.buildActivity(KSConversationDialogActivity.class).setup().get();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		return activity.getWindow().getAttributes();
	}

	@Test
	public void windowSizeFollowsTheOpenModeSetting() throws Exception {
		Map settings = new HashMap();
		settings.put("openModeWay", 1);
		settings.put("heightScale", 50);
		Point screen = new Point();
		WindowManager.LayoutParams scaled = sizedWindow(settings, screen);
		// Open mode 1 sizes the window to heightScale percent of the screen height and 90% of its
		// width; for example, a height of 800 with 50 gives 400.
		assertEquals(screen.y * 50 / 100, scaled.height);
		assertEquals((int) (screen.x * 0.9), scaled.width);

		WindowManager.LayoutParams fixed = sizedWindow(null, screen);
		// With no settings, the window uses 60% of the height and 80% of the width.
		assertEquals((int) (screen.y * 0.6), fixed.height);
		assertEquals((int) (screen.x * 0.8), fixed.width);
	}

	private static Dialog longPress(KSConversationDialogActivity activity, int position) {
		ListView list = (ListView) find(activity, "ks_list");
		View row = activity.getAdapter().getView(position, null, list);
		// Resetting first means a null result proves this long press opened no dialog.
		ShadowDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void longPressOnATextMessageCopiesItAndASystemNoticeGetsNoMenu() throws Exception {
		ChatServiceStandIn server = ChatFixture.startServer(null);
		KSSDKManager manager = ChatFixture.openSession(app);
		manager.saveMessage(ChatFixture.localMessage("Alice", 1, "order 42", "t-1"));
		manager.saveMessage(ChatFixture.localMessage(null, 3, "queue notice", "n-1"));
		KSConversationDialogActivity activity = Robolectric.buildActivity(KSConversationDialogActivity.class).setup().get();
		Dialog menu = longPress(activity, 0);
		LinearLayout items = (LinearLayout) menu.findViewById(activity.getResources().getIdentifier("countView", "id", activity.getPackageName()));
		((ViewGroup) items).getChildAt(0).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("order 42", clipboard.getText().toString());
		assertTrue(!menu.isShowing());

		// The type 3 notice at position 1 gets no menu.
		assertNull(longPress(activity, 1));
		server.stop();
	}
}
