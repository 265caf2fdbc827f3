package cn.jalsavel.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import chat.client.model.ChatMessage;
import chat.client.model.GoodsInfo;
import chat.client.model.VipInfo;
import chat.server.ChatServiceStandIn;
import cn.jalsavel.core.ChatFixture.Outcome;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The app's part of the chat jobs: calls KSSDKManager as an app would, against the chat service
 * stand-in, and prints each result. Input: the file named by -Dchat.input (examples/chat-input.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {
	private Application app;
	private ChatServiceStandIn server;
	private KSSDKManager manager;
	private String recId;

	private static void print(String job, Object result) {
		System.out.println("[chat] " + job + " -> " + result);
	}

	private File file(JSONObject spec) throws Exception {
		File file = new File(app.getFilesDir(), spec.getString("name"));
		FileOutputStream out = new FileOutputStream(file);
		out.write(spec.getString("text").getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	private void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ChatFixture.idle(20);
		}
		if (!done.getAsBoolean()) {
			print(what, "no answer");
		}
	}

	@Test
	public void run() throws Exception {
		JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("chat.input", "examples/chat-input.json"))),
				StandardCharsets.UTF_8));
		JSONObject company = input.getJSONObject("company");
		app = RuntimeEnvironment.getApplication();
		server = new ChatServiceStandIn(0);
		server.addCompany(company);
		server.start();
		print("chat service stand-in", server.getBaseUrl());
		manager = ChatFixture.freshManager(app, server);

		print("connectWith", ChatFixture.connect(manager, company.getString("appKey"), company.getString("compId")));
		print("openChatWindow", ChatFixture.open(manager) + ", recId " + manager.getConfig().getRecId() + ", agent "
				+ manager.getConfig().getNickName());
		recId = String.valueOf(manager.getConfig().getRecId());

		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				for (ChatMessage m : (List<ChatMessage>) intent.getSerializableExtra("data")) {
					print("broadcast ksaction.receiveMessages", m.getSenderName() + ": " + m.getRecContent());
				}
			}
		}, new IntentFilter("ksaction.receiveMessages"));
		for (Object reply : input.getJSONArray("agentReplies")) {
			server.queueAgentReply(recId, (String) reply);
		}
		manager.startKSService();
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		print("startKSService", "started " + started.getComponent().getShortClassName());
		Robolectric.buildService(KSService.class, started).create().startCommand(0, 1);
		waitFor("KSService poll", () -> manager.loadMessages(null).size() >= input.getJSONArray("agentReplies").size());
		print("stored after poll", manager.loadMessages(null).size() + " messages");
		app.sendBroadcast(new Intent("cn.jalsavel.ksservice.destroy"));
		ChatFixture.idle(10);
		Intent restarted = Shadows.shadowOf(app).getNextStartedService();
		print("BootReceiver on cn.jalsavel.ksservice.destroy", restarted == null ? "nothing" : "restarted " + restarted.getComponent().getShortClassName());

		for (Object text : input.getJSONArray("messages")) {
			Outcome sent = new Outcome();
			manager.downloadData((String) text, sent);
			print("downloadData \"" + text + "\"", sent.await());
		}
		manager.resendMessage(input.getString("prediction"));
		waitFor("resendMessage", () -> server.getDialog(recId).get("prediction") != null);
		print("resendMessage", "server holds prediction \"" + server.getDialog(recId).get("prediction") + "\"");

		JSONObject feedback = input.getJSONObject("feedback");
		Outcome robotForm = new Outcome();
		manager.sendMessage(feedback.getString("faqId"), feedback.getString("type"), feedback.getString("formId"), robotForm);
		print("sendMessage (robot form feedback)", robotForm.await() + ", server " + server.getFeedbacks());

		Outcome toHuman = new Outcome();
		manager.sendTo(toHuman);
		print("sendTo (robot to human agent)", toHuman.await() + ", agent " + server.getDialog(recId).get("curCsId"));

		String compId = company.getString("compId");
		Outcome byComp = new Outcome();
		manager.queryCustomer(compId, byComp);
		print("queryCustomer", byComp.await() + ", " + manager.loadMessages(null).size() + " messages stored");
		Outcome byId = new Outcome();
		manager.queryCustomerById(compId, byId);
		print("queryCustomerById", byId.await());

		JSONObject evaluation = input.getJSONObject("evaluation");
		manager.receiveMessages(evaluation.getString("value"), evaluation.getString("desc"));
		waitFor("receiveMessages", () -> server.getDialog(recId).get("evaluation") != null);
		ChatFixture.idle(50);
		print("receiveMessages (service evaluation)", "server " + server.getDialog(recId).get("evaluation"));

		GoodsInfo goods = input.getObject("goods", GoodsInfo.class);
		VipInfo member = input.getObject("member", VipInfo.class);
		Outcome consult = new Outcome();
		manager.sendMessageTo(member, goods, consult);
		print("sendMessageTo (goods consult)", consult.await());
		Outcome goodsSent = new Outcome();
		manager.uploadData(goods.getGoodsId(), goodsSent);
		print("uploadData", goodsSent.await());
		Outcome html = new Outcome();
		manager.loadCustomer(html);
		print("loadCustomer", html.await());
		Outcome bound = new Outcome();
		manager.dispatch(member, bound);
		print("dispatch (bind member)", bound.await() + ", server visitor "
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

		manager.updateConfig(input.getJSONObject("leaveWord"));
		waitFor("updateConfig", () -> ShadowToast.getLatestToast() != null);
		print("updateConfig (leave word)", ShadowToast.getTextOfLatestToast() + ", server " + server.getLeaveWords());

		for (Object m : manager.loadMessages(null)) {
			print("loadMessages", m);
		}
		manager.release();
		waitFor("release", () -> Integer.valueOf(ChatServiceStandIn.CLOSED).equals(server.getDialog(recId).get("curStatus")));
		print("release (end dialog)", "server dialog curStatus " + server.getDialog(recId).get("curStatus"));
		server.stop();
	}
}
