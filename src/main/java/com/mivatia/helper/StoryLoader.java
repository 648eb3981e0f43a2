package com.mivatia.helper;

import android.content.Context;

import com.mivatia.crypto.ThreadPoolHolder;
import com.mivatia.facebook.WebUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the stories tray of the signed-in user on the shared executor and reports the raw
 * answer to a LoadCallback, off the main thread.
 */
public class StoryLoader {

    public interface LoadCallback {
        void onResult(boolean success, String result, boolean cancelled);
    }

    private static final String storiesUrl = "https://m.facebook.com/stories/tray/?__a=1&__user=";

    private Context context;
    private String cookie;
    private ArrayList<String> accounts;

    // reset() moves the generation on, so a load started before it reports cancelled.
    private int generation = 0;
    private Call call;

    public StoryLoader(Context context, String cookie, ArrayList<String> accounts) {
        this.context = context;
        this.cookie = cookie;
        this.accounts = accounts;
    }

    /**
     * The request names the signed-in user: the saved account that the cookie's c_user is, else
     * the first saved account.
     */
    private String userId() {
        String signedIn = WebUtils.extractGroup(cookie, "c_user=(\\d+)");
        return accounts.contains(signedIn) ? signedIn : accounts.get(0);
    }

    public void load(final LoadCallback callback) {
        final int started;
        synchronized (this) {
            started = generation;
        }

        ThreadPoolHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    Request request = new Request.Builder()
                            .url(storiesUrl + userId())
                            .header("Cookie", cookie)
                            .header("User-Agent", WebUtils.mobileUserAgent)
                            .build();
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(20L, TimeUnit.SECONDS)
                            .readTimeout(120L, TimeUnit.SECONDS)
                            .build();
                    Call current = client.newCall(request);
                    synchronized (StoryLoader.this) {
                        if (started != generation) {
                            current.cancel();
                        }
                        call = current;
                    }
                    Response response = current.execute();
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean cancelled;
                synchronized (StoryLoader.this) {
                    cancelled = started != generation;
                }

                // The site answers a signed-in JSON request behind its guard prefix; anything else
                // (a login page, an error) means the session did not work.
                boolean success = !cancelled && result != null && result.startsWith(WebUtils.jsonHijackPrefix);
                callback.onResult(success, cancelled ? null : result, cancelled);
            }
        });
    }

    /**
     * Cancels the request in flight; its answer reports cancelled.
     */
    public synchronized void reset() {
        generation++;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
