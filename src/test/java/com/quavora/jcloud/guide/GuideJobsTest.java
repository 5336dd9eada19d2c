/*
 * Checks when the app's guides appear and how they close. A key with one image shows it in a
 * GuideDialog, which closes on a tap on the image but not on back. A key with several images
 * starts GuideActivity, which steps through them one tap at a time and finishes after the last.
 * drawn finds a dialog's image by drawing the view and reading Robolectric's canvas description,
 * which names the drawable. GuideHelper.guides is static and outlives a test, so setUp saves the
 * Me key's list and tearDown puts it back.
 */
package com.quavora.jcloud.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.quavora.jcloud.AppConst;
import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.MainActivity;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.GuideDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The guides: a key's single image in GuideDialog, several images one by one in GuideActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    /**
     * A processor has the personnel entry on Me that the Me guide depends on, and the repair task
     * guide is shown to processors.
     */
    private static final String PROCESSOR = "{\"user\":{\"name\":\"Maker\",\"roles\":[\"ROLE_PROCESSOR\"]}}";

    private AppDriver app;
    private List<Integer> meImages;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Saved because a test replaces this key's images in the shared static map.
        meImages = GuideHelper.guides.get(AppConst.guideMeKey);
    }

    @After
    public void tearDown() {
        // Done in @After so the list is restored even when a test fails.
        GuideHelper.guides.put(AppConst.guideMeKey, meImages);
        app.stop();
    }

    private Activity openMe(String user) throws Exception {
        app.signIn(user).start();
        Activity main = app.launch();
        main.findViewById(R.id.tab_me).performClick();
        app.idle();
        return main;
    }

    @Test
    public void theHomeGuideShowsOnTheFirstStartOnly() throws Exception {
        app.signIn(PROCESSOR).start();
        assertEquals(MainActivity.class, app.launch().getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuideDialog && dialog.isShowing());
        assertTrue(drawn(dialog.findViewById(R.id.image)).contains("guide_home"));
        dialog.findViewById(R.id.image).performClick();
        assertFalse(dialog.isShowing());

        // the next start shows no guide
        app.launch();
        // No dialog was made since then, so the latest one is still the first guide.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMeGuideShowsItsImageOnceAndATapClosesIt() throws Exception {
        Activity main = openMe(PROCESSOR);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuideDialog && dialog.isShowing());
        View image = dialog.findViewById(R.id.image);
        assertTrue(drawn(image).contains("me_personal_manager_guide"));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        image.performClick();
        assertFalse(dialog.isShowing());

        // shown once only: coming back to Me shows no guide
        main.findViewById(R.id.tab_home).performClick();
        app.idle();
        main.findViewById(R.id.tab_me).performClick();
        app.idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noMeGuideWithoutThePersonnelEntry() throws Exception {
        openMe("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}");
        // the last guide is still the home guide of the start
        assertTrue(drawn(ShadowDialog.getLatestDialog().findViewById(R.id.image)).contains("guide_home"));
    }

    @Test
    public void aGuideOfSeveralImagesShowsThemOneByOne() throws Exception {
        // Two images under the Me key make its guide an activity instead of a dialog.
        GuideHelper.guides.put(AppConst.guideMeKey, Arrays.asList(R.drawable.me_personal_manager_guide, R.drawable.guide_home));
        Activity main = openMe(PROCESSOR);
        Activity guide = app.next(main);
        assertEquals(GuideActivity.class, guide.getClass());
        ImageView image = (ImageView) guide.findViewById(R.id.guide_img);
        // getCreatedFromResId gives the resource the drawable was made from.
        assertEquals(R.drawable.me_personal_manager_guide, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertEquals(R.drawable.guide_home, shadowOf(image.getDrawable()).getCreatedFromResId());
        // tapping on past the last image closes the guide
        for (int i = 0; i < 2 && !guide.isFinishing(); i++) {
            image.performClick();
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theRepairTaskGuideIsOnlyForProcessors() throws Exception {
        app.signIn(PROCESSOR).start();
        Activity main = app.launch();
        main.findViewById(R.id.button32).performClick();
        app.next(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(drawn(dialog.findViewById(R.id.image)).contains("repair_user_task_guide"));
    }

    @Test
    public void noRepairTaskGuideForARepairer() throws Exception {
        app.signIn("{\"user\":{\"name\":\"Fixer\",\"roles\":[\"ROLE_FIX\"]}}").start();
        Activity main = app.launch();
        main.findViewById(R.id.button32).performClick();
        app.next(main);
        // Waiting for the repairer's list request, with s equal to 0, gives a guide the time to
        // appear before the check.
        app.waitForRequest("GET /api/v2/fix", "\"s\":\"0\"");
        assertTrue(drawn(ShadowDialog.getLatestDialog().findViewById(R.id.image)).contains("guide_home"));
    }

    /** What a view draws, as Robolectric describes it. */
    private static String drawn(View view) {
        // An unmeasured view has zero width or height, which Bitmap.createBitmap rejects, so the
        // bitmap is at least 1 by 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }
}
