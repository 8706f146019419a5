/*
 * Screen with four feedback-type buttons, and the activity itself is the click listener for all
 * four. A tap maps the button to a FeedbackContentActivity.FeedbackType and opens
 * FeedbackContentActivity with that type's ordinal in the FEEDBACK_TYPE_EXTRA extra. Resume and
 * pause are forwarded to MobclickAgent for usage statistics.
 */
package com.talnovex.CleanSpirit.module.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;

/**
 * 问题反馈：选择反馈类型
 */
public class Feedback2Activity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_type_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.use_feedback).setOnClickListener(this);
        findViewById(R.id.false_delete_feedback).setOnClickListener(this);
        findViewById(R.id.no_clean_feedback).setOnClickListener(this);
        findViewById(R.id.other_feedback).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and closes this screen; the super call still
        // runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        FeedbackContentActivity.FeedbackType type;
        switch (v.getId()) {
            case R.id.false_delete_feedback:
                type = FeedbackContentActivity.FeedbackType.FALSE_DELETE;
                break;
            case R.id.no_clean_feedback:
                type = FeedbackContentActivity.FeedbackType.NO_CLEAN;
                break;
            case R.id.other_feedback:
                type = FeedbackContentActivity.FeedbackType.OTHER;
                break;
            // use_feedback lands here, and so does any other view id, giving FeedbackType.USE.
            default:
                type = FeedbackContentActivity.FeedbackType.USE;
                break;
        }
        Intent intent = new Intent(this, FeedbackContentActivity.class);
        // The type travels as an int ordinal, so the receiver must map it back using the same enum
        // order.
        intent.putExtra(FeedbackContentActivity.FEEDBACK_TYPE_EXTRA, type.ordinal());
        startActivity(intent);
    }
}
