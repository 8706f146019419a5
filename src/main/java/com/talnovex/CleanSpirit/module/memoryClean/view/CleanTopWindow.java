/*
 * Shows a floating StandOut window covering the whole screen while apps are being closed, with a
 * spinning loader and the icon and name of the app currently being closed. The service registers
 * with the default EventBus for its lifetime, and each ClosingAppEvent replaces the icon and the
 * name. Event handling writes into the views that createAndAttachView stores, so it depends on
 * that call having run first.
 */
package com.talnovex.CleanSpirit.module.memoryClean.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.ClosingAppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class CleanTopWindow extends StandOutWindow {

    private ImageView mAppIcon;

    private TextView mAppName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration follows super.onCreate, and onDestroy unregisters, so the bus stops
        // delivering to and referencing this service once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode given, EventBus runs this handler on the thread that posted the event.
     */
    @Subscribe
    public void onClosingAppEvent(ClosingAppEvent event) {
        Picasso.with(getApplicationContext()).load("file://" + event.getIconPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565).fit().error(R.mipmap.ic_launcher).into(
                mAppIcon);
        // The label is the localized cleaning text followed by the app name inside 【】 brackets.
        mAppName.setText(getString(R.string.cleaning) + "【" + event.getAppName() + "】" );
    }


    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // 创建并添加页面内容
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.back_top_view, frame, true);

        final RotateLoading rotateLoading = (RotateLoading) layout.findViewById(R.id
                .app_loading);
        // The loader starts spinning as soon as the window is built and is not stopped anywhere in
        // this class.
        rotateLoading.start();

        mAppIcon = (ImageView) layout.findViewById(R.id.clean_app_logo);
        mAppName = (TextView) layout.findViewById(R.id.app_name);
    }

    @Override
    public String getAppName() {
        return "CleanTopWindow";
    }

    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);
        // Width and height come from the default display, so the window spans the full screen;
        // Integer.MIN_VALUE is passed as both position values, leaving their meaning to
        // StandOutLayoutParams.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        return new StandOutLayoutParams(id, screenWidth, screenHeight, Integer.MIN_VALUE,
                Integer.MIN_VALUE);
    }

    @Override
    public int getFlags(int id) {
        // The base flags are extended so the window body can be dragged and the window does not
        // take input focus.
        return super.getFlags(id)
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to close the CleanTopWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification sends StandOut's close intent for this window id.
        return StandOutWindow.getCloseIntent(this, CleanTopWindow.class, id);
    }
}
