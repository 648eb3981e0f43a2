package com.mivatia.model;

public class DocumentInfo {
    public String title;
    public  String author;
    public String format;
    public String language;
    public String summary;

    public int pages;
    public boolean bookmarked;

    public DocumentInfo(String title,
                        String author,
                        String format,
                        String language,
                        String summary,
                        int pages,
                        boolean bookmarked) {

        this.title = title;
        this.author = author;
        this.format = format;
        this.language = language;
        this.summary = summary;
        this.pages = pages;
        this.bookmarked = bookmarked;
    }
}
