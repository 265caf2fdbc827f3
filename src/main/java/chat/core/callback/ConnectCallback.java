package chat.core.callback;

/**
 * Connection listener; failures come through the inherited onFailure.
 */
public interface ConnectCallback extends ErrorCallback {
	public void onComplete(boolean success);
}
