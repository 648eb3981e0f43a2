package com.mivatia.service.chathead.ui;

import android.content.Context;
import android.widget.ImageView;

import com.mivatia.service.display.DisplayUtils;

/**
 * The view of one floating head: its round icon in the head row. The controller makes one per head
 * from the class registered with registerType.
 */
public class ChatHeadType extends ImageView {

    public ChatHeadType(Context context) {
        super(context);
        int padding = DisplayUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
    }
}
