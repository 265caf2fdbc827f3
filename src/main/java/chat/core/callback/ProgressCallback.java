package chat.core.callback;

/**
 * Transfer listener: percent, size sent and speed, or a failure.
 */
public interface ProgressCallback {
	void onProgress(float percent, long sizeSent, int speed);
	void onFailure();
}
