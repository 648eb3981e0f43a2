package com.mivatia.service.chathead.ui.container;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The overlay window that holds the heads: a row of heads over the open head's view. Collapsed, the
 * window wraps the row and takes no focus; with a head open it fills the screen.
 */
public class ChatHeadStorage {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final LinearLayout window;
    final LinearLayout headRow;
    final FrameLayout content;
    ChatHeadController<?> controller;

    public ChatHeadStorage(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window = new LinearLayout(context);
        window.setOrientation(LinearLayout.VERTICAL);
        headRow = new LinearLayout(context);
        content = new FrameLayout(context);
        content.setVisibility(View.GONE);
        window.addView(headRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(window, params);
    }

    void setExpanded(boolean expanded) {
        content.setVisibility(expanded ? View.VISIBLE : View.GONE);
        params.width = params.height = expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.flags = expanded ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(window, params);
    }

    /** Hides the open head's view, leaving the heads. */
    public void closeChatHead() {
        if (controller != null)
            controller.selectChatHead(null);
    }

    /** Takes the window off the screen. */
    public void close() {
        windowManager.removeView(window);
    }
}
