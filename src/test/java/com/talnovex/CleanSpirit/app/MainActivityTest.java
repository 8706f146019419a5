/*
 * Tests the main screen under Robolectric, building on EngineTestBase for app, await and install.
 * openMain writes a storage tree, runs the real storage scan and sets the main screen up.
 * runStartedScans then runs the services the screen queued, synchronously on the test thread.
 * assertOpens clicks an entry, checks the started intent's class and opens the target through
 * FilesTestSupport.open so that closeAll can destroy it later. leave tears down by hand, because
 * the main screen itself is never destroyed.
 */
package com.talnovex.CleanSpirit.app;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyroza.engine.EngineTestBase;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.MainActivityPresenter;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.module.PayReward.PayRewardActivity;
import com.talnovex.CleanSpirit.module.RecycleBin.RecycleActivity;
import com.talnovex.CleanSpirit.module.appCache.AppCacheActivity;
import com.talnovex.CleanSpirit.module.feedback.Feedback2Activity;
import com.talnovex.CleanSpirit.module.MediaTestSupport;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.image.ImageActivity;
import com.talnovex.CleanSpirit.module.memoryChart.view.MemoryChartActivity;
import com.talnovex.CleanSpirit.module.music.MusicActivity;
import com.talnovex.CleanSpirit.module.other.OtherActivity;
import com.talnovex.CleanSpirit.module.sdcardChart.SDCardActivity;
import com.talnovex.CleanSpirit.module.search.SearchActivity;
import com.talnovex.CleanSpirit.module.setting.SettingActivity;
import com.talnovex.CleanSpirit.module.video.VideoActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.talnovex.CleanSpirit.module.FilesTestSupport.buildTreeAndScan;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.closeAll;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends EngineTestBase {
    /**
     * Set by openMain; leave reads it, so every test must call openMain first.
     */
    private ActivityController<MainActivity> controller;

    /** MainActivity ends the process in onDestroy: it is left open, and only leaves the event bus. */
    @After
    public void leave() throws Exception {
        // Destroys every screen that assertOpens opened.
        closeAll();
        MainActivity main = controller.pause().stop().get();
        EventBus.getDefault().unregister(main);
        // Destroy is skipped, so its cleanup is done here: the presenter sits in the private field
        // mPresenter and is reached by reflection.
        Field presenter = MainActivity.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        ((MainActivityPresenter) presenter.get(main)).onDestroy();
    }

    private MainActivity openMain() throws Exception {
        // A JPEG is written before the scan, so the photo count asserted later is above zero.
        MediaTestSupport.jpeg("Download/pic.jpg", 260, System.currentTimeMillis());
        buildTreeAndScan();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the area scans that the main screen started, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedScans() throws Exception {
        // handleIntent runs each service's work synchronously on this thread. This differs from
        // StartApp, which sends a start command and waits for the service to stop itself. Services
        // queued during the run are drained as well.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity, so the click must start exactly one. Building the target
     * screen with that intent checks that it sets up with a decor view.
     */
    private void assertOpens(Activity from, int id, Class<? extends Activity> screen) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull(open(screen, intent).getWindow().getDecorView());
    }

    @Test
    public void showsTheScannedCountsAndOpensEveryScreen() throws Exception {
        MainActivity main = openMain();
        // The scan layout is hidden as soon as the screen opens, before any queued scan has run.
        assertEquals(View.GONE, main.findViewById(R.id.scan_layout).getVisibility());
        runStartedScans();
        // Done once all three progress views are hidden, meaning the image, video and app scans
        // have posted their results.
        await(() -> main.findViewById(R.id.image_scan_progress).getVisibility() == View.GONE
                && main.findViewById(R.id.video_scan_progress).getVisibility() == View.GONE
                && main.findViewById(R.id.app_scan_progress).getVisibility() == View.GONE);
        long photos = CacheDatabase.getLiteOrm().queryCount(Photo.class);
        assertTrue(photos > 0);
        // The image entry shows the photo count from the database, formatted into
        // discover_image_cache.
        assertEquals(main.getString(R.string.discover_image_cache, photos), text(main, R.id.discover_image_cache));
        assertTrue(text(main, R.id.storage_text).contains("/"));

        assertOpens(main, R.id.app_cache_layout, AppCacheActivity.class);
        assertOpens(main, R.id.image_cache_layout, ImageActivity.class);
        assertOpens(main, R.id.video_cache_layout, VideoActivity.class);
        assertOpens(main, R.id.acc_app_layout, SearchActivity.class);
        assertOpens(main, R.id.memory, MemoryChartActivity.class);
        assertOpens(main, R.id.storage, SDCardActivity.class);
        assertOpens(main, R.id.more_service_layout, FileBrowseActivity.class);
        assertOpens(main, R.id.reward_btn1, PayRewardActivity.class);

        // The click fills discover_other_cache with the count of OtherData rows.
        main.findViewById(R.id.one_key_close_backApp).performClick();
        assertEquals(main.getString(R.string.discover_other_cache, CacheDatabase.getLiteOrm().queryCount(OtherData.class)),
                text(main, R.id.discover_other_cache));
        assertOpens(main, R.id.other_cache_layout, OtherActivity.class);
        assertOpens(main, R.id.music_cache_layout, MusicActivity.class);
        assertOpens(main, R.id.recycle_layout, RecycleActivity.class);
        // This entry starts a market link for the app's own package, not a screen.
        main.findViewById(R.id.file_browse_layout1).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.local_image_layout).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr"));
        // No WeChat is installed under Robolectric, so this entry only shows a toast.
        main.findViewById(R.id.reward_layout).performClick();
        assertEquals("您的手机上未安装微信!", ShadowToast.getTextOfLatestToast());

        // The popup is opened again before each item; assertOpensFromMenu reads the latest popup
        // window.
        shadowOf(main).clickMenuItem(R.id.context_menu);
        assertOpensFromMenu(main, R.id.menu_setting, SettingActivity.class);
        shadowOf(main).clickMenuItem(R.id.context_menu);
        assertOpensFromMenu(main, R.id.menu_feedback, Feedback2Activity.class);
    }

    /**
     * Only checks the started class name; unlike assertOpens, the target screen is not built.
     */
    private void assertOpensFromMenu(MainActivity main, int item, Class<? extends Activity> screen) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void virusScanRunsFromTheMainScreen() throws Exception {
        // One installed app gives the virus scan something to go through.
        install("com.example.clean", "Clean", "plain content");
        MainActivity main = openMain();
        main.findViewById(R.id.depth_clean_up).performClick();
        // While the scan runs, the title shows the stop text; once scan_virus reads 已经扫描, it
        // switches to scan_virus2.
        assertEquals(main.getString(R.string.stop_scan_virus), text(main, R.id.scan_virus_title));
        await(() -> "已经扫描".equals(text(main, R.id.scan_virus)));
        assertEquals(main.getString(R.string.scan_virus2), text(main, R.id.scan_virus_title));
    }
}
