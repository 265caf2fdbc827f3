package chat.core.callback;

import chat.client.model.ChatMessage;

/**
 * Delivers one ChatMessage per call; failures go to onError.
 */
public interface ChatMessageCallback extends ErrorCallback {
	void onMessage(final ChatMessage msg);
}
