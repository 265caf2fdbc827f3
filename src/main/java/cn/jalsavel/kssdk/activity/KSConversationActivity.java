/*
 * Runs the chat screen. onCreate finds its views by resource name, fills the adapter from the
 * stored message rows, and registers a receiver for "ksaction.receiveMessages" broadcasts, whose
 * messages are appended as they arrive. The send button passes typed text to KSSDKManager; on
 * success the returned map is saved with an empty sender name and shown as the user's own message.
 * History, received messages and sent messages all pass through toMessage, so every row of
 * MessageAdapter is a BaseMessage. The receiver registered in onCreate is removed in onDestroy,
 * and the two must stay paired.
 */
package cn.jalsavel.kssdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.BaseMessage;
import app.model.SystemTextMessage;
import app.model.TextMessage;
import app.util.PropertyStrings;
import chat.client.app.AppUtils;
import chat.client.model.ChatMessage;
import chat.client.util.ValueConverter;
import chat.core.callback.MapCallback;
import cn.jalsavel.core.KSSDKManager;
import cn.jalsavel.kssdk.view.KeyboardLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天窗口: the stored history, each received message, and the input bar that sends typed text.
 * Own messages are stored without a sender name; records of type 3 and 10 are system notices.
 */
public class KSConversationActivity extends Activity implements AdapterView.OnItemLongClickListener, View.OnClickListener,
		View.OnTouchListener {
	protected KeyboardLayout keyboardLayout;
	protected boolean isDialog;
	private MessageAdapter adapter = new MessageAdapter();
	private EditText input;
	private View sendButton;
	private View backView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "data" extra must hold a List of ChatMessage; each entry is appended in order,
			// and each append refreshes the list.
			for (ChatMessage message : (List<ChatMessage>) intent.getSerializableExtra("data")) {
				adapter.add(toMessage(message.getSenderName(), message.getRecType(), message.getRecContent(), message.getAddTime()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the ids below are looked up by name at run time, so the host app must
		// supply resources with exactly these names.
		setContentView(getResources().getIdentifier("ks_conversation", "layout", getPackageName()));
		PropertyStrings strings = PropertyStrings.getInstance();
		// The properties are loaded before any getString call, so the title and button text come
		// from them.
		strings.loadProperties(this);
		((TextView) findView("ks_title")).setText(strings.getString("ks_title"));
		keyboardLayout = (KeyboardLayout) findView("ks_keyboard");
		input = (EditText) findView("ks_input");
		sendButton = findView("ks_send");
		((TextView) sendButton).setText(strings.getString("ks_send"));
		sendButton.setOnClickListener(this);
		backView = findView("back_rl");
		backView.setOnClickListener(this);
		ListView list = (ListView) findView("ks_list");
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(this);
		list.setOnTouchListener(this);
		// Each stored row is a map whose values are converted leniently; for example, a missing
		// recType becomes null and the row shows as an ordinary text message.
		for (Object item : KSSDKManager.getInstance(this).loadMessages(null)) {
			Map row = (Map) item;
			adapter.add(toMessage(ValueConverter.toStr(row.get("senderName")), ValueConverter.toInteger(row.get("recType")),
					ValueConverter.toStr(row.get("recContent")), ValueConverter.toStr(row.get("addTime"))));
		}
		// Registering after the history is loaded puts received messages after the stored ones.
		registerReceiver(receiver, new IntentFilter("ksaction.receiveMessages"));
	}

	@Override
	protected void onDestroy() {
		// Unregistering matches the registration in onCreate; without it the receiver would
		// outlive this activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private View findView(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}

	private static BaseMessage toMessage(String senderName, Integer recType, String content, String addTime) {
		BaseMessage message;
		// Types 3 and 10 become system notices; any other type, or a null type, becomes a text
		// message.
		if (recType != null && (recType == 3 || recType == 10)) {
			message = new SystemTextMessage(content);
		} else {
			message = new TextMessage(content);
			// Side 0 marks an own message, which is recognised only by an empty sender name; any
			// named sender gets side 1.
			message.setSide(ValueConverter.isEmpty(senderName) ? 0 : 1);
		}
		message.setName(senderName);
		message.setTime(addTime);
		return message;
	}

	public MessageAdapter getAdapter() {
		return adapter;
	}

	public void onClick(View view) {
		if (view == backView) {
			finish();
		} else if (view == sendButton) {
			final String text = input.getText().toString();
			// Input that is only whitespace is ignored, but the text that gets sent and shown is
			// untrimmed.
			if (ValueConverter.isEmpty(text.trim())) {
				return;
			}
			KSSDKManager.getInstance(this).sendMessage(text, new MapCallback() {
				@Override
				public void onSuccess(Map result) {
					// Own messages are stored with an empty sender name, so reloading the history
					// puts them on side 0 again.
					result.put("senderName", "");
					KSSDKManager.getInstance(KSConversationActivity.this).saveMessage(result);
					// The content shown is the typed text; only recType and addTime are taken from
					// the result map.
					adapter.add(toMessage("", ValueConverter.toInteger(result.get("recType")), text, ValueConverter.toStr(result.get("addTime"))));
					// The input is cleared only on success, so after a failed send the text stays
					// for another try.
					input.setText("");
				}

				@Override
				public void onFailure(String msg) {
					Toast.makeText(KSConversationActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Touching the message list hides the soft keyboard; the touch goes on to the list.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		// Returning false lets the list still handle the touch, so scrolling keeps working.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	/**
	 * Rows are the message models; each shows as the sender's name and the content.
	 */
	public static class MessageAdapter extends BaseAdapter {
		private final List<Object> items = new ArrayList<Object>();

		public List<Object> getItems() {
			return items;
		}

		/**
		 * Calling notifyDataSetChanged after each add makes the list redraw with the new row at
		 * the end.
		 */
		void add(BaseMessage message) {
			items.add(message);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which stays stable while add only appends.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseMessage message = (BaseMessage) items.get(position);
			// A fresh row is built on every call and convertView is ignored, so nothing from a
			// recycled row carries over.
			LinearLayout row = new LinearLayout(parent.getContext());
			TextView name = new TextView(parent.getContext());
			// Side 0 is labelled 我; any other row shows its sender name, or an empty label when
			// the name is null.
			name.setText(message.getSide() == 0 ? "我" : ValueConverter.toStr(message.getName()));
			name.setPadding(0, 0, AppUtils.dpToPx(parent.getContext(), 8), 0);
			TextView content = new TextView(parent.getContext());
			content.setText(message.getContent());
			row.addView(name);
			row.addView(content);
			return row;
		}
	}
}
