/*
 * Exercises SessionData, which joins the agent list, the session map and the company config. The
 * tests cover picking the current agent's nick name from the session's curCsId, dropping the
 * session on status 6, recognising the shield marker, and deriving a visitor id. The map helper
 * turns alternating key and value arguments into a raw HashMap, so session and config maps can be
 * written inline.
 */
package chat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import chat.client.util.Digest;
import chat.client.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

	/**
	 * Pairs are read two at a time, so an odd argument count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	private static Map map(Object... pairs) {
		Map map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static List<Map> agents() {
		return Arrays.asList(map("custId", 7, "nickName", "Alice"), map("custId", 8, "nickName", "Bob"));
	}

	@Test
	public void updateSessionInfoPicksAgentAndStatusSixDropsSession() {
		SessionData data = new SessionData();
		data.setCustomers(agents());
		data.updateSessionInfo(map("recId", 5001, "visitorId", "v"));
		// A session without curCsId reads back as agent 0.
		assertEquals(Integer.valueOf(0), data.getCurCsId());

		// The string 8 still matches agent 8, and recId 5001 from the earlier update survives, so
		// updates merge into the stored session instead of replacing it; the Integer 5001 also
		// reads back as a Long.
		data.updateSessionInfo(map("curCsId", "8"));
		assertEquals(Long.valueOf(5001), data.getRecId());
		assertEquals("Bob", data.getNickName());

		// curStatus 6 clears the whole session, yet the nick name still follows curCsId 7 from
		// that same update.
		data.updateSessionInfo(map("curCsId", 7, "curStatus", 6));
		assertNull(data.getSessionInfo());
		assertEquals("Alice", data.getNickName());
	}

	@Test
	public void setCustomersChoosesTheCurrentAgentOnlyOnMatch() {
		SessionData data = new SessionData();
		data.setSessionInfo(map("curCsId", 8));
		data.setCustomers(agents());
		assertEquals("Bob", data.getNickName());

		// A list without the current agent leaves the earlier nick name in place, while
		// findCustomer searches only the new list.
		data.setCustomers(Arrays.asList(map("custId", 9, "nickName", "Carol")));
		assertEquals("Bob", data.getNickName());
		assertNull(data.findCustomer(8));
	}

	@Test
	public void onlyTheShieldMarkerShieldsTheVisitor() {
		SessionData data = new SessionData();
		data.setConversationResult("isShiled");
		assertTrue(data.isShielded());
		data.setConversationResult("5001");
		assertFalse(data.isShielded());
	}

	@Test
	public void visitorIdFallsBackToHashOfAppKeyAndDevice() {
		SessionData data = new SessionData();
		data.setCompConfig(map("appKey", "key-1"));
		String device = Logger.getDeviceInfo(RuntimeEnvironment.getApplication());
		String expected = Digest.hash("key-1" + device);
		assertEquals(expected, data.getVisitorId(RuntimeEnvironment.getApplication()));

		// A session without visitorId falls back to the hash; a stored visitorId wins; and once
		// the session is gone, the hash follows the new appKey.
		data.setSessionInfo(map("recId", 1));
		assertEquals(expected, data.getVisitorId(RuntimeEnvironment.getApplication()));
		data.setSessionInfo(map("visitorId", "stored"));
		assertEquals("stored", data.getVisitorId(RuntimeEnvironment.getApplication()));
		data.setCompConfig(map("appKey", "key-2"));
		data.setSessionInfo(null);
		assertNotEquals(expected, data.getVisitorId(RuntimeEnvironment.getApplication()));
	}
}
