package com.mivatia.model;

public class UploadResult {
    public String key;
    public String value;
    public UploadResult(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
