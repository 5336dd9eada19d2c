/*
 * Steps that the Me and registration tests share, all working on the caller's AppDriver, which
 * these steps neither start nor stop. openMe launches and shows the Me tab. withDistricts
 * registers a version document and a district file, then returns the driver so the caller can
 * chain more answers and start it. waitForDistricts waits until the app has loaded that
 * dictionary, which the address pickers read. The static helpers find views by id.
 */
package com.quavora.jcloud.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.BaseApplication;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Steps that the Me and registration tests share.
 */
public class MeSteps {

    private final AppDriver app;

    public MeSteps(AppDriver app) {
        this.app = app;
    }

    /** The launcher's MainActivity with its Me tab shown. */
    public Activity openMe() {
        Activity main = app.launch();
        main.findViewById(R.id.tab_me).performClick();
        app.idle();
        return main;
    }

    /** The district dictionary that the version check at start downloads, for the address pickers. */
    public AppDriver withDistricts() throws Exception {
        // The district file maps a parent code to its children. The keys chain 100000 to 410000 to
        // 410100 to 410105, which gives exactly one entry at each of the three picker levels.
        return app.put("api/v2/app/andriod.json", "{\"ver\":\"3.0\","
                + "\"district\":{\"ver\":1,\"url\":\"http://127.0.0.1:8058/files/district.txt\"}}")
                .put("files/district.txt", "{\"100000\":{\"410000\":\"Henan\"},"
                        + "\"410000\":{\"410100\":\"Zhengzhou\"},\"410100\":{\"410105\":\"Jinshui\"}}");
    }

    /** Waits for the district dictionary, which an address picker reads when its screen opens. */
    public void waitForDistricts() {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getInstance().getDistricts() != null;
            }
        });
    }

    /** Picks the first entry of the address picker's three dialogs. */
    public void pickAddress(Activity activity) {
        // Province, city and area are clicked in that order, and each click opens a dialog whose
        // first item is picked. idle after each choice lets the next level's list be filled before
        // its layout is clicked.
        for (int id : new int[]{R.id.province_layout, R.id.city_layout, R.id.area_layout}) {
            activity.findViewById(id).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            app.idle();
        }
    }

    /**
     * Waits until the activity is finishing, for steps whose last action closes the screen.
     */
    public void finished(final Activity activity) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Waits until the text that AppDriver.screenText gathers from the activity's views contains
     * text.
     */
    public void waitForText(final Activity activity, final String text) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
     * must be on screen or reading itemView throws NullPointerException.
     */
    public static View row(Activity activity, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The id must name a TextView or a subclass such as EditText, or the cast fails.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
