package com.mivatia.model;

public class DocumentInfo {
    public String title;
    public  String text;
    public String link;
    public String key;
    public String imageUrl;

    public int notificationId;
    public boolean isMessage;

    public DocumentInfo(String title,
                        String text,
                        String link,
                        String key,
                        String imageUrl,
                        int notificationId,
                        boolean isMessage) {

        this.title = title;
        this.text = text;
        this.link = link;
        this.key = key;
        this.imageUrl = imageUrl;
        this.notificationId = notificationId;
        this.isMessage = isMessage;
    }
}
