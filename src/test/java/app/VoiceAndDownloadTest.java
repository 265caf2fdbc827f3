/*
 * Robolectric tests for voice recording, voice playback and file downloads. Recording runs against
 * the SteadyMicrophone shadow, so amplitude and stop behaviour are fixed. Playback uses shadowed
 * media players whose data source is captured through a create listener. Downloads fetch a file
 * first uploaded to a server started through ChatFixture. Each test waits by calling
 * ChatFixture.idle in bounded loops rather than for one fixed time.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaRecorder;

import app.listener.DownloadListener;
import app.task.DownloadTask;
import app.task.SilentDownloadTask;
import app.util.AudioPlayer;
import app.util.AudioRecorder;
import chat.client.util.FileUtils;
import chat.server.ChatServiceStandIn;
import cn.jalsavel.core.ChatFixture;
import cn.jalsavel.core.ChatFixture.Outcome;
import cn.jalsavel.core.KSSDKManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceAndDownloadTest.SteadyMicrophone.class)
public class VoiceAndDownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A microphone that always hears amplitude 1000 (60 dB); stop fails, as for a clip too short
	 * to keep, while stopFails is set.
	 */
	@Implements(MediaRecorder.class)
	public static class SteadyMicrophone extends ShadowMediaRecorder {
		/**
		 * This is static so the test can switch it between calls; the test resets it right after
		 * use so later stops succeed.
		 */
		static boolean stopFails;
		/**
		 * Holds the last recorder whose stop was called, so the test can check its state after
		 * AudioRecorder is done with it.
		 */
		static ShadowMediaRecorder stopped;

		@Implementation
		protected int getMaxAmplitude() {
			return 1000;
		}

		@Implementation
		protected void stop() {
			// The recorder is saved before the exception is thrown, so a failing stop is also
			// captured for the release check.
			stopped = this;
			if (stopFails) {
				throw new IllegalStateException("stop failed");
			}
			super.stop();
		}
	}

	@Test
	public void recorderNeedsThePermissionThenReportsAmplitudeAndStop() throws Exception {
		final List<String> events = new ArrayList<String>();
		AudioRecorder recorder = new AudioRecorder(app);
		recorder.setListener(new AudioRecorder.RecordListener() {
			public void onAmplitude(double amplitude, long recordLength) {
				events.add("amplitude " + Math.round(amplitude));
			}

			public void onStop() {
				events.add("stop");
			}
		});
		// Without RECORD_AUDIO granted, start refuses and returns false.
		assertFalse(recorder.start());

		Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
		assertTrue(recorder.start());
		// Clips are written into the audio directory from FileUtils and carry the .amr extension.
		assertTrue(recorder.getFilePath().startsWith(FileUtils.getAudioDir(app)) && recorder.getFilePath().endsWith(".amr"));
		// The wait lets the recorder report an amplitude at least once before it is stopped.
		ChatFixture.idle(350);
		recorder.stop();
		// The shadow's amplitude of 1000 is reported as 60, since 20 × log10(1000) = 60.
		assertEquals("amplitude 60", events.get(0));
		assertEquals("stop", events.get(events.size() - 1));
		// After stop, the underlying recorder must be released, not merely stopped.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, SteadyMicrophone.stopped.getState());

		assertTrue(recorder.start());
		// Setting stopFails between start and stop makes this stop throw, as it would for a clip
		// too short to keep.
		SteadyMicrophone.stopFails = true;
		recorder.stop();
		SteadyMicrophone.stopFails = false;
		assertEquals("a failed stop still releases the microphone", ShadowMediaRecorder.STATE_RELEASED, SteadyMicrophone.stopped.getState());
	}

	/**
	 * Checks up to 100 times, 20 ms apart (about two seconds), until the newest player has the
	 * expected source and is playing. The final assertion then makes a timeout fail with the two
	 * sources shown.
	 */
	private static void waitForSource(AtomicReference<ShadowMediaPlayer> player, String expected) throws Exception {
		for (int i = 0; i < 100 && !(player.get() != null && DataSource.toDataSource(expected).equals(player.get().getDataSource())
				&& AudioPlayer.isPlaying()); i++) {
			ChatFixture.idle(20);
		}
		assertEquals(DataSource.toDataSource(expected), player.get().getDataSource());
	}

	@Test
	public void playerPrefersTheLocalCopyAndTheSameUrlAgainStops() throws Exception {
		// Every source is declared as a 5000 ms clip with no preparation delay, so playback starts
		// without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		final AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// Keeps the shadow of the most recently created MediaPlayer, so each wait checks the
		// player created by the latest play call.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(shadow));
		// No local file matches this URL, so the player is expected to use the URL itself.
		String remote = "http://127.0.0.1:9/files/1/remote.amr";
		AudioPlayer.play(app, remote, null);
		waitForSource(player, remote);

		// A file named after the last segment of the next URL now exists in the audio directory,
		// so playing that URL must use the local path.
		Files.write(new File(FileUtils.getAudioDir(app), "local.amr").toPath(), new byte[] { 1 });
		String local = "http://127.0.0.1:9/files/2/local.amr";
		AudioPlayer.play(app, local, null);
		waitForSource(player, FileUtils.getAudioDir(app) + "local.amr");

		final AtomicReference<String> done = new AtomicReference<String>();
		// Playing the URL that is already playing stops it, and the callback must then report
		// completion, not an error.
		AudioPlayer.play(app, local, new AudioPlayer.PlayerCallback() {
			public void onError() {
				done.set("error");
			}

			public void onCompletion() {
				done.set("completed");
			}
		});
		assertEquals("completed", ChatFixture.await(done));
		assertFalse(AudioPlayer.isPlaying());
		AudioPlayer.release();
	}

	@Test
	public void downloadTasksFetchAChatServiceFile() throws Exception {
		ChatServiceStandIn server = ChatFixture.startServer(null);
		KSSDKManager manager = ChatFixture.openSession(app);
		File source = new File(app.getFilesDir(), "manual.txt");
		Files.write(source.toPath(), new byte[5000]);
		Outcome uploaded = new Outcome();
		manager.uploadFile("manual.txt", source.getPath(), uploaded);
		// The upload outcome's text contains url=…; the regex keeps just that value, up to a comma
		// or closing brace.
		String url = uploaded.await().replaceAll(".*url=([^,}]*).*", "$1");

		final List<Integer> progress = new ArrayList<Integer>();
		String dir = app.getCacheDir() + File.separator;
		DownloadListener listener = new DownloadListener() {
			public void onProgress(int value) {
				progress.add(value);
			}

			public void onComplete() {
				// -1 marks completion in the progress list, so the waits can look for it.
				progress.add(-1);
			}
		};
		new DownloadTask(app, url, dir, listener).execute();
		// Waits up to 200 rounds of 20 ms, about four seconds, for completion.
		for (int i = 0; i < 200 && !progress.contains(-1); i++) {
			ChatFixture.idle(20);
		}
		assertEquals(5000, new File(dir, "manual.txt").length());
		// Only the last two entries are checked, because the earlier progress values depend on how
		// the data arrives.
		assertEquals("[100, -1]", progress.subList(progress.size() - 2, progress.size()).toString());

		progress.clear();
		new DownloadTask(app, url, dir, listener).execute();
		for (int i = 0; i < 200 && !progress.contains(-1); i++) {
			ChatFixture.idle(20);
		}
		// Here the whole list is compared, so the second run must report only 100 and completion.
		assertEquals("an existing file is not fetched again", "[100, -1]", progress.toString());

		progress.clear();
		// Appending -gone gives a URL that does not match the upload, so the task must neither
		// complete nor leave a file behind.
		new DownloadTask(app, url + "-gone", dir, listener).execute();
		ChatFixture.idle(500);
		assertFalse("a failed download is not complete", progress.contains(-1) || new File(dir, "manual.txt-gone").exists());

		String silentDir = app.getCacheDir() + File.separator + "silent" + File.separator;
		// SilentDownloadTask takes no listener, so the wait below polls the file size instead.
		new SilentDownloadTask(app, url, silentDir).execute();
		File silent = new File(silentDir, "manual.txt");
		for (int i = 0; i < 200 && silent.length() < 5000; i++) {
			ChatFixture.idle(20);
		}
		assertEquals(5000, silent.length());
		server.stop();
	}
}
