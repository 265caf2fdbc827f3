/*
 * Runs end-to-end checks of KSSDKManager against the local chat server. setUp starts the server
 * with the fixture company, connects, opens a dialog and keeps the dialog's recId as text, because
 * the server looks dialogs and messages up by it. Each test drives one SDK job and waits on the
 * main looper through ChatFixture's Outcome or a broadcast receiver. It then checks both the
 * callback text and the state the server recorded. tearDown stops the server, so tests that change
 * the company or stop the server early act on that same instance.
 */
package cn.jalsavel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private Application app;
	private ChatServiceStandIn server;
	private KSSDKManager manager;
	/**
	 * Tests that open a new dialog must re-read this, or later server lookups hit the old dialog.
	 */
	private String recId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ChatFixture.startServer(null);
		manager = ChatFixture.openSession(app);
		recId = String.valueOf(manager.getConfig().getRecId());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static VipInfo vip() {
		VipInfo vip = new VipInfo();
		vip.setVipId("m-1");
		vip.setVipName("Zhang San");
		return vip;
	}

	/**
	 * Call this only after starting the job. It registers a receiver for ksaction.receiveMessages,
	 * then runs the looper until a broadcast's data extra, a list of messages, arrives or ten
	 * seconds pass, so null means no broadcast came.
	 */
	private List<ChatMessage> awaitBroadcast() throws InterruptedException {
		final AtomicReference<List<ChatMessage>> received = new AtomicReference<List<ChatMessage>>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				received.set((List<ChatMessage>) intent.getSerializableExtra("data"));
			}
		}, new IntentFilter("ksaction.receiveMessages"));
		return ChatFixture.await(received);
	}

	@Test
	public void connectAndOpenFillTheSession() {
		assertEquals(Integer.valueOf(1001), manager.getConfig().getCompId());
		// heightScale comes from the company's style block, so the settings carry the style values
		// as integers.
		assertEquals(70, manager.getConfig().getSettings().get("heightScale"));
		assertEquals("Alice", manager.getConfig().getNickName());
		assertNotNull(server.getDialog(recId));
		// Sessions are keyed by the company id as a string.
		assertTrue(manager.getSessions().containsKey("1001"));
	}

	@Test
	public void unknownAppKeyFailsInit() throws Exception {
		manager = ChatFixture.freshManager(app);
		assertTrue(ChatFixture.connect(manager, "nope", "1001").startsWith("failed"));
		// A failed init leaves no company config behind.
		assertNull(manager.getConfig().getCompConfig());
	}

	@Test
	public void sendMessageSendsAMessageUnlessItHasAShieldWord() throws Exception {
		Outcome sent = new Outcome();
		manager.sendMessage("hello", sent);
		assertTrue(sent.await(), sent.get().contains("recContent=hello"));

		Outcome refused = new Outcome();
		manager.sendMessage("cheap spam here", refused);
		// The word spam from the company's shieldWords is refused with a message naming it, and
		// the server still holds only the first message.
		assertEquals("fail 当前消息包含屏蔽敏感词【spam】,无法成功发送", refused.get());
		assertEquals(1, server.getMessages(recId).size());
	}

	@Test
	public void sendPredictionSendsThePrediction() throws Exception {
		manager.sendPrediction("typing ahe");
		// sendPrediction has no callback, so the loop polls the server's dialog for about five
		// seconds, 100 rounds of 50 ms.
		for (int i = 0; i < 100 && !"typing ahe".equals(server.getDialog(recId).get("prediction")); i++) {
			ChatFixture.idle(50);
		}
		assertEquals("typing ahe", server.getDialog(recId).get("prediction"));
	}

	@Test
	public void submitRobotFormFeedbackReachesTheServer() throws Exception {
		Outcome outcome = new Outcome();
		manager.submitRobotFormFeedback("faq-3", "1", "form-9", outcome);
		assertEquals("ok success", outcome.await());
		assertEquals("faq-3", server.getFeedbacks().get(0).get("faqId"));
	}

	@Test
	public void transferRobotFormToManualMovesTheDialogToAHumanAgent() throws Exception {
		// Adding the company again with a robot makes the next open start in the robot state, so
		// the dialog is opened again and recId re-read.
		JSONObject company = JSON.parseObject(ChatFixture.COMPANY);
		company.put("robot", JSON.parseObject("{robotId:99,vcaName:'Xiaoke'}"));
		server.addCompany(company);
		assertEquals("opened", ChatFixture.open(manager));
		recId = String.valueOf(manager.getConfig().getRecId());
		assertEquals(ChatServiceStandIn.ROBOT, server.getDialog(recId).get("curStatus"));
		Outcome outcome = new Outcome();
		manager.transferRobotFormToManual(outcome);
		assertEquals("ok success", outcome.await());
		assertEquals(ChatServiceStandIn.SERVING, server.getDialog(recId).get("curStatus"));
		// The human agent taken is custId 7, the only agent in the fixture company.
		assertEquals(7, server.getDialog(recId).get("curCsId"));
	}

	@Test
	public void historyQueriesStoreServerRecordsSinceTheLastLocalOne() throws Exception {
		manager.saveMessage(ChatFixture.localMessage(null, 1, "earlier", "local-1"));
		manager.sendMessage("from server", new Outcome());
		for (int i = 0; i < 100 && server.getMessages(recId).isEmpty(); i++) {
			ChatFixture.idle(20);
		}
		Outcome byComp = new Outcome();
		manager.queryVisitorStatusAndRecords("1001", byComp);
		assertEquals("ok true", byComp.await());
		// Index 0 is the local record saved first; index 1 is the server record that the query
		// stored, with an empty senderName.
		Map synced = (Map) manager.loadMessages(null).get(1);
		assertEquals("from server", synced.get("recContent"));
		assertEquals("", synced.get("senderName"));

		Outcome byId = new Outcome();
		manager.queryLastChatRecords("1001", byId);
		// The query by record answers false here, while the query by company above answered true;
		// the test pins both outcomes.
		assertEquals("ok false", byId.await());
	}

	@Test
	public void sendServiceEvaluateSendsTheEvaluationAndBroadcastsIt() throws Exception {
		manager.sendServiceEvaluate("5", "quick answer");
		List<ChatMessage> received = awaitBroadcast();
		// The broadcast carries the evaluation as a marked content string that includes the score,
		// and it is the only message stored locally.
		assertEquals("┣sdk_content_valuate_success§5┫", received.get(0).getRecContent());
		assertEquals("5", ((Map) server.getDialog(recId).get("evaluation")).get("serviceEvaluate"));
		assertEquals(1, manager.loadMessages(null).size());
	}

	@Test
	public void goodsConsultSendAndShow() throws Exception {
		GoodsInfo goods = new GoodsInfo();
		goods.setGoodsId("g-42");
		goods.setGoodsName("Green Tea");
		Outcome consult = new Outcome();
		// The consult supplies the goods that the next two calls use: the goods id is sent by id,
		// and the HTML shows the name given here.
		manager.sendGoodsConsult(vip(), goods, consult);
		assertEquals("ok success", consult.await());

		Outcome sent = new Outcome();
		manager.sendGoodsInfoToService("g-42", sent);
		assertTrue(sent.await(), sent.get().contains("goodsId=g-42"));

		Outcome html = new Outcome();
		manager.fetchCurrentGoodsHtml(html);
		assertTrue(html.await(), html.get().contains("Green Tea"));
	}

	@Test
	public void bindMemberBindsTheMember() throws Exception {
		Outcome outcome = new Outcome();
		manager.bindMember(vip(), outcome);
		assertEquals("ok success", outcome.await());
		String visitorId = manager.getConfig().getVisitorId(app);
		// The server's visitor is found by company and by the same visitor id the SDK computes,
		// and the vip record is bound to it.
		assertEquals("m-1", ((Map) server.getVisitor(1001, visitorId).get("vip")).get("vipId"));
	}

	@Test
	public void uploadsStoreTheFileUnderItsName() throws Exception {
		File file = new File(app.getFilesDir(), "note.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("file body".getBytes());
		out.close();
		Outcome named = new Outcome();
		manager.uploadFile("report.txt", file.getPath(), named);
		// The stored name is the one passed in, not note.txt, and fileSize 9 is the byte length of
		// the written text.
		assertTrue(named.await(), named.get().contains("fileName=report.txt") && named.get().contains("fileSize=9"));

		Outcome voice = new Outcome();
		manager.uploadVoice(file.getPath(), voice);
		// A voice upload ignores the file's own name and is stored as file.amr with type voice.
		assertTrue(voice.await(), voice.get().contains("fileName=file.amr") && voice.get().contains("type=voice"));
	}

	@Test
	public void sendUserFeedbackLeavesAWord() throws Exception {
		Map word = new HashMap();
		word.put("linkman", "Li");
		word.put("content", "call me back");
		manager.sendUserFeedback(word);
		// The feedback result shows only as a toast, so the loop waits for one to appear.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			ChatFixture.idle(20);
		}
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertEquals("call me back", server.getLeaveWords().get(0).get("content"));

		// A fresh manager has no company config, so the same word fails and the failure toast is
		// already shown without running the looper.
		ChatFixture.freshManager(app).sendUserFeedback(word);
		assertEquals("a word before init fails", "sdk用户反馈失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releaseEndsTheDialogAndDropsLocalType10Messages() throws Exception {
		manager.saveMessage(ChatFixture.localMessage(null, 10, "queue notice", "n-1"));
		manager.saveMessage(ChatFixture.localMessage(null, 1, "kept", "k-1"));
		manager.release();
		// Type 10 records go away on release while type 1 records stay; the removal is not
		// immediate, hence the poll.
		for (int i = 0; i < 100 && manager.findMessage("n-1") != null; i++) {
			ChatFixture.idle(20);
		}
		assertNull(manager.findMessage("n-1"));
		assertNotNull(manager.findMessage("k-1"));
		// release also closes the dialog on the server.
		assertEquals(ChatServiceStandIn.CLOSED, server.getDialog(recId).get("curStatus"));
	}

	@Test
	public void serviceReceivesAgentRepliesAndBootReceiverRestartsIt() throws Exception {
		server.queueAgentReply(recId, "How can I help?");
		manager.startKSService();
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		// The SDK only asks for the service; the test creates it from the started intent and runs
		// one start command, which fetches the queued reply.
		Robolectric.buildService(KSService.class, started).create().startCommand(0, 1);
		List<ChatMessage> received = awaitBroadcast();
		assertEquals("How can I help?", received.get(0).getRecContent());
		// The stored reply is attributed to agent 7, the session's current agent.
		assertEquals(Integer.valueOf(7), manager.findMessage(received.get(0).getLocalId()).getCustomerId());

		// Broadcasting the destroy action makes the app start KSService again, which shows up as
		// the next started service.
		app.sendBroadcast(new Intent("cn.jalsavel.ksservice.destroy"));
		ChatFixture.idle(10);
		assertEquals(KSService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void failureStatusAndSilentServerReachTheCallback() throws Exception {
		// The session map is copied first, so the recId change goes into a map this test owns.
		manager.getConfig().setSessionInfo(new HashMap(manager.getConfig().getSessionInfo()));
		manager.getConfig().getSessionInfo().put("recId", 999999);
		Outcome unknownDialog = new Outcome();
		manager.sendGoodsInfoToService("g-1", unknownDialog);
		assertEquals("fail fail", unknownDialog.await());
		// A wrong appSecret makes opening fail.
		manager.getConfig().getCompConfig().put("appSecret", "wrong");
		assertEquals("not opened", ChatFixture.open(manager));

		// With the server stopped, each remaining call must end in its failure callback within
		// await's ten seconds.
		server.stop();
		Outcome silent = new Outcome();
		manager.sendMessage("anyone there?", silent);
		assertEquals("fail 发送消息失败", silent.await());
		manager.saveMessage(ChatFixture.localMessage(null, 1, "earlier", "local-1"));
		Outcome byComp = new Outcome();
		manager.queryVisitorStatusAndRecords("1001", byComp);
		Outcome byId = new Outcome();
		manager.queryLastChatRecords("1001", byId);
		assertTrue(byComp.await() + " / " + byId.await(), byComp.get().startsWith("fail") && byId.get().startsWith("fail"));
		assertTrue(ChatFixture.connect(manager, "key-1", "1001").startsWith("failed"));
	}
}
