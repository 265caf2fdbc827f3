package chat.core.callback;

/**
 * Text delivery with its own error method, not ErrorCallback's.
 */
public interface TextCallback {
	void onText(String msg);
	void onTextError(final String msg);
}
