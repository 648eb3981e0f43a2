package com.mivatia.model;

import java.io.Serializable;

/**
 * A saved login: the site's user id, a display name and the cookie string that restores the
 * session. Stored in a list by AccountStorage (Java serialization).
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String cookies;
    private String mobileCookies;

    public Account(String userId, String userName, String cookies) {
        this.userId = userId;
        this.userName = userName;
        this.cookies = cookies;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCookies() {
        return cookies;
    }

    /**
     * Cookies for the Firefox-agent pages; null when none were saved.
     */
    public String getMobileCookies() {
        return mobileCookies;
    }
}
