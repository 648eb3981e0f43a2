package com.mivatia.service.chathead.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Supplies what the heads show: the icon of each head and the content view of the open one.
 */
public interface ChatHeadAdapter<T extends Serializable> {

    Drawable getIcon(T key);

    /** Shows the head's content in parent (the adapter adds it) and returns it. */
    View createView(T key, ChatHeadItem<T> item, ViewGroup parent);

    /** Takes the content of a head that is no longer open out of parent. */
    void detachView(T key, ChatHeadItem<? extends Serializable> item, ViewGroup parent);

    /** The head is gone: its content may be released. */
    void onRemove(T key, ChatHeadItem<? extends Serializable> item, ViewGroup parent);
}
