package com.mivatia.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ChatHead implements Serializable {
    public Bitmap bitmap;
    public int badgeCount = 0;
    public String url;


    public String getUrl() {
        return url;
    }

    public ChatHead(String url) {
        this.url = url;

    }
}
