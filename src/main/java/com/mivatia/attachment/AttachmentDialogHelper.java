/*
 * Builds and reuses the app's dialogs: a picker for attachment types, separate photo and video
 * preview dialogs with a comment box, and rating, feedback and privacy notices. The constructor
 * creates the three reusable dialogs once and wires every button to the caller's click listener.
 * The caller decides what each button does and then reads back the attached path and comment text
 * through the getters. getAttachedPath returns a path only after showPhotoAttachment or
 * showVideoAttachment has run, and the last of these calls sets it.
 */
package com.mivatia.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivatia.update.ads.NativeAdLoader;
import com.mivatia.settings.AppPreferences;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;

public class AttachmentDialogHelper implements View.OnClickListener{
    private Activity activity;
    private Dialog attachmentDialog;
    private Dialog photoCommentDialog;
    private Dialog videoCommentDialog;
    private View.OnClickListener clickListener;
    private AppPreferences prefs;
    /**
     * Shared by the photo and video previews, it holds whichever path was shown last, or null
     * before any.
     */
    private String attachedPath;


    /**
     * All three dialogs are built here on the given activity, so later show calls only fill them
     * in and display them.
     */
    public AttachmentDialogHelper (Activity activity, View.OnClickListener clickListener, AppPreferences appPreferences){
        this.activity = activity;
        this.prefs = appPreferences;
        this.clickListener = clickListener;
        createAttachmentDialog();
        createPhotoCommentDialog();
        createVideoCommentDialog();

    }

