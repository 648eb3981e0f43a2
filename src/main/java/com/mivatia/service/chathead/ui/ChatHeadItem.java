package com.mivatia.service.chathead.ui;

import android.view.View;

import java.io.Serializable;

/**
 * One floating head: its key, whether it is sticky, and the view that shows it in the head row.
 */
public class ChatHeadItem<T extends Serializable> {
    private final T key;
    public final boolean sticky;
    public View view;

    public ChatHeadItem(T key, boolean sticky) {
        this.key = key;
        this.sticky = sticky;
    }

    public T getKey() {
        return key;
    }
}
