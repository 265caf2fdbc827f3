package chat.core.callback;

/**
 * Transfer listener: the fraction done, the total size and the request id, or a failure.
 */
public interface ProgressCallback {
	void onProgress(float progress, long total, int id);
	void onFailure();
}
