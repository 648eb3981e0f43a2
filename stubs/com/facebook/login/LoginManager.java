package com.facebook.login;

/**
 * Stand-in for the sign-in SDK's LoginManager, which will not run
 * without an app id and SDK set-up that this project lacks. The app signs in through web cookies,
 * so the SDK never holds a session: logOut() has nothing to clear, and the callers clear the
 * cookies themselves.
 */
public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
