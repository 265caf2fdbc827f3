package chat.core.callback;

/**
 * Connection listener; failures come through the inherited onError.
 */
public interface ConnectCallback extends ErrorCallback {
	public void onConnected(boolean reconnected);
}
