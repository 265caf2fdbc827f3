/*
 * Drives KSSDKManager end to end in one Robolectric test: run() reads a JSON input, starts a chat
 * server through ChatFixture, connects and opens a dialog, then calls each manager method in turn
 * and prints what comes back. Calls that take a callback report through a ChatFixture.Outcome, and
 * its await() result is printed. Calls without a callback are checked by polling the server, the
 * store or a toast with waitFor. The fields app, server, manager and recId are set at the start of
 * run() and shared by the helpers, so file() and window() only work after that setup. window()
 * runs near the end, before release() ends the dialog and the server is stopped.
 */
package cn.jalsavel.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.VoiceAndDownloadTest;
import app.listener.DownloadListener;
import app.model.BaseMessage;
import app.task.DownloadTask;
import app.task.SilentDownloadTask;
import app.util.AudioPlayer;
import app.util.AudioRecorder;
import chat.client.model.ChatMessage;
import chat.client.model.GoodsInfo;
import chat.client.model.VipInfo;
import chat.server.ChatServiceStandIn;
import cn.jalsavel.core.ChatFixture.Outcome;
import cn.jalsavel.kssdk.activity.KSConversationDialogActivity;

import com.example.kmpf.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's part of the chat jobs: calls KSSDKManager as an app would, against the chat service
 * stand-in, opens the chat window, and prints each result. Input: the file named by -Dchat.input (examples/chat-input.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceAndDownloadTest.SteadyMicrophone.class)
public class ChatExample {
	private Application app;
	private ChatServiceStandIn server;
	private KSSDKManager manager;
	/**
	 * The dialog's record id, read from the manager's config after openChatWindow and kept as text
	 * because queueAgentReply and getDialog are given it in that form.
	 */
	private String recId;

	private static void print(String job, Object result) {
		System.out.println("[chat] " + job + " -> " + result);
	}

	/**
	 * Writes the spec's "text" as UTF-8 into a file named by the spec's "name" under the app's
	 * files directory, replacing any file of that name. Later checks compare downloaded copies
	 * against this file's length.
	 */
	private File file(JSONObject spec) throws Exception {
		File file = new File(app.getFilesDir(), spec.getString("name"));
		FileOutputStream out = new FileOutputStream(file);
		out.write(spec.getString("text").getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	/**
	 * Checks done up to 200 times, with a ChatFixture.idle(20) between checks, and stops early
	 * once done holds. If done is still false after that, it prints "no answer" under the job name
	 * instead of throwing, so the run goes on to the next job.
	 */
	private void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ChatFixture.idle(20);
		}
		if (!done.getAsBoolean()) {
			print(what, "no answer");
		}
	}

	/**
	 * Renders each adapter item as side, name and content on its own indented line. Every item
	 * must be a BaseMessage, or the cast throws.
	 */
	private static String rows(KSConversationDialogActivity activity) {
		StringBuilder rows = new StringBuilder();
		for (Object item : activity.getAdapter().getItems()) {
			BaseMessage m = (BaseMessage) item;
			rows.append("\n    side ").append(m.getSide()).append(" ").append(m.getName()).append(": ").append(m.getContent());
		}
		return rows.toString();
	}

	/**
	 * Works like waitFor but on a count: it idles until count reaches atLeast or 200 rounds pass,
	 * then returns the count at that point. The returned count may still be below atLeast.
	 */
	private static int idleUntil(java.util.function.IntSupplier count, int atLeast) throws InterruptedException {
		for (int i = 0; i < 200 && count.getAsInt() < atLeast; i++) {
			ChatFixture.idle(20);
		}
		return count.getAsInt();
	}

