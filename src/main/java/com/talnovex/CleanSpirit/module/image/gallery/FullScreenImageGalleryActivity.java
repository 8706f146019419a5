package com.talnovex.CleanSpirit.module.image.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FullScreenImageGalleryActivity extends AppCompatActivity {
    private ArrayList<String> mImages;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image_gallery_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The adapter's count and the title both read this list, so it is set before the adapter
        // is attached.
        mImages = getIntent().getStringArrayListExtra("images");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // The explicit updateTitle after this sets the first title, so starting at position 0 of 5
        // shows "1/5".
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        updateTitle();
    }

    private void updateTitle() {
        if (getSupportActionBar() != null) {
            // Pages are zero-based, so the third of five images reads "3/5".
            getSupportActionBar().setTitle((mViewPager.getCurrentItem() + 1) + "/" + mImages.size());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.full_screen_gallery_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.delete) {
            String path = mImages.get(mViewPager.getCurrentItem());
            RecyclePresenter.recycle(path.replace("file://", ""));
            // If the file still exists after recycling, the list, pager and title are left
            // unchanged.
            if (new File(path.replace("file://", "")).exists()) {
                return true;
            }
            // Removal is by value, so only the first equal string is dropped.
            mImages.remove(path);
            EventBus.getDefault().post(new DeleteSingeImageEvent(path));
            if (mImages.isEmpty()) {
                finish();
            } else {
                // This rebuilds the visible pages only because getItemPosition answers
                // POSITION_NONE.
                mViewPager.getAdapter().notifyDataSetChanged();
                updateTitle();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and re-create them
            // all, so a deleted image can't stay on screen at its old index.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The image is scaled to the screen's pixel size with centerInside, so the whole
            // picture fits and keeps its aspect ratio.
            Picasso.with(container.getContext()).load(mImages.get(position))
                    .resize(metrics.widthPixels, metrics.heightPixels).centerInside().into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
