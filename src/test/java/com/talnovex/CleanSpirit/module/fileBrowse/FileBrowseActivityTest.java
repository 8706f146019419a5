/*
 * Robolectric tests drive FileBrowseActivity through its folder list. Each test opens the screen
 * with no extras, a "path_array" extra or a "root_path" extra, and waits for the FolderAdapter to
 * fill. It then clicks rows and picks overflow menu entries, and checks files on disk, whitelist
 * rows in the LiteOrm database and the size header. setUp runs buildTreeAndScan and saves a
 * PathsLocalModel tying com.example.app to the name Example; tearDown closes opened screens and
 * stops the CsServer when one was started. The list field is read by every row helper, so a test
 * must set it before calling any of them.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import csserver.CsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.talnovex.CleanSpirit.module.FilesTestSupport.buildTreeAndScan;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.chooseMenu;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.closeAll;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.open;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.file;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileBrowseActivityTest {
    /**
     * Folder list of the screen under test; adapter(), paths() and click() all read it, so each
     * test assigns it right after opening the activity.
     */
    private ListView list;
    /**
     * Only the first test creates a server; elsewhere it stays null, which tearDown checks before
     * stopping it.
     */
    private CsServer server;

    @Before
    public void setUp() throws Exception {
        buildTreeAndScan();
        // Links the com.example.app folder to the display name Example, which the first test
        // expects on that folder's row.
        CacheDatabase.getLiteOrm().save(new PathsLocalModel("com.example.app", "Example", "com.example.app"));
    }

    @After
    public void tearDown() {
        closeAll();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * True when any request the server logged begins with the prefix, so query parameters after
     * the prefix do not matter.
     */
    private boolean received(String prefix) {
        for (String request : server.getReceived()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private FolderAdapter adapter() {
        return (FolderAdapter) list.getAdapter();
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (FolderModel model : adapter().getList()) {
            paths.add(model.getPath());
        }
        return paths;
    }

    private void click(String relative, int viewId) {
        // Rows are found by absolute path, not by position, because the list is ordered by size
        // and shifts after deletes; an unknown path gives -1.
        int position = paths().indexOf(file(relative).getPath());
        // Builds a fresh row view through the adapter and clicks a child in it, so the adapter's
        // own listeners run; R.id.root_layout enters a folder and R.id.checkbox selects it.
        adapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    /**
     * Selects the row, picks the delete menu entry, then presses the positive button of the latest
     * dialog the delete leaves open.
     */
    private void deleteFolder(String relative) {
        click(relative, R.id.checkbox);
        chooseMenu("删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Message text of the latest dialog; after a delete it holds the cleaned-size report that the
     * first test compares.
     */
    private static String cleanedMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Counts WhiteCleanBean rows whose _path column equals the absolute path, so 1 means
     * whitelisted and 0 means cleared.
     */
    private long whiteCount(String relative) {
        return CacheDatabase.getLiteOrm().queryCount(new QueryBuilder<>(WhiteCleanBean.class)
                .where("_path = ?", (Object[]) new String[]{file(relative).getPath()}));
    }

    @Test
    public void browseEnterDeleteAndWhiteList() throws Exception {
        // Started before the screen opens so the statistics requests it sends are captured for
        // received().
        server = new CsServer(Config.BASE_URL);
        FileBrowseActivity activity = open(FileBrowseActivity.class, null);
        list = activity.findViewById(R.id.folder_list);
        // With no extras the top level shows four entries; loading is asynchronous, so wait until
        // the adapter exists and holds all four.
        waitFor(() -> adapter() != null && adapter().getCount() == 4);
        // largest first, the app's folder carries its owner
        assertEquals(file("Download").getPath(), paths().get(0));
        FolderModel app = adapter().getList().get(paths().indexOf(file("com.example.app").getPath()));
        assertEquals("Example", app.getAppName());

        // Entering Pictures replaces the list with its two files.
        click("Pictures", R.id.root_layout);
        waitFor(() -> paths().contains(file("Pictures/photo.png").getPath()));
        assertEquals(2, adapter().getCount());

        click("Pictures/photo.png", R.id.checkbox);
        chooseMenu("删除");
        // Waits for the file to leave the disk and its row to leave the list before reading the
        // report dialog.
        waitFor(() -> !file("Pictures/photo.png").exists() && adapter().getCount() == 1);
        String firstCleaned = cleanedMessage();
        click("Pictures/logo.png", R.id.checkbox);
        chooseMenu("删除");
        waitFor(() -> adapter().getCount() == 0);
        // each clean reports its own size; the two files take the same room
        assertEquals(firstCleaned, cleanedMessage());
        // both cleans come off the folder's size
        assertEquals(Formatter.formatFileSize(activity, 0),
                ((TextView) activity.findViewById(R.id.space_size)).getText().toString());

        // Back leaves Pictures for the top level, where Documents is listed again.
        activity.onBackPressed();
        waitFor(() -> paths().contains(file("Documents").getPath()));
        click("Documents", R.id.checkbox);
        chooseMenu("标记为白名单");
        assertEquals(1, whiteCount("Documents"));
        // The whitelist report names the folder by its path relative to the tree root; the two
        // folder statistics requests must arrive as well.
        waitFor(() -> received("/statistics/folder?") && received("/statistics/secondfolder?")
                && received("/statistics/AddWitheList?path=Documents"));
        click("Documents", R.id.checkbox);
        chooseMenu("清除白名单");
        assertEquals(0, whiteCount("Documents"));
        // Clearing the whitelist only drops the database row; the folder's files stay on disk.
        assertTrue(file("Documents/report.doc").exists());
    }

    @Test
    public void whiteListKeepsFilesThroughParentDeleteUntilCleared() throws Exception {
        // Child given before parent; both paths become rows, and no others.
        Intent intent = new Intent().putExtra("path_array",
                new String[]{file("com.example.app/cache").getPath(), file("com.example.app").getPath()});
        FileBrowseActivity activity = open(FileBrowseActivity.class, intent);
        list = activity.findViewById(R.id.folder_list);
        waitFor(() -> adapter() != null && adapter().getCount() == 2);
        click("com.example.app/cache", R.id.checkbox);
        chooseMenu("标记为白名单");
        // Deleting the parent while its cache child is whitelisted removes the parent row yet
        // keeps the child's file.
        deleteFolder("com.example.app");
        waitFor(() -> adapter().getCount() == 1);
        assertTrue(file("com.example.app/cache/data.tmp").exists());

        click("com.example.app/cache", R.id.checkbox);
        chooseMenu("清除白名单");
        // Once the mark is cleared, deleting the same child removes its file.
        deleteFolder("com.example.app/cache");
        waitFor(() -> !file("com.example.app/cache/data.tmp").exists());
    }

    @Test
    public void rootPathListsEveryFileBelowAndCountsTheFolderOnce() throws Exception {
        // root_path lists every entry under one folder instead of the top level.
        Intent intent = new Intent().putExtra("root_path", file("com.example.app").getPath());
        FileBrowseActivity activity = open(FileBrowseActivity.class, intent);
        list = activity.findViewById(R.id.folder_list);
        waitFor(() -> adapter() != null);
        // folder rows do not open here, so the nested file is listed too
        assertTrue(paths().contains(file("com.example.app/cache/data.tmp").getPath()));
        FolderModel root = adapter().getList().get(paths().indexOf(file("com.example.app").getPath()));
        // The header shows the root's size alone, not summed again with the entries listed under
        // it.
        assertEquals(Formatter.formatFileSize(activity, root.getSize()),
                ((TextView) activity.findViewById(R.id.space_size)).getText().toString());
    }

    @Test
    public void pathArrayListsTheGivenPaths() throws Exception {
        Intent intent = new Intent().putExtra("path_array",
                new String[]{file("Documents/paper.pdf").getPath(), file("com.example.app").getPath()});
        FileBrowseActivity activity = open(FileBrowseActivity.class, intent);
        list = activity.findViewById(R.id.folder_list);
        waitFor(() -> adapter() != null);
        // Rows go by size, so the folder comes ahead of the single file although it was given
        // second.
        assertEquals(file("com.example.app").getPath(), paths().get(0));
        assertEquals(2, adapter().getCount());
        // The second row, the given file, is not typed as a folder.
        assertFalse(adapter().getList().get(1).getType() == com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType.FOLDER);
    }
}
