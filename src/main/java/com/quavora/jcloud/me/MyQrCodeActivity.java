/*
 * Shows the user's QR code above their name. start passes the code and name as extras, and
 * onCreate reads them back and draws the code into a square bitmap.
 */
package com.quavora.jcloud.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.qrcode.QrCodeEncoder;
import com.quavora.jcloud.base.util.DisplayUtil;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrCodeView;
    private TextView userNameView;
    
    public static void start(Activity activity, String url, String name) {
        Intent intent = new Intent(activity, MyQrCodeActivity.class);
        intent.putExtra("qcode", url);
        intent.putExtra("username", name);
        activity.startActivity(intent);
    }
    
    private void showQrCode(String qrCode) {
        // The side is 270 density-independent pixels turned into pixels; at density 2.0 the bitmap
        // is 540 by 540.
        int width = (int) (270 * DisplayUtil.getDensity(this));
        // Draws black modules on a white background, in a square of the computed side.
        Bitmap bitmap = new QrCodeEncoder().encode(qrCode, width, width, Color.BLACK, Color.WHITE);
        qrCodeView.setImageBitmap(bitmap);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_qrcode_activity);
        findViewById(R.id.back).setOnClickListener(this);
        userNameView = (TextView) findViewById(R.id.user_name);
        qrCodeView = (ImageView) findViewById(R.id.qrcode);
        // These extra keys must match the ones start writes.
        String userName = getIntent().getStringExtra("username");
        userNameView.setText(userName);
        String qrCode = getIntent().getStringExtra("qcode");
        showQrCode(qrCode);
    }
}
