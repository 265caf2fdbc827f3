/*
 * Shows the parent activity's conversation screen as a centred floating window sized from the
 * shared config's settings. The back control is hidden and a close control finishes the activity.
 * Long-pressing a text message on side 0 or 1 opens a MessageMenuDialog holding its text, placed
 * relative to the pressed row. A press-down that reaches the activity hides the soft keyboard.
 */
package cn.jalsavel.kssdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalsavel.core.KSSDKManager;

import app.model.BaseMessage;
import app.model.MessageMenuDialog;
import app.model.TextMessage;
import chat.client.SessionData;
import chat.client.util.ValueConverter;

import java.util.Map;

/**
 * 无标题栏聊天对话框
 */
public class KSConversationDialogActivity extends KSConversationActivity implements View.OnClickListener,
		View.OnTouchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设置键盘窗口
		if (keyboardLayout != null) {
			keyboardLayout.setIsDialog(true);
		}
		isDialog = true;
		// 设置对话框
		Window window = this.getWindow();
		// Removes the decor view's padding so the width and height set below are applied to the
		// window without extra inset.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lWindowParams = window.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		SessionData sessionData = KSSDKManager.getInstance(getApplicationContext()).getConfig();
		Map<String, Object> settings  = null;
		// These defaults apply when the config, its settings or either key is missing.
		Integer openModeWay = 0,heightScale = 80;
		if(sessionData != null){
			settings = sessionData.getSettings();
		}
		if(settings != null){
			openModeWay = settings.get("openModeWay") == null?0: ValueConverter.toInteger(settings.get("openModeWay"));
			heightScale = settings.get("heightScale") == null?80: ValueConverter.toInteger(settings.get("heightScale"));
		}
		// Example on a 1080 by 2000 screen: mode 1 with scale 80 gives height 2000*80/100 = 1600
		// and width 972. Any other mode gives 60% by 80%, that is 1200 by 864. Multiplying before
		// dividing keeps integer precision.
		if(openModeWay == 1){
			lWindowParams.height = height * heightScale / 100;
			lWindowParams.width = (int) (width * 0.9);
		}else {
			lWindowParams.height = (int) (height * 0.6);
			lWindowParams.width = (int) (width * 0.8);
		}

		lWindowParams.gravity = Gravity.CENTER;
		window.setAttributes(lWindowParams);
		// Both controls are looked up by resource name in this package at runtime, so the layout
		// must define the ids back_rl and close_rl.
		LinearLayout backLayout = findViewById(getResources().getIdentifier("back_rl",
				"id", getPackageName()));
		backLayout.setVisibility(View.INVISIBLE);
		LinearLayout closeLayout = findViewById(getResources().getIdentifier("close_rl", "id",
				getPackageName()));
		closeLayout.setVisibility(View.VISIBLE);

		// Weight 1 with wrap width gives the close control a share of the row's leftover width,
		// and it fills the row's height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		closeLayout.setLayoutParams(params);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position,long id) {
		if (getAdapter() != null) {
			Object messageObj = getAdapter().getItems().get(position);
			if (messageObj instanceof TextMessage) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);	
				BaseMessage message = (TextMessage)messageObj;
				if(message.getSide() == 0 || message.getSide() == 1){
					String content = message.getContent();
					String packageName = getPackageName();
					Dialog dialog = new MessageMenuDialog(this, content, getResources().getIdentifier(
							"dialog", "style", packageName));
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wl = window.getAttributes();
					View chatContent = view;
					// For a row layout, the bubble is the second child when there are two or more,
					// otherwise the first. Example: a row 1000 wide with a bubble at left 200 and
					// width 400 gives x = 200+200-500 = -100. With row top 300 on a 2000-high
					// screen, y = 300+400 = 700.
					if(chatContent instanceof LinearLayout){
						LinearLayout chatLayout = (LinearLayout) chatContent;
						if(chatLayout.getChildCount() > 1){
							chatContent = chatLayout.getChildAt(1);
							wl.x = chatContent.getLeft() + chatContent.getWidth() / 2
									- view.getWidth() / 2;

							wl.y = view.getTop() + (int) (size.y * 0.2);
						}else {
							chatContent = chatLayout.getChildAt(0);
							wl.x = chatContent.getLeft() + chatContent.getWidth() / 2
									- view.getWidth() / 2;

							wl.y = view.getTop() + (int) (size.y * 0.2);
						}
					}else if(chatContent instanceof TextView){
						View parentLayout = (View)chatContent.getParent();
						View grandLayout = (View)parentLayout.getParent();
						wl.x = parentLayout.getLeft() + parentLayout.getWidth() / 2 - grandLayout.getWidth() / 2;
						wl.y = grandLayout.getTop() + (int) (size.y * 0.2);
					}

					window.setAttributes(wl);
					window.setGravity(Gravity.TOP);
					dialog.show();
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press-down, and only when a focused view still has a window token, hides the
		// keyboard. Every event is still passed to the parent handler.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);

	}
}