	/**
	 * The chat window on the stored history, an agent's reply, a typed message, the copy menu,
	 * a voice clip, and downloads of a file the stand-in holds.
	 */
	private void window(JSONObject input) throws Exception {
		JSONObject window = input.getJSONObject("window");
		KSConversationDialogActivity activity = Robolectric.buildActivity(KSConversationDialogActivity.class).setup().get();
		WindowManager.LayoutParams size = activity.getWindow().getAttributes();
		print("window opened", "\"" + ((TextView) activity.findViewById(R.id.ks_title)).getText() + "\", " + size.width + "x" + size.height + " with " + activity.getAdapter().getItems().size() + " stored messages");
		// shown starts as the stored count. After one agent reply is queued, the wait for one more
		// row returns the new count, so the typed message's wait below starts from it.
		int shown = activity.getAdapter().getItems().size();
		server.queueAgentReply(recId, window.getString("agentReply"));
		shown = idleUntil(() -> activity.getAdapter().getItems().size(), shown + 1);
		((EditText) activity.findViewById(R.id.ks_input)).setText(window.getString("typed"));
		activity.findViewById(R.id.ks_send).performClick();
		// The typed message must add one row past the agent's reply, or the wait runs out.
		idleUntil(() -> activity.getAdapter().getItems().size(), shown + 1);
		print("window after an agent reply and a typed message", rows(activity));

		ListView list = activity.findViewById(R.id.ks_list);
		// This is the last row of the adapter. If both waits succeeded, it is the typed message.
		// The same index is passed as both position and id.
		int position = activity.getAdapter().getItems().size() - 1;
		list.getOnItemLongClickListener().onItemLongClick(list, activity.getAdapter().getView(position, null, list), position, position);
		// The long press shows a dialog, and the first child of its countView is clicked as the
		// copy entry. The print then reads the clipboard to show what was copied.
		Dialog menu = ShadowDialog.getLatestDialog();
		((ViewGroup) menu.findViewById(R.id.countView)).getChildAt(0).performClick();
		print("long press, 复制", "clipboard holds \"" + ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText() + "\"");

		// RECORD_AUDIO is granted before the recorder is built and started, so it runs with the
		// permission held.
		Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
		AudioRecorder recorder = new AudioRecorder(app);
		recorder.setListener(new AudioRecorder.RecordListener() {
			public void onAmplitude(double amplitude, long recordLength) {
				print("recording", Math.round(amplitude) + " dB at " + recordLength + " ms");
			}

			public void onStop() {
				print("recording", "stopped");
			}
		});
		print("record a clip", recorder.start() + ", to " + recorder.getFilePath());
		ChatFixture.idle(window.getIntValue("recordMillis"));
		recorder.stop();
		// Robolectric's MediaPlayer needs media info for each data source. Every source here gets
		// a duration of recordMillis and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(window.getIntValue("recordMillis"), 0));
		// The recorded file is overwritten with the input's clip text before playback. Only its
		// file name goes into the URL given to AudioPlayer.
		Files.write(Paths.get(recorder.getFilePath()), window.getString("clip").getBytes(StandardCharsets.UTF_8));
		AudioPlayer.play(app, "http://127.0.0.1/" + new File(recorder.getFilePath()).getName(), new AudioPlayer.PlayerCallback() {
			public void onError() {
				print("play the clip", "error");
			}

			public void onCompletion() {
				print("play the clip", "completed");
			}
		});
		waitFor("play the clip", AudioPlayer::isPlaying);
		print("play the clip", "playing the local copy: " + AudioPlayer.isPlaying());
		AudioPlayer.release();

		// The first file spec is uploaded to get a URL that both downloads use.
		File file = file(input.getJSONArray("files").getJSONObject(0));
		Outcome uploaded = new Outcome();
		manager.uploadFile(file.getName(), file.getPath(), uploaded);
		String url = uploaded.await().replaceAll(".*url=([^,}]*).*", "$1");
		String dir = app.getCacheDir() + File.separator + "downloads" + File.separator;
		new DownloadTask(app, url, dir, new DownloadListener() {
			public void onProgress(int progress) {
				print("download with progress", progress + "%");
			}

			public void onComplete() {
				print("download with progress", "complete");
			}
		}).execute();
		// The download is expected at dir plus the uploaded file's name. The wait compares
		// lengths, so it ends once as many bytes as the source holds are on disk.
		File downloaded = new File(dir, file.getName());
		waitFor("download with progress", () -> downloaded.length() == file.length());
		ChatFixture.idle(50);
		print("download with progress", downloaded + ": " + new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
		String silentDir = app.getCacheDir() + File.separator + "silent" + File.separator;
		// The silent task gets its own directory, so its copy is not mistaken for the first
		// download's file.
		new SilentDownloadTask(app, url, silentDir).execute();
		File silent = new File(silentDir, file.getName());
		waitFor("download without progress", () -> silent.length() == file.length());
		print("download without progress", silent + ": " + silent.length() + " bytes");
		activity.finish();
	}

	@Test
	public void run() throws Exception {
		// The chat.input system property picks the input file; without it,
		// examples/chat-input.json is read as UTF-8.
		JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("chat.input", "examples/chat-input.json"))),
				StandardCharsets.UTF_8));
		JSONObject company = input.getJSONObject("company");
		app = RuntimeEnvironment.getApplication();
		server = ChatFixture.startServer(company);
		print("chat service stand-in", server.getBaseUrl());
		manager = ChatFixture.freshManager(app);

		print("connectWith", ChatFixture.connect(manager, company.getString("appKey"), company.getString("compId")));
		print("openChatWindow", ChatFixture.open(manager) + ", recId " + manager.getConfig().getRecId() + ", agent "
				+ manager.getConfig().getNickName());
		recId = String.valueOf(manager.getConfig().getRecId());

		// The receiver is registered before the service starts, so the batches stored by its first
		// poll are printed too. The "data" extra must hold a List of ChatMessage.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				for (ChatMessage m : (List<ChatMessage>) intent.getSerializableExtra("data")) {
					print("broadcast ksaction.receiveMessages", m.getSenderName() + ": " + m.getRecContent());
				}
			}
		}, new IntentFilter("ksaction.receiveMessages"));
		// The agent replies are queued before the service starts, so its first polls have them to
		// fetch.
		for (Object reply : input.getJSONArray("agentReplies")) {
			server.queueAgentReply(recId, (String) reply);
		}
		manager.startKSService();
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		print("startKSService", "started " + started.getComponent().getShortClassName());
		// Robolectric only records startService, so the test builds KSService from the recorded
		// intent and runs create and one startCommand itself.
		Robolectric.buildService(KSService.class, started).create().startCommand(0, 1);
		// Waits until the store holds at least as many messages as replies were queued.
		waitFor("KSService poll", () -> manager.loadMessages(null).size() >= input.getJSONArray("agentReplies").size());
		print("stored after poll", manager.loadMessages(null).size() + " messages");
		app.sendBroadcast(new Intent("cn.jalsavel.ksservice.destroy"));
		ChatFixture.idle(10);
		// After the destroy broadcast and a short idle, the next started service is read. A null
		// means nothing was restarted, which is printed as "nothing".
		Intent restarted = Shadows.shadowOf(app).getNextStartedService();
		print("BootReceiver on cn.jalsavel.ksservice.destroy", restarted == null ? "nothing" : "restarted " + restarted.getComponent().getShortClassName());

		for (Object text : input.getJSONArray("messages")) {
			Outcome sent = new Outcome();
			manager.sendMessage((String) text, sent);
			print("sendMessage \"" + text + "\"", sent.await());
		}
		manager.sendPrediction(input.getString("prediction"));
		// sendPrediction takes no callback, so the server's dialog is polled until it holds a
		// prediction.
		waitFor("sendPrediction", () -> server.getDialog(recId).get("prediction") != null);
		print("sendPrediction", "server holds prediction \"" + server.getDialog(recId).get("prediction") + "\"");

		JSONObject feedback = input.getJSONObject("feedback");
		Outcome robotForm = new Outcome();
		manager.submitRobotFormFeedback(feedback.getString("faqId"), feedback.getString("type"), feedback.getString("formId"), robotForm);
		print("submitRobotFormFeedback", robotForm.await() + ", server " + server.getFeedbacks());

		Outcome toHuman = new Outcome();
		manager.transferRobotFormToManual(toHuman);
		print("transferRobotFormToManual", toHuman.await() + ", agent " + server.getDialog(recId).get("curCsId") + ", curStatus "
				+ server.getDialog(recId).get("curStatus"));

		String compId = company.getString("compId");
		Outcome byComp = new Outcome();
		manager.queryVisitorStatusAndRecords(compId, byComp);
		// The stored count is printed after the query to show what the query loaded.
		print("queryVisitorStatusAndRecords", byComp.await() + ", " + manager.loadMessages(null).size() + " messages stored");
		Outcome byId = new Outcome();
		manager.queryLastChatRecords(compId, byId);
		print("queryLastChatRecords", byId.await());

		JSONObject evaluation = input.getJSONObject("evaluation");
		manager.sendServiceEvaluate(evaluation.getString("value"), evaluation.getString("desc"));
		// The wait ends once the server holds an evaluation. The extra idle lets the call finish
		// before the print reads it.
		waitFor("sendServiceEvaluate", () -> server.getDialog(recId).get("evaluation") != null);
		ChatFixture.idle(50);
		print("sendServiceEvaluate", "server " + server.getDialog(recId).get("evaluation"));

		// fastjson maps the input's goods and member objects onto the beans through their setters.
		GoodsInfo goods = input.getObject("goods", GoodsInfo.class);
		VipInfo member = input.getObject("member", VipInfo.class);
		Outcome consult = new Outcome();
		manager.sendGoodsConsult(member, goods, consult);
		print("sendGoodsConsult", consult.await());
		Outcome goodsSent = new Outcome();
		manager.sendGoodsInfoToService(goods.getGoodsId(), goodsSent);
		print("sendGoodsInfoToService", goodsSent.await());
		Outcome html = new Outcome();
		manager.fetchCurrentGoodsHtml(html);
		print("fetchCurrentGoodsHtml", html.await());
		Outcome bound = new Outcome();
		manager.bindMember(member, bound);
		// The visitor is looked up by compId as an int and by the visitor id held in the manager's
		// config.
		print("bindMember", bound.await() + ", server visitor "
				+ server.getVisitor(company.getIntValue("compId"), manager.getConfig().getVisitorId(app)).get("vip"));

		for (Object spec : input.getJSONArray("files")) {
			File file = file((JSONObject) spec);
			Outcome uploaded = new Outcome();
			manager.uploadFile(file.getName(), file.getPath(), uploaded);
			print("uploadFile " + file.getName(), uploaded.await());
		}
		Outcome image = new Outcome();
		manager.uploadImage(file(input.getJSONObject("image")).getPath(), image);
		print("uploadImage", image.await());
		Outcome voice = new Outcome();
		manager.uploadVoice(file(input.getJSONObject("voice")).getPath(), voice);
		print("uploadVoice", voice.await());

		manager.sendUserFeedback(input.getJSONObject("leaveWord"));
		// ShadowToast.getLatestToast stays null until a toast is shown, so the wait ends on the
		// first toast of the run.
		waitFor("sendUserFeedback", () -> ShadowToast.getLatestToast() != null);
		print("sendUserFeedback", ShadowToast.getTextOfLatestToast() + ", server " + server.getLeaveWords());

		for (Object m : manager.loadMessages(null)) {
			print("loadMessages", m);
		}
		// window() needs the open dialog, recId and the server, so it runs before release.
		window(input);
		manager.release();
		// Comparing with Integer.valueOf(CLOSED).equals copes with a missing curStatus, which just
		// fails the check until the server closes the dialog.
		waitFor("release", () -> Integer.valueOf(ChatServiceStandIn.CLOSED).equals(server.getDialog(recId).get("curStatus")));
		print("release (end dialog)", "server dialog curStatus " + server.getDialog(recId).get("curStatus"));
		server.stop();
	}
}
