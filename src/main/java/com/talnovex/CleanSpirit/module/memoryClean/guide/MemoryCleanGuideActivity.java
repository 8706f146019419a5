package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.utils.SPUtils;

/**
 * Shows over the app-details page how to stop the app; its OK button stops the guide from showing
 * again.
 */
public class MemoryCleanGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_app_clean_gudie_activity);
        findViewById(R.id.clean_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.put(getApplicationContext(), "guide_ok", true);
                finish();
            }
        });
    }
}
