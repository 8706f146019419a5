/*
 * Stand-in for lzyzsd's ArcProgress (com.github.lzyzsd.circleprogress, not served): a 270 degree
 * arc filled to the progress (of 100) in the finished colour, with the percentage in the middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private int mFinishedStrokeColor = Color.WHITE;

    /**
     * XML attributes are ignored here, unlike the library's view, which reads its colours and
     * sizes from its styled attributes.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        mFinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 4 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF(stroke, stroke, size - stroke, size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.argb(90, 255, 255, 255));
        canvas.drawArc(box, 135, 270, false, mPaint);
        mPaint.setColor(mFinishedStrokeColor);
        canvas.drawArc(box, 135, 270 * mProgress / 100f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 5);
        canvas.drawText(mProgress + "%", size / 2, size / 2 + size / 15, mPaint);
    }
}
