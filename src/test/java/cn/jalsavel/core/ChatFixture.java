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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Shadows;

/**
 * Test and example helpers: a fresh KSSDKManager pointed at a running chat service stand-in, and
 * waiting on the main looper for the SDK's callbacks.
 */
public class ChatFixture {

	public static KSSDKManager freshManager(Context context, ChatServiceStandIn server) throws Exception {
		System.setProperty("chat.service.url", server.getBaseUrl());
		Field instance = KSSDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return KSSDKManager.getInstance(context);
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
