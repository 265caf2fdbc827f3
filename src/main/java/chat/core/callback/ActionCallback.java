package chat.core.callback;

/**
 * Outcome of an action: it succeeded or it failed.
 */
public interface ActionCallback {
	void onSuccess();

	void onFailure();
}
