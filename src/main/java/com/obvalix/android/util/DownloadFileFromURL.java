/*
 * Background task that downloads the file at the first URL argument into the app's external
 * Pictures directory and then asks another app to open it. The constructor prepares a horizontal
 * 0–100 progress dialog, which is shown before the work starts, updated from published percentages
 * and dismissed at the end. doInBackground returns the saved File, or null after any error, and
 * onPostExecute picks an action from that value.
 */
package com.obvalix.android.util;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, File> {

    ProgressDialog pDialog;
    Context mContext;

    public DownloadFileFromURL(Context context) {
        mContext = context;
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Downloading file. It may take some time. Please wait...Black screen will appear for a while after downloading map.");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog.show();
    }

    @Override
    protected File doInBackground(String... f_url) {

        int count;
        Log.d("DownloadFile", "file url : " + f_url[0]);

        File file = null;
        try {
            // The local name is derived from the URL alone, so two URLs that yield the same name
            // share one file.
            String filename = URLUtil.guessFileName(f_url[0], null, null);
            Log.d("DownloadFile", "ilename : " + filename);
            file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + filename);
            // An existing file is returned without any network access and is opened again as is.
            if (!file.exists()) {
                // Only spaces are percent-encoded, and other characters are passed to URL
                // unchanged.
                String finalUrl = f_url[0].replaceAll(" ", "%20");
                URL url = new URL(finalUrl);
                Log.d("DownloadFile", "finalUrl : " + finalUrl + ", url : " + url);
                URLConnection conection = url.openConnection();
                conection.setReadTimeout(5000);
                conection.setConnectTimeout(5000);
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                Log.d("DownloadFile", "file length : " + lenghtOfFile);
                try (InputStream input = conection.getInputStream();
                     OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent comes from bytes so far over the reported length: after 512 of
                        // 2048 bytes it is 512*100/2048 = 25, sent as a String for
                        // onProgressUpdate.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A download cut short leaves no part for the next request to take as the whole file.
            if (file != null) file.delete();
            file = null;
        }
        return file;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Turns the published text back into an int for the dialog, whose max was set to 100.
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(File file) {
        pDialog.dismiss();
        if (file != null) {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            // The authority string must match a FileProvider declared for this app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mContext, "com.mcpeaddons.android.fileprovider", file);
            Log.d("DownloadFile", "uri : " + uri + ", file Uri : " + Uri.fromFile(file));
            // Lets the receiving app read the content URI, which it could not open without the
            // grant.
            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newIntent.setDataAndType(uri, "application/octet-stream");
            try {
                // A null result means no installed activity takes this intent, so a toast is shown
                // instead of calling startActivity, which would throw.
                final ComponentName componentName = newIntent.resolveActivity(mContext.getPackageManager());
                if (componentName != null) {
                    mContext.startActivity(newIntent);
                } else {
                    Toast.makeText(mContext, "No handler for this type of file.",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "No handler for this type of file.",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "Download failed.", Toast.LENGTH_LONG).show();
        }
    }

}
