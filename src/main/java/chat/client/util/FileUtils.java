package chat.client.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	/**
	 * The directory of recorded and downloaded voice clips, created on demand, ending in a
	 * separator.
	 */
	public static String getAudioDir(Context context) {
		File dir = new File(context.getFilesDir(), "ksaudio");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
