package com.quavora.jcloud.repair.diagnose;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavora.jcloud.BaseActivity;
import com.quavora.jcloud.R;

/**
 * The diagnose screen opened from home and from the owner's "alarm repair" button: the list of
 * diagnoses of DiagnoseFragment under a back bar.
 */
public class DiagnoseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_diagnose_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After a restore the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            // Adding the fragment on a restore as well would put a second DiagnoseFragment over
            // the restored one.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            attachFragment(transaction, DiagnoseFragment.class);
            transaction.commit();
        }
    }
}
