package cn.jalsavel.kssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The input bar of the chat window: the text field and the send button. In the smaller dialog
 * window the text field grows to two lines at most.
 */
public class KeyboardLayout extends LinearLayout {

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsDialog(boolean isDialog) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditText) {
				((EditText) getChildAt(i)).setMaxLines(isDialog ? 2 : 4);
			}
		}
	}
}
