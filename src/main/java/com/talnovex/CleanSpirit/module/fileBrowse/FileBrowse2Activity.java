/*
 * Shows the folders under a root path taken from the intent as a list, with a spinner while the
 * contents are scanned. Presenter2 does the scan and calls back through IView.onScanFolderOver.
 * That callback builds a FolderAdapter from the results, sorts them and replaces the spinner with
 * the list. The cleaning callbacks of IView do nothing here.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.Presenter2;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;

import java.util.ArrayList;
import java.util.Collections;

public class FileBrowse2Activity extends AppCompatActivity implements IView {
    private static final String TAG = "WClean - FileBrowse2Activity";

    /**
     * Intent extra key for the folder where browsing starts.
     */
    public static final String EXTRA_ROOT_PATH = "root_path";

    private Presenter2 presenter;

    private ActionBar mActionBar;

    private ListView mListView;

    private FolderAdapter mAdapter;

    private RotateLoading mLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browse2_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if(null!=mActionBar){
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("文件浏览");
        }
        mListView = (ListView)findViewById(R.id.folder_list);
        mLoading = (RotateLoading)findViewById(R.id.app_loading);

        // The spinner is shown right after the scan is requested and hidden only in
        // onScanFolderOver.
        presenter = new Presenter2(this);
        String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        presenter.intoFolder(rootPath,this);
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScanFolderOver(ArrayList<FolderModel> result,long cksize) {
        mAdapter = new FolderAdapter(this);
        mAdapter.setParentFolder(cksize);
        mAdapter.setList(result);
        Collections.sort(mAdapter.getList());
        mListView.setAdapter(mAdapter);
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void beginClean(int totalNum) {

    }

    @Override
    public void cleaningNum(int num, int totalNum) {

    }

    @Override
    public void cleanOver(long cleanSize) {

    }

    @Override
    public void onStopClean() {

    }

}
