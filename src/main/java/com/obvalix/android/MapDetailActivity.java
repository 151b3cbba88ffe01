/*
 * Shows the detail screen for one item, built from the extras that ItemDataAdapter passes. It
 * loads the item's image and text, and offers one or two install buttons and a favorite toggle. An
 * install button sends a user with no purchase to ShopActivity unless TYPE is NEW; otherwise it
 * hands the file URL to DownloadFileFromURL. Favorites are rows in the "Favorite" table keyed by
 * item_id: isFavorite reads them in onCreate, and each tap on the heart adds or deletes a row.
 * downloadFile is a separate path: it fetches a file through Retrofit, writes it to app storage
 * off the main thread, then offers it to a viewer.
 */
package com.obvalix.android;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obvalix.android.util.ApiClient;
import com.obvalix.android.util.DownloadFileFromURL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MapDetailActivity";

    TextView textName;
    TextView textDesc;
    ImageView imageMap;
    ImageView imgFavourite;

    LinearLayout detailLayout;
    String name;
    String description;
    String mTableName;
    String image1;
    String image2;
    String file1;
    String file2;
    String id;
    String type;
    Button btnInstall;
    Button btnInstall2;

    boolean isFavourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_detail);
        // If no extras arrive, every field stays null. ItemDataAdapter never sends TABLE_NAME, so
        // mTableName is null when the screen is opened from that list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("NAME");
            description = extras.getString("DESCRIPTION");
            image1 = extras.getString("IMAGE1");
            image2 = extras.getString("IMAGE2");
            file1 = extras.getString("FILE1");
            file2 = extras.getString("FILE2");
            mTableName = extras.getString("TABLE_NAME");
            id = extras.getString("SERIAL");
            type = extras.getString("TYPE");
            Log.d(TAG, "type : " + type);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail");

        textName = findViewById(R.id.text_title);
        textName.setTypeface(MainActivity.getTypeface(this, MainActivity.FONT_AVENIR_BOOK));
        textName.setText(name);

        textDesc = findViewById(R.id.text_desc);
        textDesc.setTypeface(MainActivity.getTypeface(this, MainActivity.FONT_AVENIR_BOOK));
        textDesc.setText(description);

        imageMap = findViewById(R.id.map_image);
        Glide.with(this).load(image1).into(imageMap);

        btnInstall = findViewById(R.id.btn_install);
        btnInstall.setOnClickListener(this);

        // Only an "ADDON" type relabels the buttons. With a file2, the first button gets file1 as
        // the resource pack and a second button gets file2; without one, the single button
        // downloads file1 under the Behaviour Pack label. ItemDataAdapter only sends NEW or MAP,
        // so items opened from it keep the default layout.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("ADDON")) {
                if (!TextUtils.isEmpty(file2)) {
                    btnInstall2 = findViewById(R.id.btn_install2);
                    btnInstall2.setOnClickListener(this);
                    btnInstall2.setVisibility(View.VISIBLE);
                    btnInstall.setText("Resource Pack");
                    btnInstall2.setText("Behaviour Pack");
                } else {
                    btnInstall.setText("Behaviour Pack");
                }
            }
        }

        imgFavourite = findViewById(R.id.favourite_image);
        // This needs id, which is set from the "SERIAL" extra above, because the query is keyed on
        // item_id.
        isFavourite = isFavorite();
        imgFavourite.setImageResource(isFavourite ? R.drawable.favorite : R.drawable.unfavorite);
        imgFavourite.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_install:
                // A purchase, or a TYPE of "NEW" in any case, lets the download go ahead.
                // Otherwise the break inside the block ends the case after opening the shop, so no
                // download starts.
                if(!MainActivity.isPurchased) {
                    if(!type.equalsIgnoreCase("NEW")){
                        Intent intent = new Intent(this, ShopActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
                new DownloadFileFromURL(this).execute(file1);
                break;
            case R.id.btn_install2:
                if(!MainActivity.isPurchased) {
                    if(!type.equalsIgnoreCase("NEW")){
                        Intent intent = new Intent(this, ShopActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
                new DownloadFileFromURL(this).execute(file2);
                break;
            case R.id.favourite_image:
                // The icon changes before the database does. isFavourite is flipped last, so the
                // next tap takes the opposite branch.
                if (isFavourite) {
                    imgFavourite.setImageResource(R.drawable.unfavorite);
                    removeFromFavorite();
                } else {
                    imgFavourite.setImageResource(R.drawable.favorite);
                    addToFavorite();
                }
                isFavourite = !isFavourite;
                break;
        }
    }

    public void downloadFile(String url) {
        Log.d(TAG, "downloadFile : " + url);
        // The name comes from the URL alone, because both the content disposition and the MIME
        // type are null; a URL ending in /pack.mcaddon gives "pack.mcaddon".
        final String filename = URLUtil.guessFileName(url, null, null);
        Log.d(TAG, "filename : " + filename);
        Call<ResponseBody> call = ApiClient.getApiService().downloadFile(url);

        // The call runs asynchronously. Writing the body is moved to an AsyncTask so that disk I/O
        // stays off the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    Log.d(TAG, "server contacted and has file");

                    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                        File file;

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            Log.d(TAG, "filename: " + filename);
                            // The file goes under the app-specific external Pictures directory, so
                            // no storage permission is needed to write it.
                            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + filename);
                            Log.d(TAG, "file : " + file.getAbsolutePath() + ", exists : " + file.exists());
                            boolean writtenToDisk = true;
                            // an already downloaded file is reused as it is
                            if (!file.exists()) {
                                writtenToDisk = writeResponseBodyToDisk(response.body(), file);
                                Log.d(TAG, "file download was a success? " + writtenToDisk);
                                // a download cut short leaves no part to be reused as the whole file
                                if (!writtenToDisk) file.delete();
                            } else {
                                // The body is closed unread so that its connection is released
                                // when the cached file is used instead.
                                response.body().close();
                            }
                            return writtenToDisk;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            // This is also true when the file already existed, so a cached file is
                            // offered to a viewer again without being downloaded.
                            if (result) {
                                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                String ext = fileExt(file.getPath());
                                MimeTypeMap.getFileExtensionFromUrl(file.getPath());
                                // The authority must match a FileProvider declared in the app
                                // manifest. The content URI, together with the read-grant flag
                                // below, lets the receiving app open the file.
                                Uri uri = FileProvider.getUriForFile(MapDetailActivity.this, "com.mcpeaddons.android.fileprovider", file);
                                Log.d(TAG, "uri : " + uri + ", file Uri : " + Uri.fromFile(file));
                                String mimeType = myMime.getMimeTypeFromExtension(ext);
                                Log.d(TAG, "mimeTyp : " + mimeType);
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Every file is sent as application/octet-stream, so the handler
                                // is chosen by that type and the URI, not by the MIME type looked
                                // up above.
                                newIntent.setDataAndType(uri, "application/octet-stream");
                                try {
                                    // Checking for a handler first shows a toast instead of
                                    // letting startActivity throw ActivityNotFoundException.
                                    ComponentName comp = newIntent.resolveActivity(getPackageManager());
                                    if (comp != null) {
                                        startActivity(newIntent);
                                    } else {
                                        Toast.makeText(MapDetailActivity.this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(MapDetailActivity.this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };
                    task.execute();
                } else {
                    Log.d(TAG, "server contact failed");
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error : " + t);
            }
        });

    }

    /**
     * Takes the text after the last dot, cut at a query, a percent sign or a slash, then
     * lowercased. For example, "/a/Pack.MCADDON?x=1" gives "mcaddon", and "/a.b/file" gives "b". A
     * path with no dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    /**
     * Copies the body in 4096-byte chunks and returns true once every chunk is written. It returns
     * false if reading or writing throws. The outer try also catches failures from closing the
     * streams and returns false for those.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {
            Log.d(TAG, "getFilePath : " + getFilePath());
            Log.d(TAG, "Download File: " + file.getAbsolutePath());
            InputStream inputStream = null;
            OutputStream outputStream = null;
            byte[] fileReader;
            try {
                fileReader = new byte[4096];

                // contentLength is -1 when the server gives no length; it is used only in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("MapDetailActivity", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an MPCE/file folder under the external storage root, creates it if it is missing, and
     * returns the path with a trailing separator.
     */
    public static String getFilePath() {
        String filepath = Environment.getExternalStorageDirectory() + "/MPCE/file";
        File tmp = new File(filepath);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        return tmp.getAbsolutePath() + File.separator;
    }

    /**
     * Returns true when at least one Favorite row has this item_id. The cursor is closed whether
     * or not a row was found.
     */
    public boolean isFavorite() {
        String[] projection = {"item_id"};
        String whr = "item_id=?";
        String[] whrArgs = {id};
        Cursor c = DataBaseHelper.getObject().query("Favorite", projection, whr, whrArgs, null, null, null, null);

        Log.d(TAG, "c : " + c);

        boolean isFav = false;
        if (c != null && c.moveToFirst()) {
            Log.d(TAG, "id : " + id + ", DB id : " + c.getString(c.getColumnIndex("item_id")));
            isFav = c.getCount() > 0;
        }
        if (c != null) {
            c.close();
        }
        return isFav;
    }

    /**
     * Stores every field of the item, so that a favorite row holds the same data the detail screen
     * was opened with.
     */
    public void addToFavorite() {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("description", description);
        cv.put("image1", image1);
        cv.put("image2", image2);
        cv.put("file1", file1);
        cv.put("file2", file2);
        cv.put("item_id", id);
        DataBaseHelper.getObject().insert("Favorite", cv);
    }

    public void removeFromFavorite() {
        String whr = "item_id=?";
        String[] whrArgs = {id};
        // Deletes every row with this item_id, through the raw database handle rather than a
        // helper method.
        DataBaseHelper.getObject().getDB().delete("Favorite", whr, whrArgs);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
