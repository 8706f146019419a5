/*
 * Checks that a white-list row saved in CacheDatabase takes effect only once the application's
 * onCreate runs again. After that, isSkipFile matches the folder itself and any path below it. It
 * does not match a sibling whose name starts with the folder's name, or the folder's parent.
 */
package com.talnovex.CleanSpirit.app;

import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeChatCacheApplicationTest {

    @Test
    public void whiteListedFolderAndWhatLiesUnderItAreSkippedAfterRestart() {
        WeChatCacheApplication app = (WeChatCacheApplication) RuntimeEnvironment.getApplication();
        String folder = new File(app.getExternalFilesDir(null), "Pictures").getAbsolutePath();
        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(folder, "Pictures"));
        // Before the restart the saved row is not yet applied.
        assertFalse(WeChatCacheApplication.isSkipFile(folder));

        app.onCreate();

        assertTrue(WeChatCacheApplication.isSkipFile(folder));
        assertTrue(WeChatCacheApplication.isSkipFile(folder + "/2016/a.jpg"));
        // "Pictures2" shares the text prefix but not the folder boundary, so it is not skipped.
        assertFalse(WeChatCacheApplication.isSkipFile(folder + "2/a.jpg"));
        assertFalse(WeChatCacheApplication.isSkipFile(new File(folder).getParent()));
    }
}
