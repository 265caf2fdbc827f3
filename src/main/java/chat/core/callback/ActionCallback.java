package chat.core.callback;

/**
 * Paired notifications for an open and a close event.
 */
public interface ActionCallback {
	void onSuccess();

	void onFailure();
}
