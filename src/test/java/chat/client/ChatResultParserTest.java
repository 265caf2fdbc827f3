/*
 * Checks how ChatResultParser turns an HTTP body into a ChatResult. Each test wraps a literal body
 * in a 200 JSON response and runs it through parseNetworkResponse on an anonymous subclass whose
 * callbacks do nothing. Status code 8 counts as success and keeps the result: as data when it is
 * an object, with nested maps, lists and explicit nulls intact, or as a list when it is an array.
 * Other codes keep the code and message but drop the result. A body that is not JSON gives a
 * failure with neither data nor list.
 */
package chat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chat.client.model.ChatResult;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatResultParserTest {

	private static ChatResult parse(String body) throws Exception {
		// The response is built by hand so no network is used; Response.Builder requires a
		// request, and here the request's URL does nothing more than satisfy that requirement.
		Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
		return new ChatResultParser() {
			public void onError(Call call, Exception e, int id) {
			}

			public void onResponse(ChatResult result, int id) {
			}
		}.parseNetworkResponse(response, 0);
	}

	@Test
	public void statusEightKeepsAnObjectResult() throws Exception {
		ChatResult result = parse("{\"statusCode\":8,\"msg\":\"ok\",\"result\":{\"config\":{\"bsPath\":\"http://x\"},\"n\":null,\"custs\":[{\"custId\":7}]}}");
		assertTrue(result.isSuccess());
		assertEquals("ok", result.getMessage());
		assertEquals("http://x", ((Map) result.getData().get("config")).get("bsPath"));
		assertEquals(7, ((Map) ((List) result.getData().get("custs")).get(0)).get("custId"));
		// A JSON null under key n must stay as a present key with a null value and must not be
		// dropped.
		assertTrue(result.getData().containsKey("n"));
		assertNull(result.getData().get("n"));
	}

	@Test
	public void statusEightKeepsAListResult() throws Exception {
		ChatResult result = parse("{\"statusCode\":8,\"result\":[{\"recContent\":\"hi\"}]}");
		// A missing msg reads back as an empty string, not null.
		assertEquals("", result.getMessage());
		// An array result fills the list instead and leaves data null.
		assertNull(result.getData());
		assertEquals("hi", ((Map) result.getList().get(0)).get("recContent"));
	}

	@Test
	public void otherStatusDropsTheResult() throws Exception {
		ChatResult result = parse("{\"statusCode\":1,\"msg\":\"bad key\",\"result\":{\"a\":1}}");
		assertFalse(result.isSuccess());
		assertEquals(1, result.getCode());
		assertEquals("bad key", result.getMessage());
		assertNull(result.getData());
	}

	@Test
	public void malformedBodyGivesAnEmptyFailure() throws Exception {
		ChatResult result = parse("<html>oops</html>");
		assertFalse(result.isSuccess());
		assertNull(result.getData());
		assertNull(result.getList());
	}
}
