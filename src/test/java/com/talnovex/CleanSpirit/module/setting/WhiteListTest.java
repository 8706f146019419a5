/*
 * Robolectric tests that drive the settings screens for the two white lists through their views
 * and check the results in the database returned by CacheDatabase.getLiteOrm. The clean-list test
 * empties the WhiteCleanBean table and the application's skip set, then builds and scans a file
 * tree with FilesTestSupport. It adds one folder on AddCleanWhiteActivity, checks that the
 * residual clean leaves that folder's files, and removes the folder again on
 * CleanWitheListActivity. The acc-list test puts a fake package and a HOME resolver into the
 * shadow package manager, adds the app on AddAccWhiteListActivity and removes it on
 * AccWhiteListActivity.
 */
package com.talnovex.CleanSpirit.module.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity.AddAccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.accWhitelist.AccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.AddCleanWhiteActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.setting.cleanWhiteList.CleanWitheListActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static com.talnovex.CleanSpirit.module.FilesTestSupport.buildTreeAndScan;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.closeAll;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.file;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.open;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, whether it passed or failed.
        closeAll();
    }

    /**
     * The returned list may not have an adapter yet, so callers poll with waitFor until the
     * adapter exists and has the expected count.
     */
    private static ListView openList(Class<? extends android.app.Activity> screen, int listId) {
        return open(screen, null).findViewById(listId);
    }

    /**
     * A fresh row view is built straight from the adapter, with no recycled view and never
     * attached to the list, so the click only works if getView wires the child's listener itself.
     */
    private static void clickRow(ListView list, int position, int viewId) {
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    @Test
    public void cleanWhiteListIsAddedSkippedByTheCleanAndRemoved() throws Exception {
        // Clearing the table and the skip set first keeps rows or paths from an earlier test from
        // changing the counts asserted below.
        CacheDatabase.getLiteOrm().delete(WhiteCleanBean.class);
        WeChatCacheApplication.getSkipFile().clear();
        buildTreeAndScan();
        SettingActivity setting = open(SettingActivity.class, null);
        // The click only records the next intent on the shadow activity; that screen is not
        // created, so the screens below are opened directly.
        setting.findViewById(R.id.clean_white_list).performClick();
        assertEquals(CleanWitheListActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        ListView folders = openList(AddCleanWhiteActivity.class, R.id.folder_list);
        // Polls until the adapter exists and holds four folders, the count the scanned tree is
        // expected to give.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 4);
        String app = file("com.example.app").getPath();
        // The row index is found by path; if the app folder were absent, position would end at 4,
        // one past the last row.
        int position = 0;
        for (FolderModel model : ((FolderAdapter) folders.getAdapter()).getList()) {
            if (model.getPath().equals(app)) {
                break;
            }
            position++;
        }
        clickRow(folders, position, R.id.add_btn);
        // Adding drops the folder from the candidates (4 to 3) and stores its path as the only
        // WhiteCleanBean row, since the table was emptied first.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals(app, CacheDatabase.getLiteOrm().query(WhiteCleanBean.class).get(0).getPath());

        // With the folder white-listed, the residual clean must leave its files, so a file inside
        // it still exists afterwards.
        SDCardUtils.deleteResidualFile(file("com.example.app"));
        assertTrue(file("com.example.app/cache/data.tmp").exists());

        ListView white = openList(CleanWitheListActivity.class, R.id.white_list);
        waitFor(() -> white.getAdapter() != null && white.getAdapter().getCount() == 1);
        // Removing the only entry must both delete the row and take the folder's files out of the
        // skip set.
        clickRow(white, 0, R.id.remove_btn);
        assertEquals(0, CacheDatabase.getLiteOrm().query(WhiteCleanBean.class).size());
        assertFalse(WeChatCacheApplication.isSkipFile(file("com.example.app/cache/data.tmp").getPath()));
    }

    @Test
    public void accWhiteListIsAddedAndRemoved() throws Exception {
        CacheDatabase.getLiteOrm().delete(WhiteAppBean.class);
        // A package with a plain label and a resolver for the HOME intent pointing at a second
        // package are registered; the add screen is then expected to list exactly one app.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Example";
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.acc_white_list).performClick();
        assertEquals(AccWhiteListActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        ListView apps = openList(AddAccWhiteListActivity.class, R.id.white_list);
        waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1);
        // On the add screen the row button has the id remove_btn, and clicking it stores the app:
        // the first WhiteAppBean row then holds its package name.
        clickRow(apps, 0, R.id.remove_btn);
        assertEquals("com.example.app", CacheDatabase.getLiteOrm().query(WhiteAppBean.class).get(0).getPackeName());

        ListView white = openList(AccWhiteListActivity.class, R.id.white_list);
        waitFor(() -> white.getAdapter() != null && white.getAdapter().getCount() == 1);
        // Removing the single entry on the list screen must leave the table empty.
        clickRow(white, 0, R.id.remove_btn);
        assertEquals(0, CacheDatabase.getLiteOrm().query(WhiteAppBean.class).size());
    }
}
