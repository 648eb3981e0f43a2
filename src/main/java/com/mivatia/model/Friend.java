package com.mivatia.model;

import java.io.Serializable;

/**
 * A friend of the current account: the title is the friend's name, the id the site's user id; a
 * flagged friend is pinned to the top of the list. Saved in a list by AccountStorage (Java
 * serialization).
 */
public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String title;
    private boolean enabled;
    private String description = null;
    private boolean flagged = false;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription() {
        return description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public boolean isPinned() {
        return flagged;
    }
}
