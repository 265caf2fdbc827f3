/*
 * Same shape as TextCallback: one string for success, one for failure.
 */
package chat.core.callback;

public interface UrlCallback {
	void onSuccess(String msg);
	void onFailure(final String msg);
}
