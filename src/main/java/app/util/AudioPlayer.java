/*
 * Plays one audio clip at a time through a single shared MediaPlayer kept in static state, and
 * prefers a copy saved in the app's audio directory over streaming the URL. play first records
 * whether the URL matches the previous one, then sets up and prepares the player on a new thread.
 * When preparation finishes, a repeat of an already prepared clip stops it instead of starting it,
 * so calling play twice acts as a toggle. release frees the player, and the next play creates a
 * new one.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import chat.client.util.FileUtils;

import java.io.File;

public class AudioPlayer {
	private static boolean prepared = false;
	/**
	 * True when the latest play call used the same URL as the call before it.
	 */
	private static boolean sameSource = false;
	private static MediaPlayer player;
	private static String currentUrl;

	public static boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public static void play(final Context context, final String url, final PlayerCallback callback) {

		if (url != null && url.equals(currentUrl)) {// 相同资源
			sameSource = true;
		} else {
			sameSource = false;
		}
		currentUrl = url;

		new Thread(new Runnable() {
			public void run() {
				try {

					if (player == null) {
						player = new MediaPlayer();
					} else {
						player.reset();
					}
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// Clearing prepared lets a clip that finished on its own start again
							// on the next play of the same URL.
							prepared = false;
							if (callback != null)
								callback.onCompletion();
						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what, int extra) {
							player.reset();
							if (callback != null)
								callback.onError();
							return false;
						}
					});

					// The local copy is looked up by the text after the last slash; a null URL
					// throws here and is reported through onError.
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					String savePath = FileUtils.getAudioDir(context) + fileName;
					File file = new File(savePath);
					if (file.exists()) {
						player.setDataSource(savePath);
					} else {
						player.setDataSource(url);
					}
					player.prepareAsync();
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							// Example: play(A) starts A and sets prepared; play(A) again stops it
							// and reports completion; a third play(A) starts it anew.
							if (prepared && sameSource) {
								stopPlayback();
								prepared = false;
								if (callback != null)
									callback.onCompletion();
							} else {
								stopPlayback();
								player.start();
								prepared = true;
							}
						}
					});
				} catch (Exception e) {
					if (callback != null)
						callback.onError();
				}
			}
		}).start();
	}

	public static void release() {
		stopPlayback();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public static void stopPlayback() {
		if (isPlaying())
			player.stop();
	}

	public interface PlayerCallback {
		public void onError();

		public void onCompletion();
	}
}
