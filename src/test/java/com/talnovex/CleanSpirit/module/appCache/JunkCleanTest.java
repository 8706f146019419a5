/*
 * Exercises the junk scan and both cleaning screens on a temporary external storage folder. The
 * first test runs ScanAppCacheIntentService, which fills database tables for residual folders,
 * caches, APKs, logs, empty folders and installed apps from the ScanSD index; AppCacheActivity
 * then shows them as sections and cleans them. The other two tests build a DeepFixture and drive
 * DepthCleanActivity, including the pause dialog raised on a protected image. Helpers write
 * fixed-size files, read paths back from tables, find rows and dialog buttons, and poll through
 * waitFor, which idles the main looper between checks.
 */
package com.talnovex.CleanSpirit.module.appCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.litesuits.orm.LiteOrm;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppResidualData;
import com.talnovex.CleanSpirit.module.appCache.Interactor.ScanAppCacheIntentService;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFileData;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.depthCleanUp.DepthCleanActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private File sd;
    private LiteOrm db;

    @Before
    public void setUp() {
        // Each test gets a fresh storage folder so files from one cannot appear in another's scan;
        // ScanSD's static index and counter are reset for the same reason, as static state
        // outlives a single test.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
        sd = Environment.getExternalStorageDirectory();
        db = CacheDatabase.getLiteOrm();
        ScanSD.getSizePahts().clear();
        ScanSD.micromsg32Num = 0;
    }

    @Test
    public void scanFillsOpenScreenWhichCleansAllButWhiteListThenOffersDeepClean() throws Exception {
        IntentServiceController<ScanAppCacheIntentService> service =
                Robolectric.buildIntentService(ScanAppCacheIntentService.class, new Intent());
        // Run before any files exist, so the screen must open with the manual-cleaning label and
        // no sections.
        service.handleIntent();
        AppCacheActivity a = Robolectric.buildActivity(AppCacheActivity.class).setup().get();
        BaseSectionAdapter<String, AppData> empty = scanned(a);
        Button button = a.findViewById(R.id.one_key_clean);
        assertEquals(a.getString(R.string.manual_cleaning), button.getText().toString());
        assertEquals(0, empty.getCount());

        // dir() makes a folder holding one 8 KB file and returns the folder; file() writes the
        // given number of KB.
        File removed = dir("removedApp", "a.dat");
        File installed = dir("Android/data/com.installed.app/cache", "c.dat");
        File installed2 = dir("com.installed.app/cache", "d.dat");
        File plain = dir("netcache", "n.dat");
        File apk = file("Download/old.apk", 16);
        File log = file("applog/run.log", 4);
        File emptyDir = new File(sd, "emptyDir");
        emptyDir.mkdirs();
        File white = dir("keep/cache", "k.dat");
        // Listing "keep" as white so keep/cache, which would otherwise be cache, must survive
        // cleaning.
        db.save(new WhiteCleanBean(new File(sd, "keep").getPath(), "keep"));
        db.delete(PathsLocalModel.class);
        // The mapping ties a package to a folder; com.gone.app is not installed, so "removedApp"
        // is expected as residual.
        db.save(new PathsLocalModel("com.gone.app", "GoneApp", "removedApp"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.installed.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // With this package installed, its folders under Android/data and the bare package folder
        // count as that app's cache rather than plain cache.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The service reads the ScanSD index, so storage is indexed before the service runs.
        scanSD();
        service.handleIntent();
        service.handleIntent();

        // Six categories are expected in the scanned count: residual, installed app, APK, cache,
        // log and empty folder.
        assertEquals(String.format(a.getString(R.string.scan_app_num), 6),
                ((TextView) a.findViewById(R.id.scan_app_num)).getText().toString());
        assertEquals(Arrays.asList(removed.getPath()), paths(AppResidualData.class));
        assertEquals(Arrays.asList(plain.getPath()), paths(CacheFolderData.class));
        assertEquals(Arrays.asList(apk.getPath()), paths(APKFileData.class));
        assertEquals(Arrays.asList(log.getPath()), paths(LogFileData.class));
        assertEquals(Arrays.asList(emptyDir.getPath()), paths(EmptyFolderData.class));
        assertEquals("com.installed.app", db.query(AppInstallData.class).get(0).getPackageName());
        // The activity receives the results later, so the test waits for all six sections.
        waitFor(() -> scanned(a).getGroupList().size() == 6);
        BaseSectionAdapter<String, AppData> adapter = scanned(a);
        // The button label embeds the formatted total that the scan stored under "cache_size".
        assertEquals(String.format(Locale.CHINA, a.getString(R.string.one_key_clean),
                Formatter.formatFileSize(a, (long) SPUtils.get(a, "cache_size", 0L))), button.getText().toString());
        // The first four headings end with the "all" string plus the count "1)", while the log and
        // empty-folder headings have no count.
        assertEquals(Arrays.asList(head(a, R.string.main_residual_folder, "1)"), head(a, R.string.main_install_app, "1)"),
                head(a, R.string.apk_file, "1)"), head(a, R.string.cache_folder, "1)"), a.getString(R.string.log_files),
                a.getString(R.string.empty_folder)), adapter.getGroupList());
        // Headings and items share positions: 0 is the residual heading, 1 its folder, 2 the
        // installed-app heading and 3 that app, which is why 1 opens a browser rooted at
        // removedApp and 3 passes both app folders.
        row(a, 1).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(FileBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(removed.getPath(), browse.getStringExtra("root_path"));
        row(a, 3).performClick();
        assertArrayEquals(new String[]{installed2.getPath(), installed.getPath()},
                shadowOf(a).getNextStartedActivity().getStringArrayExtra("path_array"));

        // One press cleans every section; when done the button returns to manual cleaning and the
        // loading text reads 6/6, one step per section.
        button.performClick();
        waitFor(() -> a.getString(R.string.manual_cleaning).equals(button.getText().toString()));
        assertEquals(a.getString(R.string.cleaning) + " 6/6", ((TextView) a.findViewById(R.id.loading_text)).getText().toString());

        for (File gone : new File[]{removed, installed, installed2, plain, apk, log, emptyDir}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        assertTrue(new File(white, "k.dat").exists());
        // Cleaned categories must also leave no rows in their tables.
        assertEquals(0, db.queryCount(AppResidualData.class) + db.queryCount(APKFileData.class) + db.queryCount(LogFileData.class));
        // A second press, now on the manual-cleaning label, opens the deep-clean screen and
        // finishes this one.
        button.performClick();
        assertEquals(DepthCleanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deepCleanPausesOnProtectedImageAndKeepsWhatIsSkipped() throws Exception {
        DeepFixture f = new DeepFixture();
        DepthCleanActivity a = Robolectric.buildActivity(DepthCleanActivity.class).setup().get();
        BaseSectionAdapter<String, AppData> adapter = scanned(a);
        // Eight sections are expected; the log heading's count has a space before the bracket, and
        // the last heading is a fixed string for old thumbnails, matched by the fixture's
        // five-day-old thumbnail file.
        assertEquals(Arrays.asList(a.getString(R.string.ad_folder), head(a, R.string.cache_folder, "1)"),
                head(a, R.string.log_folder, "1 )"), a.getString(R.string.empty_folder), a.getString(R.string.image_cache_folder),
                a.getString(R.string.tmp_folder), head(a, R.string.apk_file, "1)"), "3天前微信聊天从未点开查看过的略图"),
                adapter.getGroupList());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.app_loading).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.scan_app_num)).getText().length() > 0);
        // Counting headings and items, 10 is the tmp heading and 11 its folder, so this unchecks
        // qq/temp, which must then survive along with the tmp section.
        row(a, 11).findViewById(R.id.clean_checkbox).performClick();

        a.findViewById(R.id.one_key_clean).performClick();
        // Cleaning pauses on the 600 KB photo inside qq/cache; choosing the second option keeps
        // the photo and adds the cache folder to the white list, as the assertions below check.
        answerPause(1);
        // Everything checked is cleaned, leaving only the unchecked tmp section.
        waitFor(() -> adapter.getGroupList().size() == 1);

        for (File gone : new File[]{f.ad, f.logs, f.images, f.empty, f.apk, f.thumbs}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        assertTrue(f.photo.exists());
        assertTrue(f.temp.exists());
        assertTrue(new File(f.white, "w.dat").exists());
        List<String> whitePaths = new ArrayList<>();
        for (WhiteCleanBean bean : db.query(WhiteCleanBean.class)) {
            whitePaths.add(bean.getPath());
        }
        assertTrue(whitePaths.contains(f.cache.getPath()));
        assertEquals(Arrays.asList(a.getString(R.string.tmp_folder)), adapter.getGroupList());
        // A positive "clean_size" shows the freed size was stored.
        assertTrue((long) SPUtils.get(a, "clean_size", 0L) > 0);
    }

    @Test
    public void stoppedDeepCleanStillEndsAndFreesTheRows() throws Exception {
        DeepFixture f = new DeepFixture();
        DepthCleanActivity a = Robolectric.buildActivity(DepthCleanActivity.class).setup().get();
        BaseSectionAdapter<String, AppData> adapter = scanned(a);
        a.findViewById(R.id.one_key_clean).performClick();
        // The pause dialog appearing means cleaning has reached the protected photo.
        waitFor(() -> confirm() != null);

        // Stopping while paused, then answering with the first option, must still let cleaning
        // end.
        a.stopClean();
        answerPause(0);
        // Rows are polled by clicking item 5 until it starts an activity, which shows the rows
        // respond again after the stop.
        waitFor(() -> {
            row(a, 5).performClick();
            return shadowOf(a).getNextStartedActivity() != null;
        });

        // Only the ad folder, cleaned before the pause, is gone; logs and the APK remain and all
        // eight sections stay listed.
        assertFalse(f.ad.exists());
        assertTrue(f.logs.exists());
        assertTrue(f.apk.exists());
        assertEquals(8, adapter.getGroupList().size());
        assertTrue((long) SPUtils.get(a, "clean_size", 0L) > 0);
    }

    /**
     * Builds a tree under qq/ covering ads, cache with a large photo, logs, temp and images, plus
     * an APK, an empty folder, a white-listed folder and an old thumbnail folder, then indexes
     * storage.
     */
    private class DeepFixture {
        final File ad, cache, photo, logs, temp, images, empty, apk, white, thumbs;

        DeepFixture() throws Exception {
            ad = dir("qq/advertise", "a.dat");
            cache = dir("qq/cache", "c.dat");
            photo = file("qq/cache/photo.jpg", 600);
            logs = dir("qq/logs", "l.dat");
            temp = dir("qq/temp", "t.dat");
            images = dir("qq/images", "x.png");
            file("qq/images/y.png", 4);
            empty = new File(sd, "emptyDir");
            empty.mkdirs();
            apk = file("Download/app.apk", 16);
            white = dir("white/cache", "w.dat");
            thumbs = dir("tencent/MicroMsg/0123456789abcdef0123456789abcdef/image2/ab/cd", "th_1");
            // Backdated five days so the thumbnail is older than the three days in the thumbnail
            // heading; the multiplication is done in long.
            new File(thumbs, "th_1").setLastModified(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
            db.save(new WhiteCleanBean(new File(sd, "white").getPath(), "white"));
            scanSD();
        }
    }

    /**
     * Writes kb × 1024 zero bytes, e.g. 16 gives 16384, so sizes stay predictable; missing parent
     * folders are created first.
     */
    private File file(String path, int kb) throws IOException {
        File file = new File(sd, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[kb * 1024]);
        }
        return file;
    }

    private File dir(String path, String child) throws IOException {
        // Returns the parent folder so a test can hold a non-empty directory, with the 8 KB child
        // inside it.
        return file(path + "/" + child, 8).getParentFile();
    }

    private List<String> paths(Class<? extends AppData> type) {
        List<String> paths = new ArrayList<>();
        for (AppData data : db.query(type)) {
            paths.add(data.getPath());
        }
        return paths;
    }

    private static String head(Activity a, int name, String tail) {
        // Builds a section heading as label, then the "all" string, then the given tail.
        return a.getString(name) + a.getString(R.string.all) + tail;
    }

    @SuppressWarnings("unchecked")
    private static BaseSectionAdapter<String, AppData> scanned(Activity a) throws Exception {
        // Non-empty button text is taken as the sign the screen has loaded its sections before the
        // adapter is returned.
        waitFor(() -> ((TextView) a.findViewById(R.id.one_key_clean)).getText().length() > 0);
        return (BaseSectionAdapter<String, AppData>) ((android.widget.ListView) a.findViewById(R.id.app_list_view)).getAdapter();
    }

    private static View row(Activity a, int position) {
        android.widget.ListView list = a.findViewById(R.id.app_list_view);
        // Asks the adapter for a new view at that position, so clicks work without the ListView
        // having laid out its rows.
        return list.getAdapter().getView(position, null, list);
    }

    private static void scanSD() throws Exception {
        new ScanSD().getDuList();
        // getDuList starts indexing storage and isSCanOver is polled until it reports done.
        waitFor(ScanSD::isSCanOver);
    }

    /**
     * Finds the showing dialog's compound buttons in tree order, clicks the one at the given
     * index, then presses confirm.
     */
    private static void answerPause(int choice) throws Exception {
        waitFor(() -> confirm() != null);
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        List<View> radios = new ArrayList<>();
        for (View v : views) {
            if (v instanceof CompoundButton) {
                radios.add(v);
            }
        }
        radios.get(choice).performClick();
        confirm().performClick();
    }

    /**
     * Returns the showing dialog's view whose text is 确认, or null so callers can poll until the
     * dialog appears.
     */
    private static View confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        for (View v : views) {
            if (v instanceof TextView && "确认".equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Depth-first, each parent before its children, so the list order follows the layout order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1500 rounds of 10 ms, about 15 s, with the main looper idled each round; the final
        // assertion fails on timeout.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
