/*
 * Records microphone audio to a new AMR narrowband file in the app's audio directory and reports
 * loudness while recording. start checks the record permission, prepares the recorder and
 * schedules amplitude sampling, which repeats on the handler until stop clears the recorder. stop
 * ends the recording and notifies the listener. release also deletes the file, so the path from
 * getFilePath must be used before release.
 */
package app.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import chat.client.app.AppUtils;
import chat.client.util.FileUtils;
import chat.client.util.Logger;

import java.io.File;
import java.util.UUID;

/**
 * <pre>
 * 录音工具
 * 
 */
public class AudioRecorder {
	private long stopTime;
	private long startTime;
	private Context context;
	private boolean recording;
	private File outputFile;
	private RecordListener listener;
	private MediaRecorder recorder;
	/**
	 * Divisor for the raw amplitude; at 1, the raw maximum amplitude is itself the ratio fed to
	 * the decibel formula.
	 */
	private int amplitudeScale = 1;
	/**
	 * Milliseconds between amplitude samples after the first one.
	 */
	private int pollInterval = 100;
	/**
	 * Bound to the looper of the thread that constructs this object, and sampling runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();

	private Runnable sampleRunnable = new Runnable() {
		public void run() {
			AudioRecorder.this.sampleAmplitude();
		}
	};

	/**
	 * 录音工具
	 * 
	 * @param context
	 *            上下文
	 */
	public AudioRecorder(Context context) {
		this.context = context.getApplicationContext();
	}

	public static File getRecordDir(Context context) {
		return new File(FileUtils.getAudioDir(context));
	}

	/**
	 * 采样音频
	 */
	private void sampleAmplitude() {
		// 获取当前时间振幅的最大值
		if (recorder != null) {
			double ratio = (double) recorder.getMaxAmplitude() / amplitudeScale;
			// 音频振幅必须大于1
			if (ratio > 1) {
				// Example: a maximum amplitude of 1000 gives 20 × log10(1000) = 60 dB, reported
				// with the milliseconds elapsed since start.
				double db = 20 * Math.log10(ratio);
				if (listener != null) {
					listener.onAmplitude(db, System.currentTimeMillis() - startTime);
				}
			}
			handler.postDelayed(sampleRunnable, pollInterval);
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		stop();
		if (outputFile != null) {
			// Deleting the file here discards the recording, so release is for abandoning a
			// recording or for cleanup after the file has been used.
			outputFile.delete();
			outputFile = null;
		}
	}

	/**
	 * 音频保存的路径
	 * 
	 * @return
	 */
	public String getFilePath() {
		if (outputFile == null) {
			// Null before the first start and after release.
			return null;
		}
		return outputFile.getAbsolutePath();
	}

	/**
	 * 开始录音
	 * 
	 * @returns boolen 是否已经开始录音
	 */
	public boolean start() {
		try {
			if (!AppUtils.checkPermission(context, "android.permission.RECORD_AUDIO")) {
				Toast.makeText(context, "请检查应用权限是否开启！", Toast.LENGTH_LONG).show();
				return false;
			}
			// Each start writes to a new file named with a random UUID.
			outputFile = new File(getRecordDir(context), UUID.randomUUID().toString() + ".amr");
			recorder = new MediaRecorder();
			recorder.setOutputFile(outputFile.getAbsolutePath());
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setMaxDuration(60 * 1000);// 限制60秒
			recorder.prepare();
			recorder.start();
			recording = true;
			startTime = System.currentTimeMillis();
			// 200毫秒后开始采样振幅
			handler.postDelayed(sampleRunnable, 200);
			return true;
		} catch (Exception e) {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			Toast.makeText(context, "请检查应用权限是否开启！", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * 结束录音
	 */
	public void stop() {
		try {
			stopTime = System.currentTimeMillis();
			if (recorder != null) {
				// If stopping throws, the listener's onStop is skipped and the exception is only
				// logged.
				recorder.stop();
			}
			listener.onStop();
		} catch (Exception e) {
			Logger.info(Log.getStackTraceString(e));
		} finally {
			// The recorder is released and set to null even when stop fails, which also ends
			// amplitude sampling.
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
		}
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public interface RecordListener {
		public void onAmplitude(double amplitude, long recordLength);

		public void onStop();
	}
}
