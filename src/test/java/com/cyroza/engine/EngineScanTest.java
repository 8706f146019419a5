/*
 * Robolectric tests of the scan engine and its result screens. Fake packages carry marker strings
 * in their files, a deep scan reports each one through an AVLScanListener, and the result, detail,
 * white-list and new-install views are then checked through their widgets and ScanRecordStore.
 * Helpers chain in a fixed order: scannedResults installs three apps, scans and opens
 * ResultActivity; openDetail clicks a result row and returns the latest dialog; moreMenu opens
 * that row's popup. Virus descriptions are inserted straight into the store, and because the base
 * class removes the network, none is fetched remotely.
 */
package com.cyroza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.base.util.StringCodec;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.provider.ScanRecordStore;
import com.cyroza.engine.ui.ResultActivity;
import com.cyroza.engine.ui.WhiteListActivity;
import com.cyroza.engine.ui.widget.NewInstallShow;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.ScanHelper;
import com.cyroza.engine.ui.widget.ScanResultItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EngineScanTest extends EngineTestBase {
    /**
     * The names the engine is expected to report for the SMSPAY and ADPUSH markers.
     */
    static final String TROJAN = "Trojan/Android.SmsPay.a[pay,sms]";
    static final String RISK = "RiskWare/Android.AdPush.c[ads]";

    /**
     * Records callbacks as strings in call order. done turns true on stop, finish or crash, so
     * await ends on any terminal callback.
     */
    static final class Listener implements AVLScanListener {
        final List<String> calls = new ArrayList<>();
        boolean done;

        public void ScanStart() { calls.add("start"); }
        public void ScanCount(int count) { calls.add("count"); }
        public void ScanSingleIng(String appName, String pkg, String path) { }
        /**
         * Entries look like the package, then the level, then the virus name, for example
         * com.example.clean:0:null for a clean app.
         */
        public void ScanSingleEnd(int level, String virusName, String pkg, String name) {
            calls.add(pkg + ":" + level + ":" + virusName);
        }
        public void ScanStop() { calls.add("stop"); done = true; }
        public void ScanFinished() { calls.add("finished"); done = true; }
        public void onCrash() { calls.add("crash"); done = true; }
    }

    private Listener scan() throws Exception {
        final Listener listener = new Listener();
        // Unlike the first test, this leaves the stop-to-result flag off and does not check for a
        // started activity.
        AVLEngine.setStopToResult(false);
        AVLEngine.DeepScan(app, listener);
        await(() -> listener.done);
        return listener;
    }

    private ResultActivity scannedResults() throws Exception {
        install("com.example.clean", "Clean", "nothing to see");
        install("com.example.trojan", "Trojan app", "AVL-MARKER-SMSPAY");
        install("com.example.adware", "Ad app", "AVL-MARKER-ADPUSH");
        scan();
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // The condition is already true, so this only drains the main looper once before the list
        // is read.
        await(() -> true);
        return activity;
    }

    private static ExpandableListAdapter results(ResultActivity activity) {
        // The first test fixes the layout: the trojan in group 0, the adware in group 1, and the
        // clean app absent.
        return ((ExpandableListView) activity.findViewById(R.id.result_listview)).getExpandableListAdapter();
    }

    private static AvAppInfo child(ExpandableListAdapter adapter, int group, int child) {
        return (AvAppInfo) adapter.getChild(group, child);
    }

    private static Dialog openDetail(ResultActivity activity) {
        return openDetail(activity, 0, 0);
    }

    private static Dialog openDetail(ResultActivity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.result_listview);
        // Builds a fresh row for the child with no convertView and clicks it outside any attached
        // list. The detail dialog it opens is taken as the latest shown dialog.
        ScanResultItemView row = (ScanResultItemView) results(activity).getChildView(group, child, false, null, list);
        row.findViewById(R.id.scan_result_item_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static ContentValues description(String family, String type, String var, String text) {
        ContentValues values = new ContentValues();
        values.put("family", family);
        values.put("type", type);
        values.put("var", var);
        // Both language columns get the same transformed text. The text has the form
        // pay:...&&&prv:...&&&behavior:..., and later tests check that the pay part shows in
        // pay_virus_describe and the behavior part in beh_virus_describe.
        values.put("en", StringCodec.transform(text, true));
        values.put("zh", StringCodec.transform(text, true));
        return values;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Broadcasts the package's addition to a receiver registered with the manifest's filter. */
    private InstallScanReceiver broadcastAdded(String packageName) {
        InstallScanReceiver receiver = new InstallScanReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        app.registerReceiver(receiver, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // Returned so that a test can check whether the receiver went asynchronous.
        return receiver;
    }

    private View moreMenu(ResultActivity activity) {
        openDetail(activity).findViewById(R.id.more_btn).performClick();
        // Returns the content of the popup that more_btn opened on the first result's detail
        // dialog.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void deepScanReportsEachAppAndShowsResults() throws Exception {
        install("com.example.clean", "Clean", "nothing to see");
        install("com.example.trojan", "Trojan app", "AVL-MARKER-SMSPAY");
        install("com.example.adware", "Ad app", "AVL-MARKER-ADPUSH");
        // With the flag on, a finished scan is expected to start ResultActivity.
        AVLEngine.setStopToResult(true);
        final Listener listener = new Listener();
        AVLEngine.DeepScan(app, listener);
        await(() -> listener.done);

        assertEquals("start", listener.calls.get(0));
        assertEquals("count", listener.calls.get(1));
        // Levels: the clean app is 0 with no name, the trojan 1 and the adware 2. Only the first
        // two entries and the last one are checked by position, so the per-app entries may come in
        // any order.
        assertTrue(listener.calls.contains("com.example.clean:0:null"));
        assertTrue(listener.calls.contains("com.example.trojan:1:" + TROJAN));
        assertTrue(listener.calls.contains("com.example.adware:2:" + RISK));
        assertEquals("finished", listener.calls.get(listener.calls.size() - 1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());

        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        await(() -> true);
        ExpandableListAdapter adapter = results(activity);
        // The clean app is not listed, which leaves two groups.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("com.example.trojan", child(adapter, 0, 0).getPackageName());
        assertEquals("com.example.adware", child(adapter, 1, 0).getPackageName());
        assertEquals("发现恶意项", ((TextView) activity.findViewById(R.id.head_safe_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_all_btn).getVisibility());
    }

    @Test
    public void stopEndsTheScanWithoutTheResultScreen() throws Exception {
        install("com.example.trojan", "Trojan app", "AVL-MARKER-SMSPAY");
        AVLEngine.setStopToResult(false);
        final Listener listener = new Listener();
        AVLEngine.DeepScan(app, listener);
        // Stopping at once must end with a stop callback, with no finish and no started activity.
        AVLEngine.StopScan(app);
        await(() -> listener.done);

        assertEquals("stop", listener.calls.get(listener.calls.size() - 1));
        assertFalse(listener.calls.contains("finished"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void detailDialogShowsLabelFamilyAndLocalDescription() throws Exception {
        ContentValues values = new ContentValues();
        values.put("family", "Trojan");
        values.put("type", "SmsPay");
        values.put("var", "a");
        values.put("en", StringCodec.transform("pay:Sends premium SMS&&&prv:&&&behavior:", true));
        // The zh column holds none of the expected text, so the shown description comes from the
        // pay part of the en column.
        values.put("zh", StringCodec.transform("none", true));
        ResultActivity activity = scannedResults();
        // Stored after the activity is built but before the dialog opens.
        new ScanRecordStore(app).insertVirDes(values);

        final Dialog dialog = openDetail(activity);
        // The description fills in asynchronously, so the test waits for it.
        await(() -> ((TextView) dialog.findViewById(R.id.pay_virus_describe)).getText().length() > 0);

        assertEquals("Trojan app", ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
        // The family label carries SmsPay, which is both the record's type and part of the
        // reported virus name.
        assertEquals("恶意扣费", ((TextView) dialog.findViewById(R.id.virus_behavior)).getText().toString());
        assertEquals("SmsPay家族", ((TextView) dialog.findViewById(R.id.virus_family)).getText().toString());
        assertEquals("Sends premium SMS", ((TextView) dialog.findViewById(R.id.pay_virus_describe)).getText().toString());
    }

    @Test
    public void storedDescriptionIsShownAfterAnAppWithoutOne() throws Exception {
        ResultActivity activity = scannedResults();
        ScanRecordStore store = new ScanRecordStore(app);
        store.insertVirDes(description("Trojan", "SmsPay", "a", "pay:Sends premium SMS&&&prv:&&&behavior:"));
        // The adware's description is empty, so its harm section is expected to be hidden.
        store.insertVirDes(description("RiskWare", "AdPush", "c", ""));
        final Dialog dialog = openDetail(activity, 0, 0);
        await(() -> text(dialog, R.id.pay_virus_describe).length() > 0);
        dialog.findViewById(R.id.dialog_close_btn).performClick();
        openDetail(activity, 1, 0);
        // The checks keep using the first dialog, so the test relies on the activity reusing one
        // dialog for every detail.
        await(() -> dialog.findViewById(R.id.harm_describe_layout).getVisibility() == View.GONE);
        dialog.findViewById(R.id.dialog_close_btn).performClick();

        // Asserted without await: the trojan's description, already loaded once, must be on screen
        // as soon as the dialog opens again.
        openDetail(activity, 0, 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.harm_describe_layout).getVisibility());
        assertEquals("Sends premium SMS", text(dialog, R.id.pay_virus_describe));
    }

    @Test
    public void appWhoseDescriptionCannotBeFetchedDoesNotShowTheLastOne() throws Exception {
        ResultActivity activity = scannedResults();
        new ScanRecordStore(app).insertVirDes(description("Trojan", "SmsPay", "a", "pay:Sends premium SMS&&&prv:&&&behavior:"));
        final Dialog dialog = openDetail(activity, 0, 0);
        await(() -> text(dialog, R.id.pay_virus_describe).length() > 0);
        dialog.findViewById(R.id.dialog_close_btn).performClick();

        // The ad app has no stored description, and with no network none is fetched.
        openDetail(activity, 1, 0);
        // The section must be hidden rather than left with the trojan's text from the previous
        // open.
        await(() -> dialog.findViewById(R.id.harm_describe_layout).getVisibility() == View.GONE);
    }

    @Test
    public void descriptionArrivingAfterAnotherAppIsShownStaysWithItsOwnApp() throws Exception {
        // This second trojan lands as child 1 of group 0, beside the first trojan.
        install("com.example.trojan2", "Trojan two", "AVL-MARKER-SMSPAY");
        ResultActivity activity = scannedResults();
        ScanRecordStore store = new ScanRecordStore(app);
        store.insertVirDes(description("Trojan", "SmsPay", "a", "pay:Sends premium SMS&&&prv:&&&behavior:"));
        store.insertVirDes(description("RiskWare", "AdPush", "c", "pay:&&&prv:&&&behavior:Shows ads"));
        final Dialog dialog = openDetail(activity, 0, 0);
        await(() -> text(dialog, R.id.pay_virus_describe).length() > 0);
        dialog.findViewById(R.id.dialog_close_btn).performClick();
        openDetail(activity, 1, 0);
        await(() -> text(dialog, R.id.beh_virus_describe).length() > 0);
        dialog.findViewById(R.id.dialog_close_btn).performClick();

        // The second trojan's lookup is answered from the cache, but only after the ad app is open again.
        openDetail(activity, 0, 1);
        dialog.findViewById(R.id.dialog_close_btn).performClick();
        openDetail(activity, 1, 0);
        await(() -> true);

        // The ad app's item keeps its own text, exactly as passed to description(). Its empty pay
        // part stays hidden instead of taking the second trojan's late answer.
        assertEquals("pay:&&&prv:&&&behavior:Shows ads", child(results(activity), 1, 0).getDescription());
        assertEquals(View.GONE, dialog.findViewById(R.id.pay_virus_describe).getVisibility());
    }

    @Test
    public void ignoredAppMovesToTheWhiteListAndBack() throws Exception {
        ResultActivity activity = scannedResults();
        // popup_top_text in the more menu leads to a dialog whose ignore_btn white-lists the
        // trojan.
        moreMenu(activity).findViewById(R.id.popup_top_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ignore_btn).performClick();

        ScanRecordStore store = new ScanRecordStore(app);
        assertEquals("com.example.trojan", ((AvAppInfo) store.getWhiteListApps().get(0)).getPackageName());
        assertNull(store.getScanInfoByPkg("com.example.trojan"));
        // White-listing removes the trojan's scan record and its group, leaving only the adware.
        assertEquals(1, results(activity).getGroupCount());

        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        await(() -> true);
        ListView ignored = whiteList.findViewById(R.id.ignore_listview);
        assertEquals(1, ignored.getAdapter().getCount());
        View item = ignored.getAdapter().getView(0, null, ignored);
        assertEquals("Trojan app", ((TextView) item.findViewById(R.id.ignore_app_name)).getText().toString());
        item.findViewById(R.id.ignore_remove_btn).performClick();

        assertEquals(0, ignored.getAdapter().getCount());
        assertTrue(store.getWhiteListApps().isEmpty());
        // Removing the app from the white list restores its scan record at level 1.
        assertEquals(1, store.getScanInfoByPkg("com.example.trojan").getLevel());
    }

    @Test
    public void matchingFileIsDeletedFromTheResults() throws Exception {
        // This file is not installed as a package; it is scanned directly and saved as an sdcard
        // result at level 1.
        File file = writeFile("payload.apk", "AVL-MARKER-SPYER");
        AvAppInfo info = new AvAppInfo();
        info.setPath(file.getPath());
        info.setInSdcard(true);
        info.setVirusName(AVLA.getInstance().scan(file.getPath()));
        info.setLevel(1);
        new ScanRecordStore(app).saveScanInfo(info);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        await(() -> true);
        assertEquals("Trojan/Android.Spyer.b[prv,spy]", child(results(activity), 0, 0).getVirusName());

        ExpandableListView list = activity.findViewById(R.id.result_listview);
        // uninstall_btn followed by delapp_btn in the confirmation dialog deletes the file itself,
        // its record and its group.
        results(activity).getChildView(0, 0, false, null, list).findViewById(R.id.uninstall_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delapp_btn).performClick();

        assertFalse(file.exists());
        assertTrue(new ScanRecordStore(app).getScanInfoList().isEmpty());
        assertEquals(0, results(activity).getGroupCount());
    }

    @Test
    public void newlyAddedPackageIsScanned() throws Exception {
        install("com.example.fresh", "Fresh", "AVL-MARKER-SPYER");
        InstallScanReceiver receiver = broadcastAdded("com.example.fresh");
        // The new-install popup appears asynchronously after the receiver handles the broadcast.
        await(() -> ShadowDialog.getLatestDialog() instanceof NewInstallShow);
        // The receiver is expected to use goAsync rather than finish all its work inside
        // onReceive.
        assertTrue(shadowOf(receiver).wentAsync());

        assertEquals(1, new ScanRecordStore(app).getScanInfoByPkg("com.example.fresh").getLevel());
        // A notification is posted as well as the popup.
        assertFalse(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Fresh", ((TextView) popup.findViewById(R.id.install_app_name)).getText().toString());
        assertNotNull(popup.findViewById(R.id.install_ignore_btn));
        assertEquals(View.GONE, popup.findViewById(R.id.install_official_app).getVisibility());
    }

    @Test
    public void packageAddedDuringADeepScanKeepsItsResult() throws Exception {
        AVLEngine.init(app);
        ScanHelper helper = new ScanHelper(app);
        // The package is added between scanStart and scanFinished.
        helper.scanStart();
        install("com.example.fresh", "Fresh", "AVL-MARKER-SPYER");
        broadcastAdded("com.example.fresh");
        await(() -> new ScanRecordStore(app).getScanInfoByPkg("com.example.fresh") != null);
        helper.scanFinished();

        List stored = new ScanRecordStore(app).getScanInfoList();
        // Finishing the scan must keep the record written by the install scan, and that record
        // must be the only one.
        assertEquals(1, stored.size());
        assertEquals("com.example.fresh", ((AvAppInfo) stored.get(0)).getPackageName());
    }

    @Test
    public void feedbackWithoutNetworkTakesItsFailureToast() throws Exception {
        ResultActivity activity = scannedResults();
        moreMenu(activity).findViewById(R.id.popup_bottom_text).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // check_info is clicked before submitting. With no network, submit shows a toast and
        // leaves the dialog open.
        feedback.findViewById(R.id.check_info).performClick();
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
    }
}
