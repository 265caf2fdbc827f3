package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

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
	private final Handler handler = new Handler(Looper.getMainLooper());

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
				// An existing file is reported as 100 percent and complete, on the UI thread.
				publishProgress(100);
				postComplete();
			} else {
				KSSDKManager.getInstance(context).downloadFileWithProgress(url, saveDir, fileName, new ProgressCallback() {

					// progress is treated as a fraction; for example 0.456 times 100 is truncated
					// to 45. The saved file is reported as progress 1 of total 1.
					@Override
					public void onProgress(float progress, long total, int id) {
						// 更新下载进度
						publishProgress((int) (progress * 100));
						if (progress == 1 && total == 1) {
							// 下载完成
							postComplete();
						}
					}

					@Override
					public void onFailure() {
						// 下载失败: a partly written file is not kept
						FileUtils.deleteFile(savePath);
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
	 * Tells the listener on the UI thread, after the progress published before it.
	 */
	private void postComplete() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete();
			}
		});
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
