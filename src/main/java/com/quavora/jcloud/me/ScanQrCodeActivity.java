/*
 * Binds a worker to the current account by a mobile number, either scanned from a QR code or typed
 * in. onCreate asks for camera permission and builds the view and scanner once it is granted. Each
 * scanned code goes through processCode to submitPhone. A failed bind resumes the scanner after a
 * delay, and a successful one closes the screen. A camera error shows a non-cancelable dialog
 * whose only way out is leaving the screen.
 */
package com.quavora.jcloud.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.api.ApiClient;
import com.quavora.jcloud.base.eventcenter.EventCenter;
import com.quavora.jcloud.base.material.LoadingDialog;
import com.quavora.jcloud.base.okhttp.BaseRequest;
import com.quavora.jcloud.base.qrcode.QrScanListener;
import com.quavora.jcloud.base.qrcode.QrScanner;
import com.quavora.jcloud.base.util.Permissions;
import com.quavora.jcloud.base.util.ToastUtil;

public class ScanQrCodeActivity extends BaseActivity {
    private EditText phoneEdit;
    private View addPhoneView;
    /**
     * Created on first use by getPermissionDialog and reused after that, so one instance serves
     * every show.
     */
    AlertDialog permissionDialog;
    /**
     * Stays null until setupView runs, which needs the camera permission.
     */
    QrScanner scanner;
    
    /**
     * flag 0 adds no intent flags and a null bundle adds no extras.
     */
    public static void start(Activity activity, int flag, Bundle bundle) {
        Intent intent = new Intent(activity, ScanQrCodeActivity.class);
        if (flag != 0) {
            intent.addFlags(flag);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
    
    private void handleScanResult(final String code) {
        // On the main thread, processCode runs on an AsyncTask background thread; on any other
        // thread it runs directly on the calling thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            processCode(code);
        } else {
            new AsyncTask<String, Void, Void>() {
                protected Void doInBackground(String... url) {
                    processCode(code);
                    return null;
                }
            }.execute();
        }
    }
    
    private void processCode(String code) {
        // An empty result is not submitted; scanning resumes after the delay in restartScanner.
        if (TextUtils.isEmpty(code)) {
            restartScanner();
        } else {
            submitPhone(code);
        }
    }
    
    private void submitPhone(String mobile) {
        // The loading dialog stays up until the bind request ends, either way.
        LoadingDialog.show(this);
        ApiClient.bindWorker(mobile, new BaseRequest.ResponseCallback() {

            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                LoadingDialog.dismiss();
                ToastUtil.showToast(message);
                // After a failure the scanner resumes so another code can be tried.
                restartScanner();
            }

            public void onSuccess(String response) {
                super.onSuccess(response);
                LoadingDialog.dismiss();
                finish();
            }
        });
    }
    
    private void setupView() {
        // The orientation is locked to portrait before the content view is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.me_scan_qrcode);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                EventCenter.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 300);
            }
        });

        phoneEdit = (EditText) findViewById(R.id.phone);
        addPhoneView = findViewById(R.id.add_phone);
        addPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed number goes through the same submitPhone path as a scanned one.
                submitPhone(phoneEdit.getText().toString());
            }
        });

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.main_container);
        // The container is emptied first, so the scanner's view is the only child.
        viewGroup.removeAllViews();
        scanner = new QrScanner(this);
        scanner.setScanListener(new ScanListener());
        viewGroup.addView(scanner.getView());
        scanner.setTipText(R.string.public_shareplay_scanqrcode_tips);
        // Sound and flash are turned off before the scanner starts.
        scanner.setSoundEnabled(false);
        scanner.setFlashEnabled(false);
        scanner.start();
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the screen right away.
        finish();
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView runs now only if requestPermission returns true; otherwise it waits for the
        // result case tied to request code 100.
        if (Permissions.requestPermission(this, Manifest.permission.CAMERA, 100)) {
            setupView();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty result array counts as a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupView();
                } else {
                    finish();
                }
                break;
        }
    }

    private void restartScanner() {
        // The scanner resumes 1000 ms later, on the UI thread of its view.
        scanner.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.resume();
            }
        }, 1000);
    }
    
    /**
     * Forwards scanner callbacks: camera errors go to the permission dialog and decoded text goes
     * to handleScanResult.
     */
    private class ScanListener implements QrScanListener {
        @Override
        public void onCameraError() {
            showCameraDialog();
        }
        
        @Override
        public void onCodeScanned(String qrCode) {
            handleScanResult(qrCode);
        }
    }
    
    private void showCameraDialog() {
        // Shows the dialog after 500 ms; the isShowing check stops a second show while one is
        // already up.
        EventCenter.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!getPermissionDialog().isShowing()) {
                    getPermissionDialog().show();
                }
            }
        }, 500);
    }
    
    private Dialog getPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.public_no_camera_permission_message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the dialog shows it again while the activity lives, so the only
                    // ways off it are OK and back, and both finish the activity.
                    if (!permissionDialog.isShowing() && !isDestroyedOrFinishing()) {
                        showCameraDialog();
                    }
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the whole activity, not only the dialog, and returning true
                    // consumes the key.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        finish();
                        return true;
                    }

                    return false;
                }
            }).setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create();
        }

        return permissionDialog;
    }

}
