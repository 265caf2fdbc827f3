/*
 * Turns an HTTP response into a ChatResult for the OkHttp callback library. The body is read as
 * JSON and statusCode and msg are copied across. Only when the status is 8 is the result field
 * converted: a JSON object becomes a map and a JSON array becomes a list.
 */
package chat.client;

import android.util.Log;

import chat.client.model.ChatResult;
import chat.client.util.JsonConverter;
import chat.client.util.Logger;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Response;

public abstract class ChatResultParser extends Callback<ChatResult> {

	@Override
	public ChatResult parseNetworkResponse(final Response response, final int id) throws Exception {
		final ChatResult parsedData = new ChatResult();
		try {
			final String respStr = response.body().string();
			final JSONObject jo = new JSONObject(respStr);
			final int statusCode = jo.getInt("statusCode");
			parsedData.setStatusCode(statusCode);
			parsedData.setMsg(jo.has("msg") ? jo.getString("msg") : "");
			// 只有状态码为 8 时才解析 result
			if (statusCode == 8) {
				final Object obj = jo.get("result");
				if (obj instanceof JSONObject) {
					parsedData.setResultMap(JsonConverter.toMap((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					parsedData.setResultList(JsonConverter.toList((JSONArray) obj));
				}
			}
		} catch (final Exception ex) {
			// Errors are logged rather than rethrown, so a malformed body or a missing statusCode
			// or result still returns whatever fields were set before the failure.
			Logger.error(Log.getStackTraceString(ex));
		}
		return parsedData;
	}

}
