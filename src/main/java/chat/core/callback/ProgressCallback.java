package chat.core.callback;

/**
 * Transfer listener: a start event plus percent, size sent and speed.
 */
public interface ProgressCallback {
	void onStart();
	void onProgress(float percent, long sizeSent, int speed);
}
