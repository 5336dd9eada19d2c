/*
 * Drives the monitor screens end to end under Robolectric. Each test signs in a user of one role,
 * registers JSON answers for the request paths it expects, starts the app and walks from the home
 * screen into the screen under test. The app field gets a new AppDriver before each test and is
 * stopped after it, so answers and recorded requests do not carry across tests. Steps come from
 * MonitorSteps. Assertions check shown text, the requests sent with their parameters, and figures
 * the screens build from several machines' answers.
 */
package com.quavora.jcloud.monitor;

import static com.quavora.jcloud.monitor.MonitorSteps.clickText;
import static com.quavora.jcloud.monitor.MonitorSteps.find;
import static com.quavora.jcloud.monitor.MonitorSteps.json;
import static com.quavora.jcloud.monitor.MonitorSteps.later;
import static com.quavora.jcloud.monitor.MonitorSteps.tab;
import static com.quavora.jcloud.monitor.MonitorSteps.type;
import static com.quavora.jcloud.monitor.MonitorSteps.user;
import static com.quavora.jcloud.monitor.MonitorSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.quavora.jcloud.AppDriver;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.GuideDialog;
import com.quavora.jcloud.common.chart.HorBarChart;
import com.quavora.jcloud.common.view.ToggleButton;
import com.quavora.jcloud.monitor.analysisresult.AnalysisResultActivity;
import com.quavora.jcloud.monitor.count.CountALayout;
import com.quavora.jcloud.monitor.group.GroupMonitorActivity;
import com.quavora.jcloud.monitor.machine.MachineMonitorActivity;
import com.quavora.jcloud.monitor.manufacturer.DeviceDescActivity;
import com.quavora.jcloud.register.RegisterManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The monitor screens, each from the app's start through its own navigation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MonitorJobsTest {
    /**
     * One machine record kept as raw text so it can be pasted into larger answers, which then go
     * through json() once as a whole.
     */
    static final String CNC = "{'id':'m1','name':'Lathe 1','state':1,'quantity':'12','cutTime':'3','bootTime':'5',"
            + "'coord':{'x':113.6,'y':34.7}}";
    /**
     * Group real-time answer: its lastTime gives "Updated 10:20", and its two hourly lists are the
     * arrays the chart page is expected to receive in monitorEntry.
     */
    static final String REALTIME = json("{'quantity':'12','lastTime':'10:20','states':{'run':1,'free':2,'fault':3,'off':4},"
            + "'cnc':[" + CNC + "],'quantityHourList':[4,8],'cutTimeHourList':['1','2'],'quantityList':[{'time':'9:00','quantity':'7'}]}");
    /**
     * System type label shared with MonitorRulesTest; it is both the text clicked on registration
     * forms and the sysType value the request must carry.
     */
    static final String FANUC = "\u53d1\u90a3\u79d1";

    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A new driver per test, so every test registers its own answers before start().
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    // A plain user's monitor entry, its registration link, the experience factory with its
    // guide (shown once) and chart web view.
    @Test
    public void monitorEntry() throws Exception {
        // Answers are registered in the chain before start(), so the first screen loads already
        // find them.
        app.signIn(user("'ROLE_USER'")).put("api/v2/group/g1/realtime.json", REALTIME).start();
        Activity entry = MonitorSteps.home(app, R.id.button10);
        assertEquals(MonitorMainActivity.class, entry.getClass());
        entry.findViewById(R.id.dispatch_engineer).performClick();
        assertEquals(RegisterManagerActivity.class, app.next(entry).getClass());

        entry.findViewById(R.id.factory_experience).performClick();
        Activity group = app.next(entry);
        assertEquals(GroupMonitorActivity.class, group.getClass());
        // The first entry into the experience factory is expected to raise the guide dialog over
        // the group screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        waitText(app, group, "Updated 10:20");
        assertTrue(AppDriver.screenText(group).contains("Plant A"));
        // the chart page gets the hourly data once it has loaded
        WebView chart = find(group.getWindow().getDecorView(), WebView.class);
        // The page-finished callback is fired by hand with the last loaded URL, because the test
        // web view loads no page itself; the screen reacts by loading a javascript URL with the
        // hourly lists.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
        assertEquals(json("javascript:showEChart([4,8], ['1','2'])"), shadowOf(chart).getLastLoadedUrl());

        // After the dialog record is cleared, a second entry must raise no dialog, so the guide
        // shows only once.
        ShadowDialog.reset();
        entry.findViewById(R.id.factory_experience).performClick();
        app.next(entry);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    // A manufacturer's group: a map marker opening its machine, real time, and the group
    // list with add, edit and delete; a new group's count, real time, statistics and analysis come
    // from its machines.
    @Test
    public void groupMonitor() throws Exception {
        // The manufacturer answers cover two machines, m1 and m2, so the group made later can be
        // checked on sums and averages over both.
        app.signIn(user("'ROLE_MANUFACTURER'"))
                .put("api/v2/facility/m1/map.json", json(CNC))
                .put("api/v2/facility/m1/realtime.json", json("{'state':1,'bootTime':'5','cutTime':'3','lastTime':'10:20',"
                        + "'quantityList':[{'time':'08:00','bootTime':'1','cutTime':'1'},{'time':'09:00','bootTime':'1','cutTime':'0.5'}]}"))
                .put("api/v2/facility/m2/realtime.json", json("{'state':4,'bootTime':'2','cutTime':'1','lastTime':'10:25',"
                        + "'quantityList':[{'time':'08:00','bootTime':'1','cutTime':'0.5'}]}"))
                .put("api/v2/facility/m1/statistical.json", json("{'index':{'bootTime':'5','avgBootTime':'5','cutRate':'40'},"
                        + "'a':{'list':[{'time':'2024-01-02','run':'8','runRate':0.5}]}}"))
                .put("api/v2/facility/m2/statistical.json", json("{'index':{'bootTime':'2','avgBootTime':'2','cutRate':'20'},"
                        + "'a':{'list':[{'time':'2024-01-02','run':'4','runRate':0.25}]}}"))
                .put("api/v2/facility/m1/analyze.json", json("{'a':{'list':[{'name':'Lathe 1','run':'9','runRate':0.75}]}}"))
                .put("api/v2/facility/m2/analyze.json", json("{'a':{'list':[{'name':'Mill 2','run':'6','runRate':0.25}]}}"))
                .put("api/v1/group/list.json", json("[{'id':'g1','name':'Plant A','cnc':['m1']}]"))
                .put("api/v2/group/cnc.json", json("{'list':[{'id':'m1','name':'Lathe 1'},{'id':'m2','name':'Mill 2'}]}"))
                .start();
        Activity group = MonitorSteps.home(app, R.id.button10);
        waitText(app, group, "Running 1");
        // Gives the map 300 ms to place its marker before the markers are counted.
        later(app, 300);
        MapView map = (MapView) group.findViewById(R.id.map);
        assertEquals(1, map.getMap().getMapScreenMarkers().size());
        // Taps 10 px above the map's centre to hit the one marker and open its info card.
        MonitorSteps.tap(app, map, map.getWidth() / 2f, map.getHeight() / 2f - 10);
        Dialog card = ShadowDialog.getLatestDialog();
        // The card lists the machine name, the state text for state 1, and a View action; clicking
        // its first content child opens the machine screen.
        assertEquals("[Lathe 1, Running, View]", AppDriver.texts(card.getWindow().getDecorView()).toString());
        ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Activity machine = app.next(group);
        assertEquals(MachineMonitorActivity.class, machine.getClass());
        // the machine's own map: its marker leads to its real-time tab
        tab(app, machine, 0);
        final MapView machineMap = (MapView) machine.findViewById(R.id.map);
        // waitFor keeps calling this check, and each call moves time on 300 ms so the machine map
        // can finish drawing its marker.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                later(app, 300);
                return machineMap.getMap().getMapScreenMarkers().size() == 1;
            }
        });
        map = machineMap;
        MonitorSteps.tap(app, map, map.getWidth() / 2f, map.getHeight() / 2f - 10);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        app.idle();
        // The marker card on the machine's own map switches it to tab 1, the real-time tab.
        assertEquals(1, ((android.support.design.widget.TabLayout) machine.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        tab(app, group, 1);
        waitText(app, group, "Updated 10:20");
        assertTrue(AppDriver.screenText(group).contains("Lathe 1"));

        group.findViewById(R.id.title).performClick();
        final Activity list = app.next(group);
        waitText(app, list, "Lathe 1");
        clickText(list, "Add");
        Activity add = MonitorSteps.nextWhenStarted(app, list);
        type(add, R.id.name_edit, "Plant B");
        // Turns on the first two machine rows, which follow the cnc.json order m1 then m2, so the
        // create request must carry both ids.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) add.findViewById(R.id.machine_container)).getChildAt(i).findViewById(R.id.toggle).performClick();
        }
        add.findViewById(R.id.save).performClick();
        app.waitForRequest("GET /api/v1/group/create", json("'name':'Plant B'"), json("'cnc':['m1','m2']"));
        MonitorSteps.waitFinished(app, add);
        MonitorSteps.returnResult(app, list, add);
        // The new group's row shows its name followed by its machine count, 2.
        waitText(app, list, "Plant B\uff082\uff09");
        assertTrue(AppDriver.screenText(list).contains("Mill 2"));

        clickText(list, "Modify");
        Activity edit = MonitorSteps.nextWhenStarted(app, list);
        assertEquals("Plant A", ((EditText) edit.findViewById(R.id.name_edit)).getText().toString());
        ViewGroup machines = (ViewGroup) edit.findViewById(R.id.machine_container);
        // The edit form opens with the group's saved name and its one machine, m1, already
        // switched on.
        assertTrue(((ToggleButton) machines.getChildAt(0).findViewById(R.id.toggle)).isChecked());
        type(edit, R.id.name_edit, "Plant A2");
        edit.findViewById(R.id.save).performClick();
        // With one machine, the cnc parameter is expected as a plain string, while create sent an
        // array.
        app.waitForRequest("GET /api/v1/group/g1/update", json("'name':'Plant A2'"), json("'cnc':'m1'"));
        MonitorSteps.waitFinished(app, edit);
        MonitorSteps.returnResult(app, list, edit);
        waitText(app, list, "Plant A2");

        clickText(list, "Modify");
        edit = MonitorSteps.nextWhenStarted(app, list);
        edit.findViewById(R.id.delete).performClick();
        app.waitForRequest("GET /api/v1/group/g1/remove");
        MonitorSteps.waitFinished(app, edit);
        MonitorSteps.returnResult(app, list, edit);
        // The list reloads after the delete, so the test waits until the removed name is gone
        // instead of checking at once.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppDriver.screenText(list).contains("Plant A2");
            }
        });
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        // The first row is now the group made above with m1 and m2.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity plantB = app.next(list);
        tab(app, plantB, 1);
        // Boot time adds up over both machines: 5 + 2 = 7h.
        waitText(app, plantB, "7h");
        // Hour rows merge by time. 08:00 gets boot 1 + 1 = 2 and cut 1 + 0.5 = 1.5, and 09:00
        // comes from m1 alone, as 1 and 0.5.
        String screen = AppDriver.screenText(plantB);
        // Cut time is 3 + 1 = 4h. m2 in state 4 counts as Off 1. The later lastTime, 10:25, wins
        // over 10:20.
        for (String shown : new String[]{"4h", "Off 1", "Updated 10:25", "Mill 2"}) {
            assertTrue(shown + " in " + screen, screen.contains(shown));
        }
        // the hour table: each hour once, with its machines' times added
        assertTrue(screen, screen.contains("08:00, 2, 1.5, 09:00, 1, 0.5"));
        // the statistics: the machines' figures added up or averaged, each day once
        tab(app, plantB, 2);
        waitText(app, plantB, "2024-01-02");
        screen = AppDriver.screenText(plantB);
        // Boot time 5 + 2 = 7, cut rate (40 + 20) / 2 = 30, average boot (5 + 2) / 2 = 3.5h. The
        // one day row merges run 8 + 4 = 12 and rate (0.5 + 0.25) / 2 = 37.5%. Each machine's own
        // boot time is also listed.
        for (String shown : new String[]{"Boot time, 7, h, Cut rate, 30", "3.5h", "2024-01-02, 12, 37.5%", "Lathe 1, Boot time, 5h", "Mill 2, Boot time, 2h"}) {
            assertTrue(shown + " in " + screen, screen.contains(shown));
        }
        // the analysis of the machine picked alone
        tab(app, plantB, 3);
        // The analysis tab lists both machines; only the second, Mill 2, is switched on before
        // submitting.
        waitText(app, plantB, "Mill 2");
        ((ViewGroup) plantB.findViewById(R.id.device_container)).getChildAt(1).findViewById(R.id.toggle).performClick();
        plantB.findViewById(R.id.submit).performClick();
        Activity result = app.next(plantB);
        // Only m2's analysis row shows: run 6, and runRate 0.25 written as 25.0%.
        waitText(app, result, "Mill 2, 6, 25.0%");
        assertFalse(AppDriver.screenText(result).contains("Lathe 1"));
    }

    // A machine from the group's real-time list: polling every 2 s, the count, analysis
    // and (by its camera) video tabs, and its details with a rename.
    @Test
    public void machineMonitor() throws Exception {
        // The machine answer carries camera 1, a program with a 75 s cycle, axis speeds and loads,
        // and a program list; empty statistics and analysis answers are enough for checking the
        // requests.
        app.signIn(user("'ROLE_PROCESSOR'"))
                .put("api/v2/group/g1/realtime.json", REALTIME)
                .put("api/v2/facility/m1/realtime.json", json("{'lastTime':'10:21','camera':1,'prog':{'name':'O1234','cycTime':75},"
                        + "'axis':{'spActSpeed':'1200','cutActSpeed':'300','load':[10,20]},'coor':[{'AxisName':'X','AbsoluteCoor':'12.5'}],"
                        + "'progList':[{'prog':'O1234','note':'rough cut'}]}"))
                .put("api/v2/facility/m1/statistical.json", "{}")
                .put("api/v2/facility/m1/analyze.json", "{}")
                .put("api/v1/facility/m1/video.json", json("{'accessToken':'tok','list':[{'name':'Door camera','cnc':'m1'}]}"))
                .put("api/v2/facility/m1.json", json("{'name':'Lathe 1','brand':'Acme','company':{'id':'c1'}}"))
                .start();
        Activity group = MonitorSteps.home(app, R.id.button10);
        waitText(app, group, "Lathe 1");
        // The bottom area of the group's real-time page opens the machine from the group's list.
        group.findViewById(R.id.bottom_layout).performClick();
        Activity machine = app.next(group);
        waitText(app, machine, "Updated 10:21");
        // One real-time request on opening; moving the clock 2000 ms must bring exactly the second
        // poll.
        MonitorSteps.waitCount(app, "GET /api/v2/facility/m1/realtime", 1);
        later(app, 2000);
        MonitorSteps.waitCount(app, "GET /api/v2/facility/m1/realtime", 2);
        waitText(app, machine, "rough cut");
        String screen = AppDriver.screenText(machine);
        // The 75 s cycle is shown as 1 minute 15 seconds, built from the app's own unit strings so
        // the check does not depend on the language.
        String cycle = "1" + machine.getString(R.string.public_minute) + "15" + machine.getString(R.string.public_second);
        // Load [10,20] is shown as "10%,20%", and the speed units are added to the raw values.
        for (String shown : new String[]{"1200rpm", "300mm/s", "X, 12.5", "10%,20%", cycle}) {
            assertTrue(shown + " in " + screen, screen.contains(shown));
        }

        tab(app, machine, 1);
        // The count tab asks for statistics with the day time type by default.
        app.waitForRequest("GET /api/v2/facility/m1/statistical", json("'timeType':'d'"));
        tab(app, machine, 2);
        machine.findViewById(R.id.submit).performClick();
        assertEquals(AnalysisResultActivity.class, app.next(machine).getClass());
        // Submitting with the default choice asks for analysis item a.
        app.waitForRequest("GET /api/v2/facility/m1/analyze", json("'items':'a'"));
        tab(app, machine, 0);
        // The camera button on the real-time tab brings up the video list from video.json.
        machine.findViewById(R.id.camera).performClick();
        waitText(app, machine, "Door camera");

        tab(app, machine, 0);
        // The cover opens the machine's details, filled from m1.json.
        machine.findViewById(R.id.cover).performClick();
        Activity desc = app.next(machine);
        waitText(app, desc, "Acme");
        desc.findViewById(R.id.machine_name_edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Lathe X");
        // Confirming the rename dialog sends a PUT with the new name, and the details screen then
        // shows it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitForRequest("PUT /api/v2/facility/m1", json("'name':'Lathe X'"));
        waitText(app, desc, "Lathe X");
    }

    // The manufacturer monitor: recent alarms and tasks, the map's area query, early
    // warnings with their charts, a search with its marker, and a device's details.
    @Test
    public void manufacturerMonitor() throws Exception {
        // A vendor signs in; the answers cover recent alarms and tasks, two map facilities,
        // warnings, the search and one device's details.
        app.signIn(user("'ROLE_VENDOR'"))
                .put("api/v1/manufacturer/realtime.json", json("{'recentAlarm':[{'id':'A-17','serialNumber':'SN9','msg':'Spindle overheat'}],"
                        + "'recentTask':[{'id':'T1','name':'Fix lathe','distance':'3'}]}"))
                .put("api/v1/facility/map.json", json("{'cncs':[{'id':'f1','state':'1','coord':{'x':116.39,'y':39.91}},"
                        + "{'id':'f2','state':'0','coord':{'x':116.42,'y':39.89}}]}"))
                .put("api/v1/manufacturer/warning.json", json("{'list':[{'id':'SN9','lastMaintain':'2024-01-01','countBoot':'300'}],"
                        + "'alarmTop':[{'msg':'Overheat','count':4}],'maintainTop':[{'id':'SN9','count':2}]}"))
                .put("api/v1/manufacturer/search.json", json("[{'id':'m1','name':'Lathe 1','monMAC':'mac1','coord':{'x':116.4,'y':39.9}}]"))
                .put("api/v1/facility/m1/details.json", json("{'count':{'countBootTime':7200},'info':{'owner':'Owner Co'},"
                        + "'warnduration':{'x':[30],'y':['Overheat']}}"))
                .start();
        Activity entry = MonitorSteps.home(app, R.id.button10);
        entry.findViewById(R.id.manufacturer_monitor).performClick();
        Activity monitor = app.next(entry);
        waitText(app, monitor, "Spindle overheat");
        assertTrue(AppDriver.screenText(monitor).contains("Fix lathe"));
        // The map asks for facilities with its area corners and a query code.
        app.waitForRequest("GET /api/v1/facility/map", "\"tlx\"", "\"bry\"", "\"code\"");
        // the answer that carries the area query's code draws its facilities on the map
        final MapView map = (MapView) monitor.findViewById(R.id.map);
        // Waits until both facilities from the map answer are drawn as markers.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMap().getMapScreenMarkers().size() == 2;
            }
        });
        List<Marker> drawn = map.getMap().getMapScreenMarkers();
        // Each marker's snippet holds its facility id, in the order of the answer.
        assertEquals("f1 f2", drawn.get(0).getSnippet() + " " + drawn.get(1).getSnippet());

        monitor.findViewById(R.id.early_warning).performClick();
        waitText(app, monitor, "2024-01-01");
        // 100 ms more lets the warning charts lay out before their height is checked.
        later(app, 100);
        assertTrue(monitor.findViewById(R.id.alarm_chart).getHeight() > 0);
        type(monitor, R.id.search_edit, "SN9");
        monitor.findViewById(R.id.search).performClick();
        Activity search = app.next(monitor);
        // The typed serial is sent as the search id.
        app.waitForRequest("GET /api/v1/manufacturer/search", json("'id':'SN9'"));
        // Each search row shows the machine name followed by its monMAC, and the result's
        // coordinate gets one marker.
        waitText(app, search, "Lathe 1\uff08mac1\uff09");
        assertEquals(1, ((MapView) search.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());

        clickText(search, "Lathe 1\uff08mac1\uff09");
        Activity device = app.next(search);
        assertEquals(DeviceDescActivity.class, device.getClass());
        waitText(app, device, "Owner Co");
        later(app, 100);
        // countBootTime 7200 is shown as 2, the seconds turned into hours: 7200 / 3600 = 2.
        assertEquals("2", ((TextView) device.findViewById(R.id.boot_time)).getText().toString());
        // The pager's second page holds the horizontal bar chart drawn from warnduration.
        View bars = ((ViewGroup) device.findViewById(R.id.view_pager)).getChildAt(1);
        assertTrue(find(bars, HorBarChart.class).getHeight() > 0);
    }

    // A plain user registers as a manufacturer from the monitor's guide, sees the review
    // and withdraws it.
    @Test
    public void registerAndWithdraw() throws Exception {
        // The plain user has an empty manufacturer answer, so the monitor offers the Manufacturer
        // registration link.
        app.signIn(user("'ROLE_USER'")).put("api/v1/manufacturer/realtime.json", "{}").start();
        Activity entry = MonitorSteps.home(app, R.id.button10);
        entry.findViewById(R.id.manufacturer_monitor).performClick();
        Activity monitor = app.next(entry);
        waitText(app, monitor, "Manufacturer");
        clickText(monitor, "Manufacturer");
        Activity form = app.next(monitor);
        type(form, R.id.manufacturer_name_edit, "Acme Tools");
        type(form, R.id.contact_edit, "Li");
        type(form, R.id.phone_edit, "13800000000");
        // Picks a system type by its label; the request must carry the same label as sysType.
        clickText(form, FANUC);
        form.findViewById(R.id.submit).performClick();
        // The register request must carry the role and every form field.
        app.waitForRequest("GET /api/v1/role/register", json("'role':'ROLE_MANUFACTURER'"), json("'company':'Acme Tools'"),
                json("'name':'Li'"), json("'mobile':'13800000000'"), json("'sysType':'" + FANUC + "'"));
        Activity review = MonitorSteps.nextWhenStarted(app, form);
        // The form finishes itself once the review screen starts.
        assertTrue(form.isFinishing());
        // The review repeats the sent fields, with the system types in a bracketed list.
        for (String shown : new String[]{"Acme Tools", "Li", "13800000000", "[" + FANUC + "]"}) {
            assertTrue(AppDriver.screenText(review).contains(shown));
        }

        // the withdrawal deletes the registration by the id that the back end answered
        String id = MonitorManager.findRegister("ROLE_MANUFACTURER").id;
        // Withdrawing uses the id that MonitorManager kept from the register answer.
        review.findViewById(R.id.submit).performClick();
        app.waitForRequest("DELETE /api/v2/reg/" + id);
        MonitorSteps.waitFinished(app, review);
        // After the delete succeeds, MonitorManager no longer holds a manufacturer registration.
        assertEquals(null, MonitorManager.findRegister("ROLE_MANUFACTURER"));
    }

    // A group's statistics: a month from the date screen, count items picked and
    // reordered by drag, then an analysis, its results and their share.
    @Test
    public void statisticsAndAnalysis() throws Exception {
        // The statistics answer holds one day row, a pie with two data lists, and an empty item c;
        // the analysis answer fills items a and c.
        app.signIn(user("'ROLE_PROCESSOR'"))
                .put("api/v2/group/g1/statistical.json", json("{'index':{'quantity':'40'},'cnc':[" + CNC + "],"
                        + "'a':{'list':[{'time':'2024-01-02','run':'8','runRate':0.5}],"
                        + "'pie':{'data1':[{'name':'run','value':'8'}],'data2':[{'name':'off','value':'2'}]}},'c':{}}"))
                .put("api/v2/group/g1/cnc.json", json("{'list':[{'id':'m1','name':'Lathe 1'}]}"))
                .put("api/v2/group/g1/analyze.json", json("{'a':{'list':[{'name':'Lathe 1','run':'6','runRate':0.25}]},"
                        + "'c':{'list':[{'prog':'O1234','quantity':'9'}]}}"))
                .put("api/v1/behavior.json", "{}")
                .start();
        // This home button opens the group's statistics tab, which loads once with the day type
        // and item a.
        Activity group = MonitorSteps.home(app, R.id.button12);
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'timeType':'d'"), json("'items':'a'"));
        waitText(app, group, "2024-01-02");
        // the pie chart page gets its data once it has loaded
        WebView pie = find(find(group.getWindow().getDecorView(), CountALayout.class), WebView.class);
        // As with the chart in monitorEntry, the page-finished callback is fired by hand.
        shadowOf(pie).getWebViewClient().onPageFinished(pie, shadowOf(pie).getLastLoadedUrl());
        // The pie call passes data2 before data1.
        assertEquals(json("javascript:showEChart([{'name':'off','value':'2'}], [{'name':'run','value':'8'}])"),
                shadowOf(pie).getLastLoadedUrl());

        group.findViewById(R.id.date_layout).performClick();
        Activity dates = app.next(group);
        tab(app, dates, 1);
        ((RecyclerView) dates.findViewById(R.id.recycler)).getChildAt(1).performClick();
        dates.findViewById(R.id.ok).performClick();
        MonitorSteps.returnResult(app, group, dates);
        // The month is written without zero padding, as "yyyy-M".
        String month = new SimpleDateFormat("yyyy-M").format(new Date());
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'startTime':'" + month + "'"), json("'timeType':'m'"));
        waitText(app, group, month);

        group.findViewById(R.id.edit_layout).performClick();
        app.idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) filter.findViewById(R.id.drag_container);
        // Child 2 is item c. It is switched on, then dragged up by its top plus its height, so it
        // lands above the first row and the order becomes c, a.
        View c = items.getChildAt(2);
        c.findViewById(R.id.toggle).performClick();
        MonitorSteps.drag(app, items, c, -(c.getTop() + c.getHeight()));
        filter.findViewById(R.id.ok).performClick();
        // Confirming stores the choice as behavior count_items, then asks for statistics again
        // with the new item order.
        app.waitForRequest("GET /api/v1/behavior", json("'key':'count_items'"), json("'value':'[\\'c\\',\\'a\\']'"));
        app.waitForRequest("GET /api/v2/group/g1/statistical", json("'items':['c','a']"));

        tab(app, group, 2);
        waitText(app, group, "Lathe 1");
        ((ViewGroup) group.findViewById(R.id.device_container)).getChildAt(0).findViewById(R.id.toggle).performClick();
        group.findViewById(R.id.submit).performClick();
        Activity result = app.next(group);
        assertEquals(AnalysisResultActivity.class, result.getClass());
        // With device 0, m1, switched on and the default item a, the analysis request carries
        // both.
        app.waitForRequest("GET /api/v2/group/g1/analyze", json("'items':'a'"), json("'cncId':'m1'"));
        // runRate 0.25 is shown as 25.0%, and program O1234 comes from item c of the answer.
        waitText(app, result, "25.0%");
        assertTrue(AppDriver.screenText(result).contains("O1234"));
        result.findViewById(R.id.share_layout).performClick();
        // Sharing posts the analysis type and the chosen machine ids as a list.
        app.waitForRequest("POST /api/v2/share", json("'type':'group/anylize'"), json("'cncId':['m1']"));
        // the page that the back end made for the share is offered to the share apps
        Intent chooser = MonitorSteps.nextIntent(app, result);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String page = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(page, page.startsWith("http://127.0.0.1:8058/") && page.endsWith(".html"));
    }
}
