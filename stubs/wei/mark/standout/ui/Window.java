/*
 * Stand-in for StandOut's Window (wei.mark.standout.ui, not served): the frame a StandOutWindow
 * fills, dragged about by its body when the window's flags allow it.
 */
package wei.mark.standout.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

@SuppressLint("ViewConstructor")
public class Window extends FrameLayout {

    private final StandOutWindow mService;
    private final int mId;
    private float mLastX;
    private float mLastY;

    /**
     * Builds no content, unlike StandOut's Window, whose constructor has the service create and
     * attach the window's body views; this frame starts empty.
     */
    public Window(StandOutWindow service, int id) {
        super(service);
        mService = service;
        mId = id;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((mService.getFlags(mId) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            params.x += (int) (event.getRawX() - mLastX);
            params.y += (int) (event.getRawY() - mLastY);
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
        }
        mLastX = event.getRawX();
        mLastY = event.getRawY();
        return true;
    }
}
