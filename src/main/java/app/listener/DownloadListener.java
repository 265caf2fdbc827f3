/*
 * Receives integer download progress updates and then a final completion signal.
 */
package app.listener;

public interface DownloadListener {

	public void onProgress(int progress);

	public void onComplete();
}
