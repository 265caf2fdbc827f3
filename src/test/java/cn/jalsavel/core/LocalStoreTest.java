/*
 * Tests KSSDKManager's local storage of messages and agents with no server involved. setUp clears
 * the singleton by reflection and gives the new manager a company config and a session by hand, so
 * saved records pick up visitor, agent, company and dialog ids from them. The cases cover insert
 * with a duplicate localId, an update that changes the key, deletion, batch saves that keep all or
 * nothing, twenty-row paging by addTime, and one stored row per agent id.
 */
package cn.jalsavel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import chat.client.model.ChatMessage;
import chat.core.db.ChatDbHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private Context context;
	private KSSDKManager manager;

	@Before
	public void setUp() throws Exception {
		// Clearing the static instance matters, because getInstance would otherwise return an
		// earlier test's manager with its config.
		Field instance = KSSDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		context = RuntimeEnvironment.getApplication();
		manager = KSSDKManager.getInstance(context);
		Map comp = new HashMap();
		comp.put("appKey", "key-1");
		comp.put("compId", 1001);
		manager.getConfig().setCompConfig(comp);
		Map session = new HashMap();
		// recId is put in as a Long, and saved records read it back as the Long 5001.
		session.put("recId", 5001L);
		session.put("visitorId", "visitor-1");
		session.put("curCsId", 7);
		manager.getConfig().setSessionInfo(session);
	}

	private static Map message(String content, String addTime, String localId) {
		Map info = new HashMap();
		info.put("senderName", "me");
		info.put("recType", 1);
		info.put("recContent", content);
		info.put("addTime", addTime);
		info.put("localId", localId);
		return info;
	}

	@Test
	public void savedMessageIsFoundUpdatedAndRemoved() {
		assertTrue(manager.saveMessage(message("hello", "2026-01-01 10:00:00", "L1")));
		// A second save with the same localId returns false and adds nothing.
		assertFalse("same localId is a duplicate", manager.saveMessage(message("hello", "2026-01-01 10:00:00", "L1")));

		ChatMessage found = manager.findMessage("L1");
		assertEquals("visitor-1", found.getVisitorId());
		assertEquals(Integer.valueOf(7), found.getCustomerId());
		assertEquals(Integer.valueOf(1001), found.getCompId());
		assertEquals(Long.valueOf(5001), found.getRecId());

		found.setRecContent("edited");
		found.setLocalId("L2");
		// updateMessage finds the row by the old localId L1 and can change the localId itself, so
		// afterwards only L2 exists.
		assertTrue(manager.updateMessage(found, "L1"));
		assertNull(manager.findMessage("L1"));
		assertEquals("edited", manager.findMessage("L2").getRecContent());

		manager.deleteMessage("L2");
		assertNull(manager.findMessage("L2"));
	}

	@Test
	public void loadMessagesPagesTwentyRowsBeforeAddTime() {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		for (int i = 0; i < 45; i++) {
			ChatMessage m = new ChatMessage();
			m.setRecId(5001L);
			m.setVisitorId("visitor-1");
			m.setCompId(1001);
			m.setRecType(1);
			m.setRecContent("m" + i);
			m.setAddTime(String.format("2026-01-01 10:%02d:00", i));
			m.setLocalId("P" + i);
			list.add(m);
		}
		// An empty list counts as a failed save.
		assertFalse(manager.saveMessageList(new ArrayList<ChatMessage>()));
		assertTrue(manager.saveMessageList(list));
		assertFalse("all are duplicates", manager.saveMessageList(list));
		ChatMessage fresh = list.get(0);
		fresh.setLocalId("P98");
		ChatMessage noRecId = new ChatMessage();
		noRecId.setLocalId("P99");
		// P98 alone would be new, but the record without a recId fails the batch and P98 is not
		// kept either.
		assertFalse("a failed batch saves nothing", manager.saveMessageList(Arrays.asList(fresh, noRecId)));
		assertNull(manager.findMessage("P98"));

		// With 45 records m0 to m44 a minute apart, a null bound returns the newest 20, m25 to
		// m44, oldest first.
		List<Map> newest = manager.loadMessages(null);
		assertEquals(20, newest.size());
		assertEquals("m25", newest.get(0).get("recContent"));
		assertEquals("m44", newest.get(19).get("recContent"));

		// A bound of 10:25:00 leaves out m25 itself and returns the 20 before it, m5 to m24.
		List<Map> older = manager.loadMessages("2026-01-01 10:25:00");
		assertEquals(20, older.size());
		assertEquals("m5", older.get(0).get("recContent"));
		assertEquals("m24", older.get(19).get("recContent"));
		// Rows come back as maps, and compId reads back as the integer 1001.
		assertEquals(1001, older.get(0).get("compId"));
	}

	@Test
	public void saveCustomersStoresCustomersOncePerId() {
		Map alice = new HashMap();
		alice.put("custId", 7);
		alice.put("nickName", "Alice");
		alice.put("portrait", "a.png");
		// The null entry is skipped without error, and the second call with the same custId
		// updates the name instead of adding a row.
		manager.saveCustomers(Arrays.asList(alice, null), "1001");
		alice.put("nickName", "Alicia");
		manager.saveCustomers(Arrays.asList(alice), "1001");

		ChatDbHelper helper = new ChatDbHelper(context);
		// Queries customerInfo directly, with customerId and compId bound as strings, to count the
		// rows for agent 7.
		Cursor c = helper.getReadableDatabase()
				.rawQuery("select customerName from customerInfo where customerId=? and compId=?", new String[] { "7", "1001" });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Alicia", c.getString(0));
		c.close();
		helper.close();
	}
}
