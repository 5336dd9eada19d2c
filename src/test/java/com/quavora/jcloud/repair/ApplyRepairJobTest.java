/*
 * Walks an owner through applying for repair, from the home tab to the posted fix request, under
 * Robolectric. setUp grants camera and storage permissions and registers MediaScanner as the
 * MediaStore content provider. The test plays the camera and album apps itself: it reads the
 * intent each picture activity starts for a result, writes a small JPEG where asked and feeds the
 * result back. The address comes first from the default contact and then from the district
 * pickers. Last come the upload and fix requests and a reload of the diagnose list.
 */
package com.quavora.jcloud.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.MediaScanner;
import com.quavora.jcloud.R;
import com.quavora.jcloud.repair.diagnose.ApplyRepairFormActivity;
import com.quavora.jcloud.repair.diagnose.SelectPictrueActivity;
import com.quavora.jcloud.repair.diagnose.TakePictrueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The application for repair: the owner's form with pictures from the camera and the
 * album and an address from the downloaded districts.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyRepairJobTest {

    /**
     * Driver for the app and its test server, new for each test and stopped in tearDown.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Granted before the test so the app's permission checks for the camera and for writing
        // pictures pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaScanner under the MediaStore authority, so the app's MediaStore calls
        // reach a provider inside the test.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Writes a 40 by 30 RGB_565 bitmap as a JPEG at quality 90 to file, creating missing parent
     * folders first, and returns the same file.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // The stream is closed before returning, so the JPEG is complete on disk when the app
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void ownerAppliesForRepairWithPicturesAndAddress() throws Exception {
        // Empty fix and diagnose lists, plus a default contact whose street 1 Road is what the
        // form's address field fills in.
        RepairSteps.withDistricts(app).signIn(RepairSteps.OWNER)
                .put("api/v2/fix.json", "[]").put("api/v2/diagnose.json", "[]")
                .put("api/v2/contact/default.json", "{\"id\":\"ct1\",\"name\":\"Owner\",\"address\":{\"district\":[\"Shanghai\"],\"street\":\"1 Road\"}}")
                .start();
        Activity main = app.launch();
        RepairSteps.waitForDistricts(app);
        main.findViewById(R.id.tab_diagnose).performClick();
        app.idle();
        // Opening the diagnose tab here fetches its list once; the final check counts on a second
        // fetch of the same list.
        RepairSteps.waitText(app, main, "No diagnoses");
        main.findViewById(R.id.tab_home).performClick();
        app.idle();
        RepairSteps.tap(app, main, "New tasks");
        Activity repair = app.next(main);
        RepairSteps.tap(app, repair, "Unbound device repair");
        final Activity form = app.next(repair);
        assertEquals(ApplyRepairFormActivity.class, form.getClass());
        // The street arrives from the contact/default reply after the form opens, so the test
        // polls until the field holds it.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1 Road".equals(((EditText) form.findViewById(R.id.address)).getText().toString());
            }
        });
        ((EditText) form.findViewById(R.id.title_edit)).setText("Spindle stops");
        ((EditText) form.findViewById(R.id.detail_edit)).setText("Stops at high speed");
        ((EditText) form.findViewById(R.id.machine_brand_edit)).setText("Acme");

        // a picture from the camera: the camera app writes where it is told
        RepairSteps.tap(app, form.findViewById(R.id.one_icon));
        // Item 1 of the picture chooser leads to the camera activity.
        RepairSteps.chooseItem(app, 1);
        Activity camera = app.next(form);
        assertEquals(TakePictrueActivity.class, camera.getClass());
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT holds the file Uri the photo is to be written at, so the JPEG is written
        // there before the result comes back.
        Uri output = (Uri) capture.getExtras().get(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera activity closes after handing its picture to the form, its own result code
        // being RESULT_CANCELED.
        RepairSteps.waitFinished(app, camera, Activity.RESULT_CANCELED);

        // a picture from the album
        RepairSteps.tap(app, form.findViewById(R.id.two_icon));
        // Item 0 of the chooser leads to the album activity.
        RepairSteps.chooseItem(app, 0);
        Activity album = app.next(form);
        assertEquals(SelectPictrueActivity.class, album.getClass());
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = picture(AppDriver.tempFile("chosen.jpg"));
        // Unlike the camera result, which has null data, ACTION_PICK answers with the chosen
        // picture's Uri as the result data.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        RepairSteps.waitFinished(app, album, Activity.RESULT_CANCELED);
        // Pictures now fill the first two slots, so the third slot shows for another picture.
        assertTrue(form.findViewById(R.id.three_icon).isShown());

        // the address, province to district
        RepairSteps.tap(app, form, "Shanghai");
        RepairSteps.chooseItem(app, 0);
        form.findViewById(R.id.city).performClick();
        RepairSteps.chooseItem(app, 0);
        form.findViewById(R.id.area).performClick();
        RepairSteps.chooseItem(app, 0);
        RepairSteps.waitText(app, form, "Beijing", "Beijing City", "Chaoyang");

        RepairSteps.tap(app, form, "Submit");
        // Pictures are uploaded before the fix request, and the fix request's pic list then holds
        // the uploaded files' full URLs.
        app.waitForRequest("POST /upload/images", "\"pic\":[\"/upload/files/");
        // contact joins province, city, district and street with hyphens, giving Beijing-Beijing
        // City-Chaoyang-1 Road.
        app.waitForRequest("POST /api/v2/fix ", "\"pic\":[\"http://127.0.0.1:8058/upload/files/", "\"title\":\"Spindle stops\"", "\"detail\":\"Stops at high speed\"",
                "\"brand\":\"Acme\"", "\"contact\":\"Beijing-Beijing City-Chaoyang-1 Road\"");
        RepairSteps.waitFinished(app, form, Activity.RESULT_OK);
        // the diagnose tab that stayed behind loads again
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Splitting on the GET gives n+1 parts for n fetches, so more than two parts means
                // the list was fetched at least twice: the earlier visit and the reload after the
                // form's RESULT_OK.
                return app.log().split("GET /api/v2/diagnose ").length > 2;
            }
        });
    }
}
