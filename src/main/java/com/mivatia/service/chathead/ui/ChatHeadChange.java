package com.mivatia.service.chathead.ui;

/**
 * How the heads window is arranged: only the row of heads, or the row with the open head's view.
 */
public enum ChatHeadChange {
    COLLAPSED,
    EXPANDED
}
