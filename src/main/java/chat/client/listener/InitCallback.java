package chat.client.listener;

/**
 * Outcome of the SDK's init call.
 */
public interface InitCallback {
	void onSuccess();

	void onFailure(int code, String msg);
}
