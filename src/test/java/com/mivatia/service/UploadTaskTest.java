/*
 * Checks that UploadTask, given the path of a .part0 file, joins the numbered parts next to it
 * into the file without the suffix and then shows a toast. join runs the task on the calling
 * thread through Runnable::run, then idles the main looper so the post-execute toast appears.
 */
package com.mivatia.service;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void join(String first) {
        // Each join gets a new activity to serve as the task's context for its toast.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UploadTask(activity).executeOnExecutor(Runnable::run, first);
        ShadowLooper.idleMainLooper();
        assertEquals("Join sussessfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinsPartsInOrder() throws Exception {
        File out = new File(tmp.getRoot(), "a.zip");
        String[] parts = {"one,", "two,", "three"};
        for (int i = 0; i < parts.length; i++) {
            // Writes a.zip.part0 to a.zip.part2, whose bytes joined in order read one,two,three.
            Files.write(new File(out.getPath() + ".part" + i).toPath(), parts[i].getBytes());
        }
        join(out.getPath() + ".part0");
        assertEquals("one,two,three", new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void missingFirstPartGivesEmptyFile() {
        File out = new File(tmp.getRoot(), "b.zip");
        // With no part files at all, the output is still created empty, and the same success toast
        // is shown.
        join(out.getPath() + ".part0");
        assertTrue(out.exists());
        assertEquals(0, out.length());
    }
}
