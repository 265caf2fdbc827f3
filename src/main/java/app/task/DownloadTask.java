package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.listener.DownloadListener;
import chat.core.callback.ProgressCallback;
import chat.client.util.FileUtils;
import cn.jalsavel.core.KSSDKManager;

import java.io.File;

/**
 * Downloads url into saveDir under the name after the last slash, reporting to the listener.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

	private String url;
	private String saveDir;
	private Context context;
	private DownloadListener listener;

	public DownloadTask(Context context, String url, String saveDir, DownloadListener listener) {
		this.context = context;
		this.url = url;
		this.saveDir = saveDir;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... strings) {
		// 检测文件是否存在
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		// saveDir is concatenated directly, so it must end with a separator.
		File savePath = new File(saveDir + fileName);
		try {
			if (savePath.exists()) {
				// An existing file is reported as 100 percent from the background thread, and
				// onComplete is not called on this path.
				listener.onProgress(100);
			} else {
				KSSDKManager.getInstance(context).fetchData(url, saveDir, fileName, new ProgressCallback() {

					// progress is treated as a fraction; for example 0.456 times 100 is truncated
					// to 45.
					@Override
					public void onProgress(float progress, long totalSize, int currentSize) {
						// 更新下载进度
						publishProgress((int) (progress * 100));
					}

					@Override
					public void onFailure() {
						// 下载失败: 告知下载结束
						listener.onComplete();
					}
				});
			}
		} catch (Throwable t) {
			// 删除下载的文件
			FileUtils.deleteFile(savePath);
		}
		return "";
	}

	/**
	 * Runs on the UI thread with the value passed to publishProgress.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 更新下载进度
		listener.onProgress(values[0]);
	}

}
