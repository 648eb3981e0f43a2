/*
 * Tests the attachment dialog helper held by the main screen, reached through that screen's
 * private attachmentHelper field. It covers the first-run rating prompt, the photo attachment
 * preview and its comment, and the privacy policy text. Each test builds a fresh main screen and
 * finds the dialog under test through Robolectric's record of the latest dialog.
 */
package com.mivatia.attachment;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.mivatia.activity.MainActivity;
import com.mivatia.facebooklite.R;
import com.mivatia.settings.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AttachmentDialogHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AttachmentDialogHelper helper(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "attachmentHelper");
    }

    @Test
    public void ratingPromptOnFirstRunOnlyAndGoodOpensStore() {
        MainActivity activity = main();
        // On first run the rating prompt is already showing once setup returns.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(rating).getMessage().toString()
                .endsWith(activity.getString(R.string.how_is_fast)));
        // The positive button clears the first-run flag and opens the store page for the app's
        // package id.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new AppPreferences(activity).isFirstRun());
        assertEquals("market://details?id=com.mivatia.facebooklite",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        // Clearing the record means a null here proves the second launch showed no prompt.
        ShadowAlertDialog.reset();
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void photoAttachmentPreviewsFileAndKeepsComment() throws Exception {
        // Glide and its request manager are singletons: drop those an earlier test kept busy.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        AttachmentDialogHelper helper = helper(main());
        File photo = tmp.newFile("photo.png");
        // A real 40 by 30 PNG gives Glide an image it can decode into the preview.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        helper.showPhotoAttachment(photo.getPath());
        assertEquals(photo.getPath(), helper.getAttachedPath());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView preview = dialog.findViewById(R.id.imgAttach);
        // Glide loads off the main thread, so the test polls up to 100 times, 50 ms apart, running
        // the main looper until a drawable is set.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(preview.getDrawable());
        ((EditText) dialog.findViewById(R.id.txtComment)).setText("nice");
        // The comment is read back from the dialog's text field.
        assertEquals("nice", helper.getPhotoComment());
    }

    @Test
    public void privacyPolicyShowsRawText() {
        MainActivity activity = main();
        helper(activity).showPrivacyPolicy();
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("This app shows the site's mobile pages."));
    }
}
