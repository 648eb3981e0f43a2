/*
 * Plays one video with ExoPlayer, starting from the URL in the intent extra VideoUrl. A URL
 * containing https is played at once. Any other value is handed, together with the stored Facebook
 * cookie and the params from WebUtils.readParams, to HdVideoFetcher, whose callback reads hd_src
 * or sd_src from the JSON payload and prepares the player on the UI thread. The download button
 * enqueues whatever videoUrl holds at that moment with DownloadManager, naming the file from
 * VideoName when it is given. The player is released in onDestroy, and back or either menu item
 * shows WebUtils.session again.
 */
package com.mivatia.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivatia.attachment.HdVideoFetcher;
import com.mivatia.attachment.PermissionHelper;
import com.mivatia.account.CookieHelper;
import com.mivatia.settings.AppPreferences;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * The fetch callback overwrites videoUrl, so after a successful fetch the download button uses
     * the resolved address.
     */
    private String videoUrl,videoName;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Created only on API 23 and above, near the end of onCreate.
     */
    private PermissionHelper permissionHelper;

    private com.google.android.exoplayer2.ui.PlayerView playerView;
    com.google.android.exoplayer2.ExoPlayer player;
    private ProgressBar progressBar;
    private CookieHelper cookieHelper;
    private ArrayList<String> params;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Any failure in the session's show() is only logged.
        try {
            if (WebUtils.session != null)
                WebUtils.session.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        playerView = findViewById(R.id.videoFullScreenPlayer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        videoUrl = getIntent().getStringExtra("VideoUrl");
        videoName = getIntent().getStringExtra("VideoName");

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        cookieHelper = new CookieHelper(this);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or enqueuing the request is caught and shown as a
                // toast.
                try {
                    Toast.makeText(VideoActivity.this, "Downloading...",Toast.LENGTH_LONG).show();
                    String name = "video_fb_"+System.currentTimeMillis()+".mp4";
                    final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(videoUrl));

                    // A name longer than one character, for example "clip", gives
                    // video_fb_clip.mp4 as both the file name and the title; otherwise the
                    // timestamp name and a generic title are used.
                    if (videoName != null && videoName.length() > 1) {
                        name = "video_fb_" + videoName+".mp4";
                        downloadRequest.setTitle(name); // Title for notification
                    } else {
                        downloadRequest.setTitle("Download Video"); // Title for notification
                    }
                    downloadRequest.setDescription("Download FB Video");
                    downloadRequest.allowScanningByMediaScanner();
                    downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                    downloadManager.enqueue(downloadRequest);
                }catch (Exception ex){
                    Toast.makeText(VideoActivity.this, "Loading video url or can not dowwnload this video!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Create the player
        player = new com.google.android.exoplayer2.ExoPlayer.Builder(this).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this)).build();
        // Looked up again; this is the same view found at the start of onCreate.
        playerView = findViewById(R.id.videoFullScreenPlayer);
        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(player);
        // Read before branching because the fetcher below needs these params.
        params = WebUtils.readParams(this);
        // This is a plain substring test: https anywhere in the value selects direct playback, and
        // anything else is left for the fetcher to resolve.
        if (videoUrl.contains("https")){
            // A progressive source over HTTP with a fixed user agent; setPlayWhenReady(true)
            // starts playback as soon as enough is buffered.
            player.prepare(new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent("exoplayer-codelab")).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(videoUrl))));
            player.setPlayWhenReady(true);
            // The button is shown only once a playable address is known; on the fetch path this
            // happens inside the callback.
            findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
        }else {
            String userCookie = cookieHelper.getFacebookUserCookie();
            // Without a stored cookie nothing is fetched, and only a login hint is shown.
            if (userCookie != null) {
                Toast.makeText(this, "Getting HD video url!", Toast.LENGTH_LONG).show();
                HdVideoFetcher hdVideoFetcher = new HdVideoFetcher(this, userCookie, params);
                hdVideoFetcher.fetch(new HdVideoFetcher.FetchCallback() {
                    @Override
                    public void onResult(boolean success, String json, boolean isMbasic) {
                        try {
                            if (success){
                                JSONObject jsonObject = new JSONObject(json);
                                // optString returns "" for a missing hd_src and the text "null" for
                                // a JSON null one, so sd_src is used then. If sd_src is missing,
                                // getString throws, and the exception is caught below.
                                videoUrl  = jsonObject.getJSONObject("payload").optString("hd_src");
                                if (videoUrl.isEmpty() || videoUrl .equals("null")) videoUrl  = jsonObject.getJSONObject("payload").getString("sd_src");
                                VideoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The playerView check guards only the prepare call;
                                            // the download button is shown either way unless an
                                            // exception occurs.
                                            if (playerView!=null){
                                                player.prepare(new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent("exoplayer-codelab")).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(videoUrl))));
                                                player.setPlayWhenReady(true);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }else {
                                VideoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoActivity.this, "Load Video Failse!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            VideoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(VideoActivity.this, "Load Video Failse!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                },videoUrl);
            } else {
                Toast.makeText(this, "Please login again!", Toast.LENGTH_LONG).show();
            }
        }

        // Storage write permission is requested here on API 23 and above; downloads go to the
        // public Downloads folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper(this, new AppPreferences(this));
            permissionHelper.requestPermissions(permissions);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_menu, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the null check covers the case where onCreate stopped
        // before the player was built.
        if (player!=null) player.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home and the menu's download item behave the same: both close the activity and show the
        // session. Downloading is done by the on-screen button.
        if (id == android.R.id.home) {
            finish();
            if (WebUtils.session!=null) WebUtils.session.show();
        }

        if (id == R.id.download) {

            finish();
            if (WebUtils.session!=null) WebUtils.session.show();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
