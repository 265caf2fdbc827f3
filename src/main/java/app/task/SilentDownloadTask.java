/*
 * Downloads the file at a URL into a directory in the background, with no progress reports, and
 * skips the download when the target file already exists. The arguments passed to execute are
 * ignored, and the result is always an empty string.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import chat.client.util.FileUtils;
import cn.jalsavel.core.KSSDKManager;

import java.io.File;

public class SilentDownloadTask extends AsyncTask<String, Integer, String> {

	private String url;
	private String saveDir;
	private Context context;

	public SilentDownloadTask(Context context, String url, String saveDir) {
		this.context = context;
		this.url = url;
		this.saveDir = saveDir;
	}

	@Override
	protected String doInBackground(String... strings) {
		// 检测文件是否存在
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		// The name after the last slash is appended to saveDir with no separator, so saveDir must
		// end with one: "/d/" and "a.amr" give "/d/a.amr".
		File savePath = new File(saveDir + fileName);
		try {
			if (savePath.exists()) {
				return "";
			} else {
				KSSDKManager.getInstance(context).downloadFile(url, saveDir, fileName);
			}
		} catch (Throwable t) {
			// 删除下载的文件
			FileUtils.deleteFile(savePath);
		}
		return "";
	}

}
