package chat.client;

import android.util.Log;

import chat.client.model.ChatResult;
import chat.client.util.JsonConverter;
import chat.client.util.Logger;

import j.q.a.a.c.a_2;

import org.json.JSONArray;
import org.json.JSONObject;

import v.g0_2;

/**
 * Turns a response body into a ChatResult without throwing for bad content; parse errors are
 * logged and the partly filled result is returned.
 */
public abstract class ChatResultParser extends a_2<ChatResult> {

	@Override
	public ChatResult f(final g0_2 response, final int id) throws Exception {
		final ChatResult parsedData = new ChatResult();
		try {
			final String respStr = response.e().s();
			final JSONObject jo = new JSONObject(respStr);
			final int statusCode = jo.getInt("statusCode");
			parsedData.setStatusCode(statusCode);
			parsedData.setMsg(jo.has("msg") ? jo.getString("msg") : "");
			// 只有状态码为 8 时才解析 result
			if (statusCode == 8) {
				// Only an object or array result is kept; any other type leaves both fields unset.
				final Object obj = jo.get("result");
				if (obj instanceof JSONObject) {
					parsedData.setResultMap(JsonConverter.toMap((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					parsedData.setResultList(JsonConverter.toList((JSONArray) obj));
				}
			}
		} catch (final Exception ex) {
			Logger.error(Log.getStackTraceString(ex));
		}
		return parsedData;
	}

}
