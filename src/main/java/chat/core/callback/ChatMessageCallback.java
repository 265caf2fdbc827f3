package chat.core.callback;

import chat.client.model.ChatMessage;

/**
 * Delivers one ChatMessage per call; failures go to onFailure.
 */
public interface ChatMessageCallback extends ErrorCallback {
	void onSuccess(final ChatMessage msg);
}
