package com.mivatia.model;

/**
 * One story: its type ("Photo" or "Video"), the owner's name, the photo (for a video, its
 * preview picture) and the video address, which is null for a photo.
 */
public class StoryItem {
    private String type;
    private String name;
    private String photoUrl;
    private String videoUrl;

    public StoryItem(String type, String name, String photoUrl, String videoUrl) {
        this.type = type;
        this.name = name;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
