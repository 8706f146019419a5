/*
 * Stand-in for grabner's CircleProgressView (at.grabner.circleprogress, not served): a ring filled
 * to the value (of 100).
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mValue;

    /**
     * Only the base View reads attrs; the library's own attributes, such as bar colour, are
     * ignored, and the colours here are fixed.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF(stroke, stroke, size - stroke, size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(box, 0, 360, false, mPaint);
        mPaint.setColor(Color.rgb(63, 81, 181));
        canvas.drawArc(box, -90, 360 * mValue / 100f, false, mPaint);
    }
}
