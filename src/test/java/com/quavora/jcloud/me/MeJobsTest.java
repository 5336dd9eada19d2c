/*
 * Drives the Me tab's screens end to end under Robolectric. Each test writes the JSON that the
 * local ApiServer will answer into AppDriver's data folder, signs a user in and starts the server,
 * then opens screens by tapping views and following each started intent with app.next. Results are
 * checked two ways: by the texts and toasts that screens show, and by the request lines that the
 * server prints, which AppDriver collects from System.out so that waitForRequest can poll them.
 * The order is fixed: data first, start() next, then screens, with stop() in tearDown.
 */
package com.quavora.jcloud.me;

import static com.quavora.jcloud.me.MeSteps.row;
import static com.quavora.jcloud.me.MeSteps.text;
import static com.quavora.jcloud.me.MeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.MediaScanner;
import com.quavora.jcloud.R;
import com.quavora.jcloud.base.qrcode.QrCodeEncoder;
import com.quavora.jcloud.base.qrcode.QrScanner;
import com.quavora.jcloud.login.LoginActivity;
import com.quavora.jcloud.repair.ImageContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * The Me tab's own screens: name, contacts, company, wallet, personnel and QR codes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * A fresh driver per test, so each test gets its own temporary data folder and its own server
     * log.
     */
    private AppDriver app;
    private MeSteps steps;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // MeSteps is built over the same driver, so its steps and this test's calls share one
        // server and one log.
        steps = new MeSteps(app);
    }

    @After
    public void tearDown() {
        // Waits up to five seconds for OkHttp calls still running, then stops the server and
        // restores System.out, so late answers cannot land on the next test's main looper.
        app.stop();
    }

    @Test
    public void contactsListAddEditDelete() throws Exception {
        // The contact's district array is shown on the list joined with hyphens, which is the text
        // the list is awaited on below.
        steps.withDistricts().signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_PROCESSOR\"]}}")
                .put("api/v2/contact.json", "[{\"id\":\"c1\",\"name\":\"Zhang San\",\"mobile\":\"13800000001\","
                        + "\"address\":{\"district\":[\"Henan\",\"Zhengzhou\",\"Jinshui\"],\"street\":\"1 Road\"}}]").start();
        Activity main = steps.openMe();
        steps.waitForDistricts();
        main.findViewById(R.id.contact_layout).performClick();
        Activity list = app.next(main);
        steps.waitForText(list, "Henan-Zhengzhou-Jinshui");
        assertTrue(AppDriver.screenText(list).contains("Zhang San"));

        // add: the footer opens an empty form
        row(list, 1).findViewById(R.id.add_contact_layout).performClick();
        // The footer holding the add button is row 1 here because the one contact fills row 0;
        // with an empty list, as in formsWithAnEmptyFieldSendNothing, it is row 0.
        Activity add = app.next(list);
        // A new contact has nothing to delete, so the form hides its delete button; the edit form
        // below keeps it.
        assertEquals(View.GONE, add.findViewById(R.id.delete).getVisibility());
        type(add, R.id.contact_person, "Li Si");
        type(add, R.id.contact_phone, "13800000002");
        steps.pickAddress(add);
        type(add, R.id.address, "2 Street");
        add.findViewById(R.id.save).performClick();
        // The trailing space in "POST /api/v2/contact " keeps this from matching requests to
        // "/api/v2/contact/c1"; every part must appear on the same logged line.
        app.waitForRequest("POST /api/v2/contact ", "\"name\":\"Li Si\"", "\"mobile\":\"13800000002\"",
                "\"district\":[\"Henan\",\"Zhengzhou\",\"Jinshui\"]", "\"street\":\"2 Street\"");
        steps.finished(add);

        // edit: the row's edit button opens the form filled with the contact
        row(list, 0).findViewById(R.id.edit).performClick();
        Activity edit = app.next(list);
        assertEquals("Zhang San", text(edit, R.id.contact_person));
        // The area field shows only the last entry of the district array, not the joined path.
        assertEquals("Jinshui", text(edit, R.id.area));
        assertEquals("1 Road", text(edit, R.id.address));
        type(edit, R.id.contact_phone, "13800000009");
        edit.findViewById(R.id.save).performClick();
        app.waitForRequest("PUT /api/v2/contact/c1", "\"mobile\":\"13800000009\"", "\"name\":\"Zhang San\"");
        steps.finished(edit);

        // delete after confirming
        row(list, 0).findViewById(R.id.edit).performClick();
        Activity delete = app.next(list);
        delete.findViewById(R.id.delete).performClick();
        // Deleting waits on a confirm dialog; only its positive button sends the DELETE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForRequest("DELETE /api/v2/contact/c1");
        steps.finished(delete);
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    private void returnResult(Activity from, Activity to) {
        // Robolectric builds the two activities separately, so the result is handed over by hand:
        // the finished screen's result code and intent go to the starter's onActivityResult, then
        // idle runs whatever that posts.
        steps.finished(from);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.idle();
    }

    /** A picture file made by the test, as the camera or the gallery would give it. */
    private static File picture(File file) throws Exception {
        // The parent folder is created because the camera's requested path may point into a folder
        // that does not exist yet.
        file.getParentFile().mkdirs();
        // A small 40 by 30 bitmap compressed to JPEG at quality 90 is enough to be a readable
        // picture file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the image container's add tile and chooses item (0 album, 1 camera); returns the picture screen. */
    private Activity addPhoto(Activity edit, int item) {
        // The slots are checked in order and the first one tagged "add_photo" is tapped; which
        // slot that is depends on how many pictures the container already holds.
        for (int id : new int[]{R.id.one_icon, R.id.two_icon, R.id.three_icon, R.id.four_icon}) {
            View icon = edit.findViewById(id);
            if ("add_photo".equals(icon.getTag(R.id.image_container_tag))) {
                icon.performClick();
                break;
            }
        }
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's list item is clicked with the same number as position and id: 0 takes the
        // album route, 1 the camera route.
        dialog.getListView().performItemClick(null, item, item);
        app.idle();
        // The chosen item starts a picture screen from the edit form, which app.next opens.
        return app.next(edit);
    }

    @Test
    public void companyInfoEditWithPicturesAndPickedContact() throws Exception {
        // Registers MediaScanner for the MediaStore authority, so the screens' media calls have a
        // provider to reach.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Granted up front so the picture screens go straight to the camera or gallery intent
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The company starts with one picture path; after a camera photo and a gallery photo the
        // container must hold three.
        app.signIn("{\"user\":{\"name\":\"Fixer\",\"company\":\"co1\",\"roles\":[\"ROLE_FIX\"]}}")
                .put("api/v2/company/co1.json", "{\"id\":\"co1\",\"company\":\"Quick Fix\",\"name\":\"Zhang San\","
                        + "\"mobile\":\"13800000001\",\"detail\":\"Open all week\",\"tag\":[\"Maintenance\"],"
                        + "\"pic\":[\"/upload/files/old.jpg\"]}")
                .put("api/v2/contact.json", "[{\"id\":\"c2\",\"name\":\"Li Si\",\"mobile\":\"13800000002\","
                        + "\"address\":{\"district\":[\"Henan\",\"Zhengzhou\"],\"street\":\"2 Street\"}}]")
                .start();
        Activity main = steps.openMe();
        main.findViewById(R.id.company_info_layout).performClick();
        Activity info = app.next(main);
        steps.waitForText(info, "Open all week");
        info.findViewById(R.id.edit).performClick();
        Activity edit = app.next(info);
        assertEquals("Quick Fix", text(edit, R.id.factory_name_edit));
        assertEquals("Zhang San", text(edit, R.id.contact_name));

        // pick the default contact from the contact list
        edit.findViewById(R.id.change_address).performClick();
        Activity picker = app.next(edit);
        steps.waitForText(picker, "Li Si");
        row(picker, 0).performClick();
        // returnResult carries the picked contact back into the edit form, whose name and address
        // fields then show it.
        returnResult(picker, edit);
        assertEquals("Li Si", text(edit, R.id.contact_name));
        assertEquals("Henan-Zhengzhou", text(edit, R.id.contact_address));

        // a photo from the camera: the camera app writes the file it was asked for
        Activity take = addPhoto(edit, 1);
        Intent capture = shadowOf(take).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT names the file the camera is to write; the test writes a JPEG there itself,
        // so RESULT_OK with no data intent is all the screen gets back.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(take).receiveResult(capture, Activity.RESULT_OK, null);
        steps.finished(take);
        // a photo from the gallery
        Activity select = addPhoto(edit, 0);
        Intent pick = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = picture(AppDriver.tempFile("chosen.jpg"));
        // The gallery answers with the chosen file's Uri as the result data.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        steps.finished(select);
        // One picture loaded with the company plus the two added gives 3.
        assertEquals(3, ((ImageContainer) edit.findViewById(R.id.image_container)).getDatas().size());

        edit.findViewById(R.id.submit).performClick();
        // New pictures are uploaded first; the company PUT then lists the old path first, followed
        // by a comma before the uploaded ones.
        app.waitForRequest("POST /upload/images", "\"pic\":[\"/upload/files/");
        // defaultContact carries the id of the contact picked from the list, c2, not its name.
        app.waitForRequest("PUT /api/v2/company/co1", "\"defaultContact\":\"c2\"", "\"tag\":[\"Maintenance\"]",
                "\"detail\":\"Open all week\"", "\"pic\":[\"/upload/files/old.jpg\",");
        steps.finished(edit);

        // back on the company: its picked contact and its three pictures, as full addresses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        steps.waitForText(info, "Li Si");
        // Stored server-relative paths come back prefixed with the server's base address, so every
        // entry is a full address and the old picture keeps first place.
        List<String> pictures = ((ImageContainer) info.findViewById(R.id.image_container)).getDatas();
        assertEquals(3, pictures.size());
        assertEquals("http://127.0.0.1:8058/upload/files/old.jpg", pictures.get(0));
        for (String picture : pictures) {
            assertTrue(picture, picture.startsWith("http://127.0.0.1:8058/upload/files/"));
        }
    }

    @Test
    public void walletSummaryAndFilteredRecordTabs() throws Exception {
        // The summary's recent records carry 22.5 and 3; the list file holds three records of 10,
        // 20 and 30, each with a different usage written as escapes.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}")
                .put("api/v2/wallet.json", "{\"balance\":\"25.5\",\"recent\":["
                        + "{\"time\":\"2018-03-28 12:09\",\"result\":\"OK\",\"money\":\"22.5\",\"usage\":\"Top up\"},"
                        + "{\"time\":\"2018-03-29 08:00\",\"result\":\"OK\",\"money\":\"3\",\"usage\":\"Deposit\"}]}")
                .put("api/v2/wallet/list.json", "[{\"money\":\"10\",\"usage\":\"\u5145\u503c\"},"
                        + "{\"money\":\"20\",\"usage\":\"\u4fdd\u8bc1\u91d1\"},{\"money\":\"30\",\"usage\":\"\u63d0\u73b0\"}]")
                .start();
        Activity main = steps.openMe();
        main.findViewById(R.id.me_wallet_layout).performClick();
        Activity wallet = app.next(main);
        steps.waitForText(wallet, "Deposit");
        // Amounts are shown with the public_yuan string appended, so the balance appears as "25.5"
        // followed by that suffix.
        final String yuan = wallet.getString(R.string.public_yuan);
        String screen = AppDriver.screenText(wallet);
        assertTrue(screen, screen.contains("25.5" + yuan) && screen.contains("22.5" + yuan) && screen.contains("Top up"));
        // The record-count format is filled with 2, the number of entries in recent.
        assertTrue(screen, screen.contains(wallet.getString(R.string.me_wallet_record_format, 2)));

        wallet.findViewById(R.id.details).performClick();
        Activity detail = app.next(wallet);
        // each tab lists only the records of its own usage
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tab_layout);
        // Four tabs: one for all records and one for each of the three usages in the list data.
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"\u5168\u90e8", "\u5145\u503c", "\u4fdd\u8bc1\u91d1", "\u63d0\u73b0"};
        // Expected sums per tab in List.toString form: the first tab lists all three, every other
        // tab only the record whose usage equals its title.
        final String[] listed = {"[10, 20, 30]", "[10]", "[20]", "[30]"};
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Selecting a tab must move the pager to the same index, checked before that page's
            // content is awaited.
            tabs.getTabAt(i).select();
            app.idle();
            assertEquals(i, pager.getCurrentItem());
            final String sums = listed[i];
            // Pages load their records asynchronously, so the comparison is polled while the main
            // looper runs.
            app.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sums.equals(moneyShown(pager, yuan));
                }
            });
        }
    }

    /** The sums that the pager's current page lists (laid out at its place in the row of pages). */
    private static String moneyShown(ViewPager pager, String yuan) {
        List<String> sums = new ArrayList<>();
        // The pager lays its pages side by side, page i starting at i times its width; the current
        // page is the child whose left edge sits there, e.g. width 480 and current item 2 pick the
        // child at left 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                for (String text : AppDriver.texts(page)) {
                    // Only texts ending in the yuan suffix count as sums; the suffix is stripped
                    // so "10" plus suffix becomes "10".
                    if (text.endsWith(yuan)) {
                        sums.add(text.replace(yuan, ""));
                    }
                }
            }
        }
        // Joined in List.toString form, such as "[10, 20, 30]", to match the expected strings.
        return sums.toString();
    }

    /** The window gives the scanner's preview its surface, as the device does when it shows. */
    private static void surfaceReady(ScanQrCodeActivity scan) {
        // The scanner's view holds the preview SurfaceView as its first child; the tests rely on
        // this surfaceChanged at 480 by 640 to make the scanner open a camera or, with none,
        // report that it cannot.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.scanner.getView()).getChildAt(0);
        ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 640);
    }

    /** The camera that the scanner of the screen opened. */
    private static Camera cameraOf(ScanQrCodeActivity scan) throws Exception {
        // QrScanner keeps its camera in a private field named camera, read by reflection so the
        // test can push frames through the shadow camera.
        Field field = QrScanner.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scan.scanner);
    }

    /** A preview frame (NV21) of the camera's size that shows the code in its middle. */
    private static byte[] frameShowing(Bitmap code, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by a half-size interleaved chroma plane, hence
        // width times height times 3 over 2 bytes; for 640 by 480 that is 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma for the whole buffer; the Y plane is then set to 0xff, so the
        // frame reads as plain white.
        Arrays.fill(frame, (byte) 0x80);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
        // The code is centred: with a 640 by 480 preview and a 300 by 300 code, left is 170 and
        // top is 90.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only the Y plane is written; the code's pixels are black or white, so the green
                // channel alone gives their luminance.
                frame[(top + y) * size.width + left + x] = (byte) Color.green(code.getPixel(x, y));
            }
        }
        return frame;
    }

    @Test
    public void personnelOnMapBindByQrScanOrPhoneAndDelete() throws Exception {
        // One back-facing camera at index 0 gives the scanner a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Worker w1 has coordinates and w2 has none; users.json holds the users the server can
        // bind by code or by phone.
        app.signIn("{\"user\":{\"name\":\"Boss\",\"roles\":[\"ROLE_FIX\"]}}")
                .put("api/v2/worker.json", "[{\"id\":\"w1\",\"name\":\"Wu\",\"nameString\":\"Wu (lead)\",\"mobile\":\"13900000001\","
                        + "\"isAdmin\":true,\"coord\":{\"x\":113.62,\"y\":34.75}},"
                        + "{\"id\":\"w2\",\"name\":\"Ma\",\"nameString\":\"Ma\",\"mobile\":\"13900000002\"}]")
                .put("users.json", "[{\"id\":\"u7\",\"nameString\":\"Qian\",\"qcode\":\"worker-qcode-7\",\"mobile\":\"13900000007\"},"
                        + "{\"id\":\"u3\",\"nameString\":\"Sun\",\"qcode\":\"sun-qcode\",\"mobile\":\"13900000003\"}]").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.personal_manager_layout).performClick();
        Activity persons = app.next(main);
        steps.waitForText(persons, "Wu (lead)");
        assertTrue(AppDriver.screenText(persons).contains("13900000002"));

        // a worker's row centres the map on the worker's marker; one with no place only says so
        AMap map = ((MapView) persons.findViewById(R.id.map)).getMap();
        // No marker is on the map until a row is tapped.
        assertTrue(map.getMapScreenMarkers().isEmpty());
        row(persons, 0).performClick();
        List<Marker> shown = map.getMapScreenMarkers();
        assertEquals(1, shown.size());
        // The marker's title is the worker's name, not the longer nameString shown in the list.
        assertEquals("Wu", shown.get(0).getTitle());
        row(persons, 1).performClick();
        // A worker without coordinates adds no marker and only toasts the no-location text.
        assertEquals(persons.getString(R.string.repair_assign_no_location), ShadowToast.getTextOfLatestToast());

        // bind by the code that the camera sees
        persons.findViewById(R.id.add_person).performClick();
        ScanQrCodeActivity scan = (ScanQrCodeActivity) app.next(persons);
        surfaceReady(scan);
        Camera camera = cameraOf(scan);
        // The surface change opened the back camera and started its preview; only then do preview
        // callbacks reach the scanner.
        assertTrue(shadowOf(camera).isPreviewing());
        Bitmap code = new QrCodeEncoder().encode("worker-qcode-7", 300, 300, Color.BLACK, Color.WHITE);
        // One frame holding the encoded text is enough for the scanner to decode it and post a
        // worker with that qcode.
        shadowOf(camera).invokePreviewCallback(frameShowing(code, camera));
        app.waitForRequest("POST /api/v2/worker ", "\"qcode\":\"worker-qcode-7\"");
        steps.finished(scan);

        // bind by phone number: an unknown one is refused, a user's is bound
        persons.findViewById(R.id.add_person).performClick();
        // The second tap on add opens a screen with a phone field, on which an unknown and a known
        // number are tried.
        Activity byPhone = app.next(persons);
        type(byPhone, R.id.phone, "13900000009");
        byPhone.findViewById(R.id.add_phone).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast text is the message of the server's refusal; the screen must stay open
                // afterwards.
                return ShadowToast.showedToast("no such user: 13900000009");
            }
        });
        assertFalse(byPhone.isFinishing());
        type(byPhone, R.id.phone, "13900000003");
        byPhone.findViewById(R.id.add_phone).performClick();
        // The known number is the mobile of a user in users.json, and it is sent as the qcode
        // field.
        app.waitForRequest("POST /api/v2/worker ", "\"qcode\":\"13900000003\"");
        steps.finished(byPhone);

        // delete after confirming; the list is loaded again, with the bound workers by name
        row(persons, 0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForRequest("DELETE /api/v2/worker/w1");
        // Deleting makes the list load again; waiting for its progress view to hide means that
        // load has answered.
        app.waitForGone(persons.findViewById(R.id.circle_progressBar_layout));
        String screen = AppDriver.screenText(persons);
        // The deleted worker w1 must be gone, while the remaining worker and both users bound
        // above are listed by their nameString.
        assertTrue(screen, screen.contains("Ma") && screen.contains("Qian") && screen.contains("Sun") && !screen.contains("Wu"));
    }

    @Test
    public void myQrCodeFromTheAvatar() throws Exception {
        app.signIn("{\"user\":{\"name\":\"Owner\",\"qcode\":\"http://app.example/u/42\",\"roles\":[\"ROLE_USER\"]}}").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.avatar).performClick();
        Activity mine = app.next(main);
        assertEquals("Owner", text(mine, R.id.user_name));
        // The shown bitmap is read pixel by pixel and decoded with ZXing's QRCodeReader, which
        // must give back the signed-in user's qcode.
        Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels);
        assertEquals("http://app.example/u/42",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void editDisplayNameKeptAfterTheNextLogin() throws Exception {
        // reg.json holds one ROLE_VENDOR registration that the back end keeps; the device manager
        // screen shows it after the second login.
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_USER\"]}}")
                .put("api/v2/reg.json", "[{\"id\":\"r9\",\"role\":\"ROLE_VENDOR\",\"company\":\"Old Trade\"}]").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.me_modify_data_layout).performClick();
        Activity modify = app.next(main);
        EditText name = (EditText) modify.findViewById(R.id.username_edit);
        assertEquals("Owner", name.getText().toString());
        // Surrounding spaces are typed so that the request, which must carry the name without
        // them, shows that the screen trims it.
        name.setText(" Wang Lei ");
        modify.findViewById(R.id.ok).performClick();
        app.waitForRequest("/api/v2/userInfo", "\"name\":\"Wang Lei\"");
        steps.finished(modify);
        // UserManager's stored user takes the new name once the server accepts it.
        assertEquals("Wang Lei", UserManager.getInstance().getUser().info.name);
        // Switching to home and back to Me makes the Me tab show the stored user again.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_me).performClick();
        app.idle();
        assertTrue(AppDriver.screenText(main).contains("Wang Lei"));

        // the next login answers the new name, and the registration that the back end keeps
        main.findViewById(R.id.logout).performClick();
        Activity login = app.next(main);
        // lastCodeSentTime is reset to 0 so the get-code button is not held back by an earlier
        // send.
        ReflectionHelpers.setStaticField(LoginActivity.class, "lastCodeSentTime", 0L);
        type(login, R.id.phone_edit, "13900001111");
        login.findViewById(R.id.get_code).performClick();
        app.waitForRequest("SMS CODE 13900001111 ");
        // The server prints the sent code right after the phone number; the six characters after
        // that prefix are the code, e.g. a line ending "13900001111 123456" gives "123456".
        type(login, R.id.code_edit, app.log().split("SMS CODE 13900001111 ")[1].substring(0, 6));
        login.findViewById(R.id.login_btn).performClick();
        steps.finished(login);
        // The login screen starts the main screen as it finishes, and that new main screen is the
        // one checked.
        main = app.next(login);
        main.findViewById(R.id.tab_me).performClick();
        app.idle();
        assertTrue(AppDriver.screenText(main).contains("Wang Lei"));
        main.findViewById(R.id.me_device_manager_layout).performClick();
        ImageView vendor = (ImageView) app.next(main).findViewById(R.id.vendor_status);
        // register_review is the drawable expected for the kept vendor registration.
        assertEquals(R.drawable.register_review, shadowOf(vendor.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void formsWithAnEmptyFieldSendNothing() throws Exception {
        // The contact list is empty and the company has no picture, so each form below lacks one
        // required value.
        app.signIn("{\"user\":{\"name\":\"Maker\",\"company\":\"co1\",\"roles\":[\"ROLE_MANUFACTURER\"]}}")
                .put("api/v2/contact.json", "[]")
                .put("api/v2/company/co1.json", "{\"id\":\"co1\",\"company\":\"Maker Co\",\"system\":[\"FANUC\"]}").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.me_modify_data_layout).performClick();
        Activity modify = app.next(main);
        // A name of spaces only counts as empty.
        type(modify, R.id.username_edit, "   ");
        modify.findViewById(R.id.ok).performClick();
        assertEquals("Your name", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.contact_layout).performClick();
        Activity list = app.next(main);
        app.waitForRequest("GET /api/v2/contact ");
        app.idle();
        // With no contacts, the footer holding the add button is row 0.
        row(list, 0).findViewById(R.id.add_contact_layout).performClick();
        Activity add = app.next(list);
        type(add, R.id.contact_person, "Li Si");
        type(add, R.id.contact_phone, "13800000002");
        add.findViewById(R.id.save).performClick();
        // The contact has a name and phone but no picked address, so the province check stops it.
        assertEquals("Please enter the contact's province", ShadowToast.getTextOfLatestToast());

        // a company needs a picture before anything is uploaded or saved
        main.findViewById(R.id.company_info_layout).performClick();
        Activity info = app.next(main);
        steps.waitForText(info, "Maker Co");
        info.findViewById(R.id.edit).performClick();
        Activity edit = app.next(info);
        edit.findViewById(R.id.submit).performClick();
        assertEquals("Please add a picture", ShadowToast.getTextOfLatestToast());
        app.idle();
        // After the main looper has run, the log must hold none of the four requests the forms
        // would send, and none of the forms may have finished.
        String log = app.log();
        assertFalse(log, log.contains("/api/v2/userInfo {\"name\"") || log.contains("POST /api/v2/contact")
                || log.contains("/upload/images") || log.contains("PUT /api/v2/company"));
        assertFalse(modify.isFinishing() || add.isFinishing() || edit.isFinishing());
    }

    @Test
    public void errorEnvelopesShowTheirMessageAndKeepTheScreen() throws Exception {
        // a contact without an id: its delete names no contact of the list
        app.signIn("{\"user\":{\"name\":\"Owner\",\"roles\":[\"ROLE_PROCESSOR\"]}}")
                .put("api/v2/contact.json", "[{\"name\":\"Zhang San\",\"mobile\":\"1\",\"address\":{}}]")
                .put("api/v1/getuser.json", "{}").start();
        // getuser.json is an empty object, so the server has no record of the user and answers
        // errors; the contact has no id and no wallet data is written.
        Activity main = steps.openMe();
        // the name is kept as it was when the server, which has no record of the user, refuses the change
        main.findViewById(R.id.me_modify_data_layout).performClick();
        Activity modify = app.next(main);
        type(modify, R.id.username_edit, "New Name");
        // Toasts are cleared before each action so the latest toast can only come from that
        // action's answer.
        ShadowToast.reset();
        modify.findViewById(R.id.ok).performClick();
        shownError(modify);
        // The stored name stays as it was because the change was refused.
        assertEquals("Owner", UserManager.getInstance().getUser().info.name);

        ShadowToast.reset();
        main.findViewById(R.id.me_wallet_layout).performClick();
        Activity wallet = app.next(main);
        // With no wallet data, the wallet's load answers with the error.
        shownError(wallet);

        main.findViewById(R.id.contact_layout).performClick();
        Activity list = app.next(main);
        steps.waitForText(list, "Zhang San");
        row(list, 0).findViewById(R.id.edit).performClick();
        Activity edit = app.next(list);
        edit.findViewById(R.id.delete).performClick();
        ShadowToast.reset();
        // The delete of a contact with no id is sent and refused, and the edit screen stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        shownError(edit);
        assertFalse(modify.isFinishing() || wallet.isFinishing() || edit.isFinishing());
    }

    @Test
    public void scannerSkipsFramesWithoutACodeAndAsksToLeaveWithoutACamera() throws Exception {
        // Camera permission is granted but no camera info is added yet, so the first scan screen
        // finds no camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.signIn("{\"user\":{\"name\":\"Boss\",\"roles\":[\"ROLE_FIX\"]}}").put("api/v2/worker.json", "[]").start();
        Activity main = steps.openMe();
        main.findViewById(R.id.personal_manager_layout).performClick();
        Activity persons = app.next(main);

        // no camera on the device: a dialog that only leaves the screen
        persons.findViewById(R.id.add_person).performClick();
        ScanQrCodeActivity noCamera = (ScanQrCodeActivity) app.next(persons);
        surfaceReady(noCamera);
        // Runs main-looper tasks due within 500 ms, so the screen's delayed steps after the
        // surface change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Camera permission is needed to scan codes"));
        // The positive button only leaves the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        steps.finished(noCamera);
        // A further second of looper time shows whether any delayed task brings the dialog back
        // after the screen closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse("the dialog is not shown again over the closed screen", dialog.isShowing());

        // a frame with no code is passed over and the next frame is read
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera is added now, so the second scan screen can open one.
        ShadowCamera.addCameraInfo(0, back);
        persons.findViewById(R.id.add_person).performClick();
        ScanQrCodeActivity scan = (ScanQrCodeActivity) app.next(persons);
        surfaceReady(scan);
        Camera camera = cameraOf(scan);
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A white frame holds no code; the scanner must pass over it and read the next frame.
        shadowOf(camera).invokePreviewCallback(frameShowing(blank, camera));
        shadowOf(camera).invokePreviewCallback(frameShowing(
                new QrCodeEncoder().encode("13900000005", 300, 300, Color.BLACK, Color.WHITE), camera));
        app.waitForRequest("POST /api/v2/worker ", "\"qcode\":\"13900000005\"");
        // Splitting on the request line gives one piece more than its occurrences: one POST leaves
        // two pieces, so the blank frame sent nothing.
        assertEquals(1, app.log().split("POST /api/v2/worker ").length - 1);
    }

    /** The screen's request came back with the stand-in's error: its progress is gone and its message shown. */
    private void shownError(final Activity activity) {
        // The progress view is hidden once the screen's request has answered, so the toast is
        // checked only after that.
        app.waitForGone(activity.findViewById(R.id.circle_progressBar_layout));
        // "not found" is the server's error message, expected as the latest toast.
        assertEquals("not found", ShadowToast.getTextOfLatestToast());
    }
}
