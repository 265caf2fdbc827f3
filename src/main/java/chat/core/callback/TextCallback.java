/*
 * Listener taking one text on success and one on failure.
 */
package chat.core.callback;

public interface TextCallback {
	void onSuccess(String msg);
	void onFailure(final String msg);
}
