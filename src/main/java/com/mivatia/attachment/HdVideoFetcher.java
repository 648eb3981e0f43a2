package com.mivatia.attachment;

import android.content.Context;
import android.net.Uri;

import com.mivatia.crypto.ThreadPoolHolder;
import com.mivatia.facebook.WebUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a video id to its stream sources with the signed-in user's cookie. The request is the
 * one the params (WebUtils.readParams) describe: the first line is the address the encoded video
 * id is appended to, each further line a "Name: value" header. The answer is reported off the main
 * thread as JSON, without the site's guard prefix.
 */
public class HdVideoFetcher {

    public interface FetchCallback {
        void onResult(boolean success, String json, boolean isMbasic);
    }

    private Context context;
    private String cookie;
    private ArrayList<String> params;

    public HdVideoFetcher(Context context, String cookie, ArrayList<String> params) {
        this.context = context;
        this.cookie = cookie;
        this.params = params;
    }

    public void fetch(final FetchCallback callback, final String videoId) {
        ThreadPoolHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (params == null || params.isEmpty()) {
                    callback.onResult(false, null, false);
                    return;
                }
                String url = params.get(0) + Uri.encode(videoId);
                boolean isMbasic = url.contains("mbasic.");
                String json = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(20L, TimeUnit.SECONDS)
                            .readTimeout(120L, TimeUnit.SECONDS)
                            .build();
                    Request.Builder builder = new Request.Builder()
                            .url(url)
                            .header("Cookie", cookie)
                            .header("User-Agent", isMbasic ? WebUtils.mobileUserAgent : WebUtils.desktopUserAgent);
                    for (int i = 1; i < params.size(); i++) {
                        int colon = params.get(i).indexOf(':');
                        if (colon > 0) {
                            builder.header(params.get(i).substring(0, colon).trim(), params.get(i).substring(colon + 1).trim());
                        }
                    }
                    Response response = client.newCall(builder.build()).execute();
                    if (response.isSuccessful()) {
                        json = response.body().string();
                        if (json.startsWith(WebUtils.jsonHijackPrefix)) {
                            json = json.substring(WebUtils.jsonHijackPrefix.length());
                        }
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(json != null, json, isMbasic);
            }
        });
    }
}
