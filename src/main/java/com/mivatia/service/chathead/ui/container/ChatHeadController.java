/*
 * Creates, opens and removes floating heads inside one ChatHeadStorage window. addChatHead builds
 * a view of the registered type with the adapter's icon. It wires a tap to selectChatHead and a
 * long press to removeChatHead, then adds the view to the storage's head row. selectChatHead swaps
 * adapter content views in the storage's content area. It expands or collapses the window only
 * when going from no open head to one, or back. The listener and adapter must be set before the
 * first head is added, since both are called without a null check.
 */
package com.mivatia.service.chathead.ui.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivatia.service.chathead.ui.ChatHeadAdapter;
import com.mivatia.service.chathead.ui.ChatHeadChange;
import com.mivatia.service.chathead.ui.ChatHeadItem;
import com.mivatia.service.chathead.ui.ChatHeadListener;
import com.mivatia.service.chathead.ui.ChatHeadType;
import com.mivatia.service.display.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the heads of a ChatHeadStorage window. A tap on a head opens its view (a tap on the open
 * head closes it); a long press removes the head, except a sticky one while other heads remain.
 */
public class ChatHeadController<T extends Serializable> {
    private final Context context;
    private final ChatHeadStorage storage;
    private final List<ChatHeadItem<T>> chatHeads = new ArrayList<>();
    private ChatHeadItem<T> selected;
    private ChatHeadListener listener;
    private ChatHeadAdapter<T> adapter;
    private Class<? extends ChatHeadType> type = ChatHeadType.class;
    private ViewGroup.LayoutParams typeParams;

    public ChatHeadController(Context context, ChatHeadStorage storage) {
        this.context = context;
        this.storage = storage;
        // Registers itself so that ChatHeadStorage.closeChatHead can reach selectChatHead.
        storage.controller = this;
    }

    public List<ChatHeadItem<T>> getChatHeads() {
        return chatHeads;
    }

    public void setListener(ChatHeadListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ChatHeadAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** The view class new heads are made of, and their layout params (null: a square of 56 dp). */
    public void registerType(Class<? extends ChatHeadType> type, ViewGroup.LayoutParams params) {
        this.type = type;
        this.typeParams = params;
    }

    public ChatHeadItem<T> addChatHead(T key, boolean sticky, boolean animated) {
        final ChatHeadItem<T> item = new ChatHeadItem<>(key, sticky);
        ChatHeadType view;
        try {
            // The registered class needs a public constructor taking only a Context. Any
            // reflection failure surfaces as IllegalStateException.
            view = type.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.setImageDrawable(adapter.getIcon(key));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChatHead(item == selected ? null : item);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                removeChatHead(item);
                // Returning true consumes the press, so the tap handler does not also run.
                return true;
            }
        });
        item.view = view;
        chatHeads.add(item);
        int size = DisplayUtils.dpToPx(context, 56);
        // Every head made while a typeParams object is registered shares that same object.
        storage.headRow.addView(view, typeParams != null ? typeParams : new LinearLayout.LayoutParams(size, size));
        if (animated) {
            // Heads grow from zero scale to full size, and the listener hears when the animation
            // starts and ends.
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.animate().scaleX(1f).scaleY(1f).withStartAction(new Runnable() {
                @Override
                public void run() {
                    listener.onChatHeadAnimateStart(item);
                }
            }).withEndAction(new Runnable() {
                @Override
                public void run() {
                    listener.onChatHeadAnimateEnd(item);
                }
            });
        }
        listener.onChatHeadAdded(key);
        return item;
    }

    public ChatHeadItem<T> findChatHeadByKey(T key) {
        for (ChatHeadItem<T> item : chatHeads)
            if (item.getKey().equals(key))
                return item;
        return null;
    }

    /** Opens the head's view in place of the open one; null closes the open one. */
    public void selectChatHead(ChatHeadItem<T> item) {
        // Reselecting the open head does nothing, so its view is not created twice.
        if (item == selected)
            return;
        ChatHeadItem<T> from = selected;
        if (from != null)
            adapter.detachView(from.getKey(), from, storage.content);
        selected = item;
        if (item != null)
            adapter.createView(item.getKey(), item, storage.content);
        // Only a change between no open head and some open head resizes the window. Switching from
        // head A to head B keeps it expanded and reports nothing. Opening A when none is open
        // reports EXPANDED from COLLAPSED.
        if ((from == null) != (item == null)) {
            storage.setExpanded(item != null);
            listener.onChatHeadArrangementChanged(item != null ? ChatHeadChange.EXPANDED : ChatHeadChange.COLLAPSED,
                    item != null ? ChatHeadChange.COLLAPSED : ChatHeadChange.EXPANDED);
        }
    }

    private void removeChatHead(ChatHeadItem<T> item) {
        // A sticky head survives a long press while other heads remain. Once it is the last head,
        // it can be removed.
        if (item.sticky && chatHeads.size() > 1)
            return;
        // Closing first makes detachView run before onRemove for the open head.
        if (item == selected)
            selectChatHead(null);
        chatHeads.remove(item);
        storage.headRow.removeView(item.view);
        // userTriggered is true because a long press is the only route here.
        listener.onChatHeadRemoved(item.getKey(), true);
        adapter.onRemove(item.getKey(), item, storage.content);
    }
}
