/*
 * Inflates the accessibility guide layout and closes itself when OK is pressed. Unlike the
 * memory-clean guide, OK stores no flag, so this guide shows every time it is started.
 */
package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talnovex.CleanSpirit.R;

/**
 * Shows over the accessibility settings how to switch this app's service on.
 */
public class OpenAccessibilityGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_accessibility_guide);
        findViewById(R.id.open_access_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
