/*
 * Dialog that shows a one-item menu for copying a given text to the clipboard. The constructor
 * sets the layout named ks_message_menu, looks up its countView container, and then appends a copy
 * item to that container, so the lookup must come first. Tapping the item copies the text, shows a
 * toast and closes the dialog.
 */
package app.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.client.app.AppUtils;

/**
 * <pre>
 * 复制菜单
 * </pre>
 *
 */
public class MessageMenuDialog extends Dialog {
    private int count = 0;
    private Context context;
    private LinearLayout countLayout;
    /**
     * Text placed on the clipboard when the copy item is tapped.
     */
    private String copyText;

    public MessageMenuDialog(Context context, String text, int theme) {
        super(context, theme);
        // The layout and the container are resolved by name at runtime, so both resource names
        // must exist in the app's resources.
        setContentView(context.getResources().getIdentifier("ks_message_menu", "layout", context.getPackageName()));
        this.context = context;
        copyText = text;
        findCountView();
        addCopyItem();
    }

    private void addMenuItem(LinearLayout parent, String title) {
        LinearLayout item = new LinearLayout(getContext());
        item
                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Padding is 20 dp left and right and 10 dp top and bottom, converted to pixels for the
        // current screen.
        item.setPadding(AppUtils.dpToPx(getContext(), 20.0F), AppUtils.dpToPx(getContext(), 10.0F), AppUtils.dpToPx(getContext(), 20.0F),
                AppUtils.dpToPx(getContext(), 10.0F));
        item.setClickable(true);
        item.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(15);
        textView.setText(title);
        item.addView(textView);
        parent.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NewApi"})
            public void onClick(View view) {
                // Any failure while copying or showing the toast is swallowed, and the dialog
                // still closes below.
                try {
                    ClipboardManager clipboard = (ClipboardManager) MessageMenuDialog.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setText(MessageMenuDialog.this.copyText);
                    }
                    Toast.makeText(MessageMenuDialog.this.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                } catch (Throwable th) {
                }
                if (MessageMenuDialog.this.isShowing()) {
                    MessageMenuDialog.this.dismiss();
                }
            }
        });
    }

    private void addCopyItem() {
        addMenuItem(countLayout, "复制");
    }

    private void findCountView() {
        countLayout = findViewById(getContext().getResources().getIdentifier("countView", "id", getContext().getPackageName()));
    }
}
