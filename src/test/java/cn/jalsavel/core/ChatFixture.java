package cn.jalsavel.core;

import android.content.Context;
import android.os.Looper;

import chat.client.listener.InitCallback;
import chat.client.model.ChatMessage;
import chat.core.callback.ActionCallback;
import chat.core.callback.ChatMessageCallback;
import chat.core.callback.ConnectCallback;
import chat.core.callback.MapCallback;
import chat.core.callback.StringResultCallback;
import chat.core.callback.TextCallback;
import chat.core.callback.UrlCallback;
import chat.server.ChatServiceStandIn;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Shadows;

/**
 * Test and example helpers: a fresh KSSDKManager pointed at a running chat service stand-in, and
 * waiting on the main looper for the SDK's callbacks.
 */
public class ChatFixture {

	/** The tests' company: app key key-1, company 1001, agent Alice, no robot. */
	public static final String COMPANY = "{appKey:'key-1',compId:1001,appId:'app-1',appSecret:'secret-1',"
			+ "shieldWords:'spam|scam',style:{openModeWay:1,heightScale:70},agents:[{custId:7,nickName:'Alice',portrait:'a.png'}]}";

	/**
	 * The stand-in with the given company, else the tests' one, running, and the SDK's service
	 * URL pointed at it.
	 */
	public static ChatServiceStandIn startServer(Map company) throws Exception {
		ChatServiceStandIn server = new ChatServiceStandIn(0);
		server.addCompany(company != null ? company : JSON.parseObject(COMPANY));
		server.start();
		System.setProperty("chat.service.url", server.getBaseUrl());
		return server;
	}

	/**
	 * A record as the app hands it to KSSDKManager.saveMessage, dated in the past.
	 */
	public static Map localMessage(String senderName, int recType, String content, String localId) {
		Map info = new HashMap();
		info.put("senderName", senderName);
		info.put("recType", recType);
		info.put("recContent", content);
		info.put("addTime", "2020-01-01 10:00:00");
		info.put("localId", localId);
		return info;
	}

	public static KSSDKManager freshManager(Context context) throws Exception {
		Field instance = KSSDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return KSSDKManager.getInstance(context);
	}

	/**
	 * A fresh manager that has connected as the tests' company and opened a dialog.
	 */
	public static KSSDKManager openSession(Context context) throws Exception {
		KSSDKManager manager = freshManager(context);
		if (!"connected".equals(connect(manager, "key-1", "1001")) || !"opened".equals(open(manager))) {
			throw new AssertionError("no session with the chat service stand-in");
		}
		return manager;
	}

	/**
	 * Runs the main looper until the value is set, 10 seconds at most.
	 */
	public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (int i = 0; i < 500 && ref.get() == null; i++) {
			idle(20);
		}
		return ref.get();
	}

	public static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String connect(KSSDKManager manager, String appKey, String compId) throws InterruptedException {
		final AtomicReference<String> result = new AtomicReference<String>();
		manager.connectWith(appKey, compId, new InitCallback() {
			public void onSuccess() {
				result.set("connected");
			}

			public void onFailure(int code, String msg) {
				result.set("failed " + code + " " + msg);
			}
		});
		return await(result);
	}

	public static String open(KSSDKManager manager) throws InterruptedException {
		final AtomicReference<String> result = new AtomicReference<String>();
		manager.openChatWindow(new ActionCallback() {
			public void onSuccess() {
				result.set("opened");
			}

			public void onFailure() {
				result.set("not opened");
			}
		});
		return await(result);
	}

	/**
	 * Takes the first answer of any of the SDK's callback types, as "ok ..." or "fail ...".
	 */
	public static class Outcome extends AtomicReference<String> implements MapCallback, UrlCallback, TextCallback,
			StringResultCallback, ConnectCallback, ChatMessageCallback {
		public void onSuccess(Map result) {
			compareAndSet(null, "ok " + result);
		}

		public void onSuccess(String result) {
			compareAndSet(null, "ok " + result);
		}

		public void onSuccess(ChatMessage message) {
			compareAndSet(null, "ok " + message.getRecContent());
		}

		public void onComplete(boolean success) {
			compareAndSet(null, "ok " + success);
		}

		public void onFailure(String msg) {
			compareAndSet(null, "fail " + msg);
		}

		public String await() throws InterruptedException {
			return ChatFixture.await(this);
		}
	}
}
