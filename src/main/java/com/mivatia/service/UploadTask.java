/*
 * Joins numbered part files (name.part0, name.part1, and so on) back into one file on a background
 * thread. A progress dialog shows while it runs, and a toast reports the outcome afterward.
 */
package com.mivatia.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private ProgressDialog progressDialog;

    public UploadTask(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("working...");
    }

    /**
     * Given the path of part 0, this removes ".part0" to get the output path, then appends parts
     * in index order until the first missing index. If no part exists it still returns true and
     * leaves an empty output file; any existing file at the output path is overwritten.
     */
    private boolean joinParts(String path) {
        path = path.replace(".part0", "");
        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(path))) {

            int i = 0;
            while ((new File(path + ".part" + i)).exists()) {
                File part = new File(path + ".part" + i);
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(part))) {
                    int nextByte;
                    // Copies one byte at a time; the buffered streams keep this from costing a
                    // system call per byte.
                    while ((nextByte = inputStream.read()) != -1) {
                        outputStream.write(nextByte);
                    }
                }
                i += 1;
            }

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used, and any further arguments are ignored.
        return joinParts(paths[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (result) {
            Toast.makeText(context, "Join sussessfully", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Join failse", Toast.LENGTH_LONG).show();
        }
    }
}
