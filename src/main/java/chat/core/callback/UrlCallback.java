package chat.core.callback;

/**
 * URL delivery with its own error method, not ErrorCallback's.
 */
public interface UrlCallback {
	void onUrl(String msg);
	void onUrlError(final String msg);
}
