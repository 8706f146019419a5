/*
 * Settings screen with two rows: one opens CleanWitheListActivity and the other opens
 * AccWhiteListActivity. The up arrow closes it.
 */
package com.talnovex.CleanSpirit.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.accWhitelist.AccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.cleanWhiteList.CleanWitheListActivity;

/**
 * 设置
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Both rows use this activity as their click listener; onClick tells them apart by view
        // id.
        findViewById(R.id.clean_white_list).setOnClickListener(this);
        findViewById(R.id.acc_white_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids are ignored.
        switch (v.getId()) {
            case R.id.clean_white_list:
                startActivity(new Intent(this, CleanWitheListActivity.class));
                break;
            case R.id.acc_white_list:
                startActivity(new Intent(this, AccWhiteListActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the item still goes on to the base handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
