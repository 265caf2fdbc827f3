/*
 * Runnable that turns one poll's list of maps into ChatMessage objects, stores them through
 * KSSDKManager and then broadcasts the same list under ksaction.receiveMessages. Each item must be
 * a Map, or the cast throws. Fields are copied through ValueConverter, while the agent id and the
 * visitor id come from the session, not from the map.
 */
package chat.client.task;

import android.content.Context;

import chat.client.SessionData;
import chat.client.model.ChatMessage;
import chat.client.util.Logger;
import chat.client.util.ValueConverter;
import cn.jalsavel.core.KSSDKManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores the message maps that one poll of a session brought, then broadcasts them to the chat
 * window.
 */
public class MessageReceiveTask implements Runnable {
	private Context context;
	private SessionData session;
	private List list;

	public MessageReceiveTask(Context context, SessionData session, List list) {
		this.context = context;
		this.session = session;
		this.list = list;
	}

	@Override
	public void run() {
		// An empty list still leads to saving and broadcasting an empty batch.
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		for (Object item : list) {
			Map infoMap = (Map) item;
			ChatMessage message = new ChatMessage();
			message.setRecId(ValueConverter.toLong(infoMap.get("recId")));
			message.setCompId(ValueConverter.toInteger(infoMap.get("compId")));
			message.setSenderId(ValueConverter.toInteger(infoMap.get("senderId")));
			message.setCustomerId(session.getCurCsId());
			message.setVisitorId(session.getVisitorId(context));
			message.setSenderName(ValueConverter.toStr(infoMap.get("senderName")));
			message.setRecType(ValueConverter.toInteger(infoMap.get("recType")));
			message.setRecContent(ValueConverter.toStr(infoMap.get("recContent")));
			message.setAddTime(ValueConverter.toStr(infoMap.get("addTime")));
			message.setLocalId(ValueConverter.toStr(infoMap.get("localId")));
			messages.add(message);
		}
		// Saving comes before the broadcast, so a receiver that reloads the stored messages
		// already finds this batch.
		KSSDKManager.getInstance(context).saveMessageList(messages);
		Logger.broadcast(context, "ksaction.receiveMessages", messages);
	}
}
