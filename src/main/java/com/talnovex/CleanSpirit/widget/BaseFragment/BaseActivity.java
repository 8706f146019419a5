/*
 * Base activity that owns a full-screen progress overlay for long clean or delete jobs, plus empty
 * hooks for list actions. beginLoading creates the overlay once and shows it, loadingNum updates
 * its counter, and loadingOver or stopClean hides it. While the overlay is showing, back presses
 * and its stop button both go to stopClean; otherwise back goes to onBackPress.
 */
package com.talnovex.CleanSpirit.widget.BaseFragment;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovex.CleanSpirit.R;
import com.victor.loading.rotate.RotateLoading;

/**
 * 带选择状态和清理/删除进度遮罩的 Activity
 */
public class BaseActivity extends AppCompatActivity {
    //是否是选择状态
    protected boolean mIsSelectStatus;
    /**
     * Created on the first beginLoading and reused after that; it stays null until then, which the
     * other methods check.
     */
    private View mLoadingLayout;
    private RotateLoading mLoadingView;
    private TextView mLoadingText;

    public boolean isSelectStatus() {
        return mIsSelectStatus;
    }

    protected void beginLoading(int total) {
        beginLoading(getString(R.string.loading), total);
    }

    protected void beginLoading(String text, int total) {
        if (mLoadingLayout == null) {
            mLoadingLayout = getLayoutInflater().inflate(R.layout.base_loading_layout, null);
            // addContentView lays the overlay over the existing content at full size instead of
            // replacing it.
            addContentView(mLoadingLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingView = (RotateLoading) mLoadingLayout.findViewById(R.id.loading_view);
            mLoadingText = (TextView) mLoadingLayout.findViewById(R.id.loading_text);
            mLoadingLayout.findViewById(R.id.loading_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopClean();
                }
            });
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingView.start();
        // Shows, for example, "text 0/20" for a total of 20; a later loadingNum(text, 5, 20) gives
        // "text 5/20".
        mLoadingText.setText(text + " 0/" + total);
    }

    protected void loadingNum(String text, int num, int total) {
        // Ignored before the first beginLoading.
        if (mLoadingText != null)
            mLoadingText.setText(text + " " + num + "/" + total);
    }

    protected void loadingOver(String msg) {
        hideLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty hooks for subclasses that support selection and bulk actions.
     */
    public void chooseAll() {
    }

    public void delete() {
    }

    public void save() {
    }

    public void choose() {
    }

    /** 停止清理，子类停止各自的任务 */
    public void stopClean() {
        // Overrides that do not call through to this method leave the overlay visible.
        hideLoading();
    }

    public void onBackPress() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the overlay shows, back stops the job instead of leaving the screen.
        if (mLoadingLayout != null && mLoadingLayout.getVisibility() == View.VISIBLE) {
            stopClean();
        } else {
            onBackPress();
        }
    }

    private void hideLoading() {
        if (mLoadingLayout != null) {
            mLoadingView.stop();
            mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
