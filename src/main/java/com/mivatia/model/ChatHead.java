package com.mivatia.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ChatHead implements Serializable {
    public Bitmap thumbnail;
    public int viewCount = 0;
    public String title;


    public String getTitle() {
        return title;
    }

    public ChatHead(String title) {
        this.title = title;

    }
}
