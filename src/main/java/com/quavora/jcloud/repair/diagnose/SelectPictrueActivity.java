/*
 * Lets the user pick an image from the gallery, compresses it into a timestamped file under the
 * public Pictures/cnc folder, and hands that file to the caller's callback before closing. start
 * stores the callback statically and launches the activity, and onCreate opens the picker at once.
 * The picked uri becomes a path through the media store for content uris, or directly for file
 * uris. Compression then runs in an AsyncTask behind a loading dialog.
 */
package com.quavora.jcloud.repair.diagnose;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.base.material.LoadingDialog;
import com.quavora.jcloud.base.util.ImageCompressor;

import java.io.File;
import java.io.IOException;

public class SelectPictrueActivity extends BaseActivity {

    public interface SelectPictrueCallback {
        void onPhotoSelected(File photo);
    }

    /**
     * Both fields are static, so they outlive the activity instance and are shared by every
     * launch. start must set callback before a result arrives.
     */
    private static SelectPictrueCallback callback;
    private static File photoFile;

    public static void start(Context context, SelectPictrueCallback callback) {
        SelectPictrueActivity.callback = callback;
        context.startActivity(new Intent(context, SelectPictrueActivity.class));
    }

    /**
     * Resolves a content uri to a file path through the media store.
     */
    private void handlePickedUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Finishes without calling back when no path was found or the file no longer exists.
        if (picturePath != null && new File(picturePath).exists()) {
            compressPhoto(picturePath);
        } else {
            finish();
        }
    }

    private void compressPhoto(final String picturePath) {
        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                LoadingDialog.show(SelectPictrueActivity.this);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ImageCompressor compressor = new ImageCompressor();
                    compressor.compressAndSave(compressor.loadBitmap(picturePath), photoFile.getAbsolutePath(),
                            720f, 1280f, 100);
                } catch (IOException e) {
                    // When compression fails, the callback receives the original picked file
                    // instead of the target file.
                    photoFile = new File(picturePath);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LoadingDialog.dismiss();
                callback.onPhotoSelected(photoFile);
                finish();
            }
        }).execute();
    }

    public static File getPhotoDir() {
        File photoDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cnc");
        // Deletes a plain file occupying the folder name, then creates the folder if it is
        // missing.
        if (photoDir.exists() && photoDir.isFile()) {
            photoDir.delete();
        }
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        return photoDir;
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 3001);
        // Names the target after the current time in milliseconds, such as 1234567.jpg. It is set
        // here, before onActivityResult can run and read it.
        photoFile = new File(getPhotoDir(), System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code closes the activity. A uri whose scheme is
        // neither content nor file is left unhandled.
        if (resultCode == RESULT_OK && requestCode == 3001) {
            Uri uri = data.getData();
            if ("content".equals(uri.getScheme())) {
                handlePickedUri(uri);
            } else if ("file".equals(uri.getScheme())) {
                compressPhoto(uri.getPath());
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickFromGallery();
    }

}