    private void showFeedbackDialog() {
        new AlertDialog.Builder (activity)
            .setTitle ("Note")
            .setMessage (activity.getString (R.string.send_feed_back))
            .setPositiveButton (android.R.string.yes, new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    dialog.dismiss ();
                    // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with the
                    // subject and body prefilled.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.fromParts("mailto","feedback@mail.example", null));
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Fast Lite Application");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, "Hi!");
                    activity.startActivity(Intent.createChooser(mailIntent, "Send feedback..."));
                }
            }).setNegativeButton (android.R.string.no, new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    dialog.dismiss ();
                }
            }).show ();
    }

    private void createPhotoCommentDialog (){
        photoCommentDialog = new Dialog(activity);
        photoCommentDialog.setCancelable(true);
        photoCommentDialog.setCanceledOnTouchOutside(true);
        // Both comment dialogs inflate the same layout, so each has its own imgAttach and
        // txtComment views, read by the matching getter.
        photoCommentDialog.setContentView(R.layout.attach_comment_layout);
        // The caller's listener receives the same post and cancel button ids from both comment
        // dialogs.
        photoCommentDialog.findViewById(R.id.btnPostComment).setOnClickListener(clickListener);
        photoCommentDialog.findViewById(R.id.btnCancelComment).setOnClickListener(clickListener);

    }

    private void createVideoCommentDialog(){
        videoCommentDialog = new Dialog(activity);
        videoCommentDialog.setCancelable(true);
        videoCommentDialog.setCanceledOnTouchOutside(true);
        videoCommentDialog.setContentView(R.layout.attach_comment_layout);
        videoCommentDialog.findViewById(R.id.btnPostComment).setOnClickListener(clickListener);
        videoCommentDialog.findViewById(R.id.btnCancelComment).setOnClickListener(clickListener);

    }
    private void createAttachmentDialog (){
        attachmentDialog = new Dialog(activity);
        attachmentDialog.setCancelable(true);
        attachmentDialog.setCanceledOnTouchOutside(true);
        attachmentDialog.setContentView(R.layout.attachment_dialog_selector);
        // All four attachment choices report through the caller's listener by their view ids.
        attachmentDialog.findViewById(R.id.dialog_attachment_audio).setOnClickListener(clickListener);
        attachmentDialog.findViewById(R.id.dialog_attachment_file).setOnClickListener(clickListener);
        attachmentDialog.findViewById(R.id.dialog_attachment_video).setOnClickListener(clickListener);
        attachmentDialog.findViewById(R.id.dialog_attachment_photos).setOnClickListener(clickListener);
    }

    @Override
    public void onClick (View view) {

    }

    public void showRatingDialog(){
        // Nothing is shown unless prefs reports a first run.
        if (prefs.isFirstRun()){
            String text =  activity.getResources().getString(R.string.let_me_know) ;
            String boldText = activity.getResources().getString(R.string.how_is_fast);
            // end covers the whole question, so the medium sans-serif span applies to every
            // character of it.
            int end = boldText.length();
            SpannableStringBuilder boldQuestion = new SpannableStringBuilder(boldText);
            boldQuestion.setSpan(new TypefaceSpan("sans-serif-medium"), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            new AlertDialog.Builder(activity)
                .setTitle("Note")
                .setMessage(new SpannableStringBuilder(text + " ").append(boldQuestion))
                .setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A positive answer records the rating in prefs and opens the app's store
                        // page through a market URI.
                        prefs.markRated();
                        Toast.makeText(activity, activity.getString(R.string.vote_app), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent (Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.mivatia.facebooklite"));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.not_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A negative answer leads straight into the feedback mail prompt.
                        showFeedbackDialog();

                    }
                }).setNeutralButton(R.string.ask_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
            ).show();
        }

    }

    public void showVideoAttachment(String path){
        String mimeType = WebUtils.getMimeType(path);

        // With no known MIME type no preview is drawn, but the path is still stored and the dialog
        // still shown.
        if (mimeType != null) {
            if (mimeType.contains("image")){
                // Images are decoded by Glide at 300 by 300 and set on the video dialog's image
                // view once loaded, which can be after the dialog has appeared.
                Glide.with(activity.getApplicationContext())
                    .load(path)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(300, 300) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            ImageView imgAttach = videoCommentDialog.findViewById(R.id.imgAttach);
                            imgAttach.setImageBitmap(resource);
                        }
                    });
            }else {
                ImageView imgAttach = videoCommentDialog.findViewById(R.id.imgAttach);
                // Any other type is treated as video, and its thumbnail is built synchronously on
                // the calling thread.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail (path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                imgAttach.setImageBitmap(bitmap);
            }
        }
        attachedPath = path;

        videoCommentDialog.show();
    }



    public void showPrivacyPolicy (){
        new AlertDialog.Builder(activity)
                .setTitle ("Private Policy")
                .setMessage (WebUtils.readRawResource (R.raw.policy, activity))
                .setPositiveButton ("I ACCEPT", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss ();
                    }
                }).show ();
    }

    public void showPhotoAttachment(String path){

        Glide.with(activity.getApplicationContext())
            .load(path)
            .asBitmap()
            .into(new SimpleTarget<Bitmap>(300, 300) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                {
                    ImageView imgAttach = photoCommentDialog.findViewById(R.id.imgAttach);
                    imgAttach.setImageBitmap(resource);
                }
            });
            // The path is stored and the dialog shown at once, and the preview bitmap arrives
            // later from Glide.
            attachedPath = path;
            photoCommentDialog.show();
    }

    public void showAttachmentDialog () {
        try {
            // An ad loader is created into the picker's ad slot on every show, and any exception
            // it throws is printed while the dialog still opens.
            new NativeAdLoader(activity, attachmentDialog.findViewById (R.id.nativeAdsNav), prefs);
        }catch (Exception e){
            e.printStackTrace ();
        }
        attachmentDialog.show();
    }

    public String getAttachedPath() {
        return attachedPath;
    }

    public String getPhotoComment() {
        // Returns the text typed in the photo dialog, an empty string if nothing was typed.
        EditText txtComment = photoCommentDialog.findViewById(R.id.txtComment);
        return txtComment.getText().toString();
    }

    public String getVideoComment() {
        EditText txtComment = videoCommentDialog.findViewById(R.id.txtComment);
        return txtComment.getText().toString();
    }

    public void hideDialogs(){
        // hide rather than dismiss keeps the dialogs alive for reuse by the next show call.
        videoCommentDialog.hide();
        attachmentDialog.hide();
        photoCommentDialog.hide();
    }

}
