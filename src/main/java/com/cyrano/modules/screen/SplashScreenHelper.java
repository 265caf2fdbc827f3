/*
 * Shows a non-cancelable dialog using the launch_screen layout over an activity, and dismisses it
 * later. The static dialog field and the weak activity reference are shared by show and hide.
 * hide(null) can therefore fall back to the last activity passed to showDialog. show goes through
 * showWithTheme to showDialog, which picks a theme and cutout handling. Both showing and hiding
 * post their dialog work with runOnUiThread, so the dialog field is read and written on the UI
 * thread.
 */
package com.cyrano.modules.screen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.WindowManager;

import com.example.kmpf.R;

import java.lang.ref.WeakReference;

/**
 * 启动页助手
 */
public class SplashScreenHelper {

    /**
     * Last activity passed to showDialog, held weakly so this static field does not keep it alive;
     * hide reads it only when called with null.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * The splash dialog this helper currently tracks; set by showDialog and cleared by hide, both
     * inside UI-thread runnables.
     */
    private static Dialog dialog;

    /**
     * 隐藏启动页
     *
     * @param activity 页面
     */
    public static void hide(Activity activity) {
        // With a null argument the remembered activity is used; if none was stored or it has been
        // collected, hide does nothing.
        if (activity == null) {
            if (activityRef == null) {
                return;
            }
            activity = activityRef.get();
        }
        if (activity == null) {
            return;
        }
        final Activity finalActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older
                    // devices the dialog is treated as not destroyed and only isFinishing is
                    // checked.
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = finalActivity.isDestroyed();
                    }
                    // Dismiss is skipped for a finishing or destroyed activity, but the reference
                    // is cleared either way, so a later hide finds nothing to dismiss.
                    if (!finalActivity.isFinishing() && !isDestroyed) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }

    /**
     * 启动页对齐刘海
     *
     * @param dialog 消息框
     */
    private static void applyCutoutMode(Dialog dialog) {
        // Display cutout mode exists only from API 28 (P); without a window there is nothing to
        // adjust.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The attributes are read, changed and written back with setAttributes so the new
            // cutout mode reaches the window.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * 显示启动页
     *
     * @param activity 页面
     */
    public static void show(Activity activity) {
        // Uses the non-fullscreen SplashTheme with no cutout handling.
        showWithTheme(activity, false);
    }

    /**
     * 显示启动页（指定主题）
     *
     * @param activity 页面
     * @param themeResId 主题资源
     * @param immersiveMode 是否适配刘海
     */
    public static void showDialog(final Activity activity, final int themeResId, final boolean immersiveMode) {
        if (activity == null) {
            return;
        }

        // Stored before posting the runnable, so a hide(null) issued right away can still find
        // this activity.
        activityRef = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For a finishing activity nothing is shown and the current dialog field is left
                // as it was.
                if (!activity.isFinishing()) {
                    // A splash still showing on this activity is replaced, not left behind.
                    if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                        dialog.dismiss();
                    }
                    // The field is overwritten, so only this new dialog can later be hidden
                    // through it.
                    dialog = new Dialog(activity, themeResId);
                    dialog.setOwnerActivity(activity);
                    dialog.setContentView(R.layout.launch_screen);
                    // Back cannot close it; only hide removes it.
                    dialog.setCancelable(false);
                    if (immersiveMode) {
                        applyCutoutMode(dialog);
                    }
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * 显示启动页（指定主题）
     *
     * @param activity 页面
     * @param fullscreen 是否全屏
     */
    public static void showWithTheme(Activity activity, boolean fullscreen) {
        // Example: fullscreen true selects SplashScreen_Fullscreen and turns on cutout handling;
        // false selects SplashScreen_SplashTheme without it.
        showDialog(activity, fullscreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme, fullscreen);
    }
}
