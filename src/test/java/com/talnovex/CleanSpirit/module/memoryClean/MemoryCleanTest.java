/*
 * Robolectric tests cover background-app cleaning. BackAppActivity lists running apps taken from
 * the MemoryTestShadows process list, and SuggestDealActivity offers uninstall or close for a
 * given set. MemoryCleanGuideActivity stores that its guide was confirmed, and CleanTopWindow
 * shows which app is closing. setUp fills the process list and the malice, system and white-list
 * tables, so each test starts from five apps plus the cleaner's own process. Closing an app opens
 * its system details page; on resume the screen re-reads the process list, so tests edit that list
 * between pause and resume and then count CloseAppBean rows.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.bean.ClosingAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.bean.MaliceAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.SystemBackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.SuggestDealActivity;
import com.talnovex.CleanSpirit.module.memoryClean.view.CleanTopWindow;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.MemoryTestShadows;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MemoryTestShadows.Processes.class, MemoryTestShadows.Memory.class},
        instrumentedPackages = "com.talnovex.CleanSpirit.utils")
public class MemoryCleanTest {

    @Before
    public void setUp() {
        MemoryTestShadows.setUp();
        // CloseAppBean starts empty so each test counts only the closes it caused.
        CacheDatabase.getLiteOrm().delete(CloseAppBean.class);
        CacheDatabase.getLiteOrm().save(new MaliceAppBean("com.bad"));
        CacheDatabase.getLiteOrm().save(new SystemBackAppBean("com.sys"));
        CacheDatabase.getLiteOrm().save(new WhiteAppBean("com.white", "", "White"));
        // Sizes run Big 100 x 1024, White 20 x 1024, Bad 10 x 1024, Sys 3584, Small 2048; the list
        // expects Big, White, Bad, so Sys (flagged true) and Small are left out.
        MemoryTestShadows.run("com.big", "Big", 100 * 1024, false);
        MemoryTestShadows.run("com.bad", "Bad", 10 * 1024, false);
        MemoryTestShadows.run("com.white", "White", 20 * 1024, false);
        MemoryTestShadows.run("com.sys", "Sys", 3584, true);
        MemoryTestShadows.run("com.small", "Small", 2 * 1024, false);
        // The cleaner's own process, left off the list despite its size.
        MemoryTestShadows.process("com.talnovex.CleanSpirit", 50 * 1024);
        SPUtils.put(RuntimeEnvironment.getApplication(), "memory_progress", 95);
    }

    private List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Reads names through the adapter, not child views, so no layout pass is needed.
            names.add(((BackAppBean) listView.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsFlagsAndClosesThroughAppDetails() {
        ActivityController<BackAppActivity> controller = Robolectric.buildActivity(BackAppActivity.class).setup();
        BackAppActivity activity = controller.get();
        ListView listView = activity.findViewById(R.id.listView);

        // Sorted by memory; own app, small apps and small system auto-starters are left out.
        List<String> expected = new ArrayList<>();
        expected.add("Big");
        expected.add("White");
        expected.add("Bad");
        assertEquals(expected, names(listView));
        // Positions follow the size order checked above.
        BackAppBean white = (BackAppBean) listView.getAdapter().getItem(1);
        BackAppBean bad = (BackAppBean) listView.getAdapter().getItem(2);
        assertTrue(white.isWhite());
        assertTrue(bad.isMaliceApp());
        View badRow = listView.getAdapter().getView(2, null, listView);
        assertEquals(activity.getString(R.string.malice_auto_start),
                ((TextView) badRow.findViewById(R.id.memory_tip)).getText().toString());
        Button tip = activity.findViewById(R.id.high_memory_tip_btn);
        // The tip count falls from 2 to 1 once Big is closed, further down.
        assertEquals(String.format(activity.getString(R.string.memory_high_tip), 2), tip.getText().toString());
        tip.performClick();
        Intent suggest = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuggestDealActivity.class.getName(), suggest.getComponent().getClassName());
        // The suggestion screen gets as many apps as the tip counts.
        assertEquals(2, suggest.getParcelableArrayListExtra("app_list").size());

        // Closing Big, the first row, starts two activities.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.clean_btn).performClick();
        // The guide opens over the details page (the latest start comes first).
        assertEquals(MemoryCleanGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Next is the system's installed-app details page for com.big.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
        assertEquals("package:com.big", details.getDataString());

        // Back from the details page while the app still runs: the row stays.
        controller.pause().resume();
        assertEquals(3, listView.getAdapter().getCount());

        // Big was added first, so index 0 drops it; the new process name only starts with com.big,
        // yet Big's row still goes.
        MemoryTestShadows.PROCESSES.remove(0);
        MemoryTestShadows.process("com.big.lite", 1024);
        controller.pause().resume();
        expected.remove("Big");
        assertEquals(expected, names(listView));
        // The finished close is stored as one row.
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));
        assertEquals(String.format(activity.getString(R.string.memory_high_tip), 1), tip.getText().toString());
        controller.destroy();
    }

    @Test
    public void appClosedFromSuggestionsLeavesThePendingCloseOnItsRow() {
        ActivityController<BackAppActivity> controller = Robolectric.buildActivity(BackAppActivity.class).setup();
        ListView listView = controller.get().findViewById(R.id.listView);
        // Row 2 is Bad; after its close starts, an event reports com.big as closed elsewhere.
        listView.getAdapter().getView(2, null, listView).findViewById(R.id.clean_btn).performClick();
        EventBus.getDefault().post(new CloseAppEvent("com.big"));

        // Index 1 is Bad's process; Big's entry at index 0 stays in the list, yet its row also
        // goes after the event.
        MemoryTestShadows.PROCESSES.remove(1);
        controller.pause().resume();
        List<String> expected = new ArrayList<>();
        expected.add("White");
        assertEquals(expected, names(listView));
        // One close is stored.
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));
        controller.destroy();
    }

    @Test
    public void suggestUninstallsBadAndClosesBigApps() {
        ArrayList<BackAppBean> apps = new ArrayList<>();
        // Flagged as malice, so its row offers uninstall instead of close.
        BackAppBean bad = new BackAppBean("", "Bad", "com.bad");
        bad.setMaliceApp(true);
        apps.add(bad);
        apps.add(new BackAppBean("", "Big", "com.big"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuggestDealActivity.class)
                .putParcelableArrayListExtra(SuggestDealActivity.EXTRA_APP_LIST, apps);
        ActivityController<SuggestDealActivity> controller = Robolectric.buildActivity(SuggestDealActivity.class, intent).setup();
        SuggestDealActivity activity = controller.get();
        ListView listView = activity.findViewById(R.id.listView);

        Button uninstall = listView.getAdapter().getView(0, null, listView).findViewById(R.id.clean_btn);
        assertEquals("缷载", uninstall.getText().toString());
        // The malice row's button starts ACTION_DELETE for its package.
        uninstall.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.bad", delete.getDataString());

        Button close = listView.getAdapter().getView(1, null, listView).findViewById(R.id.clean_btn);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        // Closing Big opens its details page by package, as on the list screen.
        assertEquals("package:com.big", shadowOf(activity).getNextStartedActivity().getDataString());
        MemoryTestShadows.PROCESSES.remove(0);
        MemoryTestShadows.process("com.big.lite", 1024);
        controller.pause().resume();
        // Only Bad's row is left once Big stops.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));
        controller.destroy();
    }

    @Test
    public void guideOkStopsTheGuide() {
        MemoryCleanGuideActivity guide = Robolectric.buildActivity(MemoryCleanGuideActivity.class).setup().get();
        guide.findViewById(R.id.clean_guide_ok).performClick();
        // guide_ok is stored as true.
        assertTrue((Boolean) SPUtils.get(guide, "guide_ok", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void topWindowShowsTheAppBeingClosed() {
        // show starts the window service through an intent; it is captured and delivered by hand
        // so the window is created.
        StandOutWindow.show(RuntimeEnvironment.getApplication(), CleanTopWindow.class, 0);
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<CleanTopWindow> controller = Robolectric.buildService(CleanTopWindow.class, show).create().startCommand(0, 1);
        CleanTopWindow window = controller.get();
        ShadowWindowManagerImpl wm = Shadow.extract(window.getSystemService(Context.WINDOW_SERVICE));
        // One window view is attached to the shadowed window manager.
        assertEquals(1, wm.getViews().size());
        EventBus.getDefault().post(new ClosingAppEvent("Big", "/none.png"));
        TextView name = wm.getViews().get(0).findViewById(R.id.app_name);
        // The event's name fills the label inside the cleaning prefix and brackets.
        assertEquals(window.getString(R.string.cleaning) + "【Big】", name.getText().toString());

        // Delivering the close intent through onStartCommand detaches the window view.
        window.onStartCommand(StandOutWindow.getCloseIntent(window, CleanTopWindow.class, 0), 0, 2);
        assertTrue(wm.getViews().isEmpty());
        controller.destroy();
    }
}
