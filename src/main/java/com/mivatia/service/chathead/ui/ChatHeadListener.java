package com.mivatia.service.chathead.ui;

/**
 * Told when heads are added, removed, animated, or when the window opens or closes a head.
 */
public interface ChatHeadListener {

    void onChatHeadRemoved(Object key, boolean userTriggered);

    void onChatHeadAdded(Object key);

    void onChatHeadAnimateStart(ChatHeadItem<?> item);

    void onChatHeadAnimateEnd(ChatHeadItem<?> item);

    void onChatHeadArrangementChanged(ChatHeadChange to, ChatHeadChange from);
}
