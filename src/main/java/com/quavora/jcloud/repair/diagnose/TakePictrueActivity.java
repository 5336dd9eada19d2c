/*
 * Takes a photo with the system camera, compresses it in place and hands the file to the caller's
 * callback before closing. start stores the callback statically and launches the activity.
 * onCreate asks for the camera permission and opens the camera either at once or after the grant
 * arrives in onRequestPermissionsResult. The camera writes straight into a timestamped file under
 * the public Pictures/cnc folder. That file is then added to the media library and recompressed in
 * an AsyncTask behind a loading dialog.
 */
package com.quavora.jcloud.repair.diagnose;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.material.LoadingDialog;
import com.quavora.jcloud.base.util.ImageCompressor;
import com.quavora.jcloud.base.util.Permissions;
import com.quavora.jcloud.base.util.ToastUtil;

import java.io.File;
import java.io.IOException;

public class TakePictrueActivity extends BaseActivity {

    public interface TakePictrueCallback {
        void onPhotoTaken(File photo);
    }

    /**
     * Both fields are static, so they are shared by every launch. photoFile must still point at
     * the capture target when the camera returns.
     */
    private static TakePictrueCallback callback;
    private static File photoFile;

    public static void start(Context context, TakePictrueCallback callback) {
        TakePictrueActivity.callback = callback;
        context.startActivity(new Intent(context, TakePictrueActivity.class));
    }

    private void scanMedia(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    public static File getPhotoDir() {
        File photoDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cnc");
        // Same folder handling as SelectPictrueActivity: a plain file named cnc is deleted before
        // the folder is created.
        if (photoDir.exists() && photoDir.isFile()) {
            photoDir.delete();
        }
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        return photoDir;
    }

    private void capturePhoto() {
        LoadingDialog.show(this);
        photoFile = new File(getPhotoDir(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this file uri, so the returned intent's data is never read; success
        // is judged by whether the file exists.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 3001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 3001) {
            if (photoFile != null && photoFile.exists()) {
                // Makes the new photo visible in the media library
                scanMedia(photoFile);
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        LoadingDialog.show(TakePictrueActivity.this);
                    }

                    @Override
                    protected String doInBackground(Void... unused) {
                        try {
                            ImageCompressor compressor = new ImageCompressor();
                            // Input and output paths are the same, so the compressed image
                            // overwrites the captured one. On IOException the error is logged and
                            // a toast is shown, and the uncompressed file is still delivered.
                            compressor.compressAndSave(compressor.loadBitmap(photoFile.getAbsolutePath()), photoFile.getAbsolutePath(),
                                    720f, 1280f, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("图片压缩发生错误");
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String photoPath) {
                        LoadingDialog.dismiss();
                        callback.onPhotoTaken(photoFile);
                        finish();
                    }
                }.execute();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures at once when requestPermission returns true; otherwise capture is left to
        // onRequestPermissionsResult with code 2001.
        if (Permissions.requestPermission(this, Manifest.permission.CAMERA,
                2001)) {
            capturePhoto();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the activity leaves the foreground, such as while the
        // camera is open, and onResume shows it again.
        LoadingDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2001:
                // Only the first result is checked, matching the single CAMERA permission
                // requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                } else {
                    ToastUtil.showToast(R.string.public_camara_not_granted_tips);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadingDialog.show(this);
    }
}
