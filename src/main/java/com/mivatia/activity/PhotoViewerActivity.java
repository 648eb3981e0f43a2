/*
 * Pages through a list of image URLs with a ViewPager, taking the list, the start page and the
 * title from intent extras. The inner adapter inflates one view per page and loads its image with
 * Glide, showing a spinner until the load succeeds or fails. The download menu action hands the
 * current page's URL to DownloadManager. On API 23 and above, a PermissionHelper asks for storage
 * write permission, and the activity result, permission result and resume callbacks are forwarded
 * to it.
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
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.image.touch.ImageTouchListener;
import com.mivatia.attachment.PermissionHelper;
import com.mivatia.settings.AppPreferences;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;

import java.util.ArrayList;

public class PhotoViewerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;

    private ArrayList<String> photoUrls;
    private int startPosition;
    private String title;
    private AppPreferences settings;
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Created only on API 23 and above, so every use checks both the version and null.
     */
    private PermissionHelper permissionHelper;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionHelper != null)
            permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() normally finishes this activity; the shared session is then shown
        // again.
        if (WebUtils.session!=null) WebUtils.session.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This extra must be present, because the adapter calls size() and get() on this list.
        photoUrls = getIntent().getStringArrayListExtra("photo_url");
        title = getIntent().getStringExtra("title_key");
        // Defaults to the first page when the extra is missing.
        startPosition = getIntent().getIntExtra("start_position", 0);
        settings = new AppPreferences(this);
        setTitle(title);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper(this, settings);
            permissionHelper.requestPermissions(permissions);
        }
        pager = findViewById(R.id.pager);
        pagerAdapter = new PhotoPagerAdapter(photoUrls);
        pager.setAdapter(pagerAdapter);
        // Called after setAdapter because ViewPager ignores setCurrentItem while it has no
        // adapter.
        pager.setCurrentItem(startPosition);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // There is no return here; the download check below simply does not match.
        if (id == android.R.id.home){
            finish();
        }
        if (id == R.id.download) {
            // The pager's current item index is also the index into photoUrls, since the adapter
            // shows the list in order.
            String url = photoUrls.get(pager.getCurrentItem());
            // The name is the current time in milliseconds, so two downloads in the same
            // millisecond get the same name.
            String name = System.currentTimeMillis()+".jpg";
            final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
            downloadRequest.setTitle("Download Image"); // Title for notification
            downloadRequest.setDescription("Download FB Image");
            downloadRequest.allowScanningByMediaScanner();
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            try {
                // If this throws, the exception is swallowed and the request keeps
                // DownloadManager's default destination.
                downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            } catch (Exception e) {
            }
            downloadManager.enqueue(downloadRequest);
            return true;
        }
        // Every item counts as handled, including unknown ones.
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, results);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionHelper != null)
            permissionHelper.onResume();
    }


    private class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<String> urls;
        private int position = 0;

        private LayoutInflater inflater;

        PhotoPagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
            inflater = PhotoViewerActivity.this.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container further down and
            // removed again in destroyItem.
            View itemView = inflater.inflate(R.layout.item_pager_image, container, false);
            assert itemView != null;
            final ProgressBar loading = itemView.findViewById(R.id.loading);
            ImageView imageView = itemView.findViewById(R.id.image);
            try {
                imageView.setOnTouchListener(new ImageTouchListener(container.getContext()));
            }catch (Exception ex){
                ex.printStackTrace();
            }

            loading.setVisibility(View.VISIBLE);
            // The application context keeps the load from being tied to this activity's lifecycle.
            // Both listener methods return false, so Glide still applies its own result to the
            // image view.
            Glide.with(getApplicationContext())
                    .load(urls.get(position))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Toast.makeText(PhotoViewerActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);

            // The view returned here is the key object that ViewPager later passes to
            // isViewFromObject and destroyItem.
            container.addView(itemView, 0);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // View does not override equals, so this is an identity check between the page view
            // and its key.
            return view.equals(object);
        }

        /**
         * No state is kept or restored, so pages are rebuilt from the URL list.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
