/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served): a view that
 * draws the slices of its PieData around an optional hole, each with its formatted value, the
 * legend and the description; the pie turns under a finger when rotation is enabled.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private PieData mData;
    private String mDescription = "";
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mRotationEnabled = true;
    private float mRotationAngle = 270f;
    private float mTouchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    /** Nothing is ever highlighted in this stand-in, so this only redraws. */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, while MPAndroidChart's PieChart draws its no-data
        // text.
        if (mData == null) {
            return;
        }
        List<Entry> entries = mData.getDataSet().getYVals();
        List<Integer> colors = mData.getDataSet().getColors();
        List<String> labels = mData.getXVals();
        float d = density();
        float legendWidth = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART ? getWidth() / 3f : 0;
        float shift = mData.getDataSet().getSelectionShift() * d;
        float radius = Math.min(getWidth() - legendWidth, getHeight()) / 2f - shift;
        float cx = (getWidth() - legendWidth) / 2f;
        float cy = getHeight() / 2f;
        if (radius <= 0) {
            return;
        }
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getVal();
        }
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = mRotationAngle;
        float space = mData.getDataSet().getSliceSpace();
        mPaint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            float sweep = sum > 0 ? e.getVal() / sum * 360f : 0;
            mPaint.setColor(colors.get(e.getXIndex() % colors.size()));
            canvas.drawArc(box, angle + space / 2, Math.max(0, sweep - space), true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mData.getValueTextSize() * d);
        mPaint.setColor(mData.getValueTextColor());
        float textRadius = radius * (1 + (mDrawHole ? mHoleRadius / 100f : 0)) / 2f;
        angle = mRotationAngle;
        for (Entry e : entries) {
            float sweep = sum > 0 ? e.getVal() / sum * 360f : 0;
            double mid = Math.toRadians(angle + sweep / 2);
            float value = mUsePercentValues && sum > 0 ? e.getVal() / sum * 100f : e.getVal();
            canvas.drawText(mData.getValueFormatter().getFormattedValue(value),
                    cx + (float) (textRadius * Math.cos(mid)), cy + (float) (textRadius * Math.sin(mid)), mPaint);
            angle += sweep;
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(12 * d);
        float form = 10 * d;
        float x = getWidth() - legendWidth + mLegend.getXEntrySpace() * d;
        float y = cy - labels.size() * (form + mLegend.getYEntrySpace() * d) / 2f;
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setColor(colors.get(i % colors.size()));
            canvas.drawRect(x, y, x + form, y + form, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(labels.get(i), x + form + mLegend.getXEntrySpace() * d, y + form, mPaint);
            y += form + mLegend.getYEntrySpace() * d;
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, getWidth() - 4 * d, getHeight() - 4 * d, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotationEnabled) {
            return super.onTouchEvent(event);
        }
        float legendWidth = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART ? getWidth() / 3f : 0;
        float touch = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - (getWidth() - legendWidth) / 2f));
        // A touch here only turns the pie; in MPAndroidChart a tap on a slice also highlights it.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mRotationAngle += touch - mTouchAngle;
            invalidate();
        }
        mTouchAngle = touch;
        return true;
    }
}
