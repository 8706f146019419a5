/*
 * Draws a horizontal progress bar as two thin rectangles, a reached part on the left and an
 * unreached part on the right, with a percentage label between them. Colors, heights, text size,
 * gap, label visibility, progress and max come from XML attributes at construction. The setters
 * change them later and call invalidate, so onDraw recomputes every rectangle and the label
 * position from the current size and padding. onMeasure sizes the view from the text size and bar
 * heights, and the save and restore methods carry styling and values across recreation in a
 * Bundle.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.cyroza.avllibrary.R;

public class NumberProgressBar extends View{
	private int max = 100;

    private int progress = 0;

    private String text;

    private Paint reachedPaint;
    private Paint unreachedPaint;

    private Paint textPaint;
    private float textWidth;
    private float textX;
    private float textY;


    private final int defaultTextColor = Color.rgb(66, 145, 241);
    private final int defaultReachedColor = Color.rgb(66, 145, 241);
    private final int defaultUnreachedColor = Color.rgb(204, 204, 204);


    private RectF unreachedRect = new RectF(0, 0, 0, 0);
    private RectF reachedRect = new RectF(0, 0, 0, 0);

    private boolean unreachedVisible = true;
    private boolean reachedVisible = true;
    private boolean textVisible = true;


    /**
     * dpToPx adds half a pixel, so at density 2.0 the 1.5dp reached height becomes 1.5*2+0.5 =
     * 3.5px.
     */
    private final float defaultReachedBarHeight = dpToPx(1.5f);
    private final float defaultUnreachedBarHeight = dpToPx(1.0f);
    /**
     * The default text size follows the user's font scale through scaledDensity, so 10 at
     * scaledDensity 3 gives 30px.
     */
    private final float defaultTextSize = NumberProgressBar.this.getResources().getDisplayMetrics().scaledDensity * 10;
    private final float defaultTextOffset = dpToPx(3.0f);

    private int reachedBarColor;
    private int unreachedBarColor;
    private int textColor;
    private float textSize;
    private float reachedBarHeight;
    private float unreachedBarHeight;
    private float textOffset;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
        reachedBarColor = attributes.getColor(R.styleable.NumberProgressBar_progress_reached_color, defaultReachedColor);
        unreachedBarColor = attributes.getColor(R.styleable.NumberProgressBar_progress_unreached_color, defaultUnreachedColor);
        textColor = attributes.getColor(R.styleable.NumberProgressBar_progress_text_color, defaultTextColor);
        textSize = attributes.getDimension(R.styleable.NumberProgressBar_progress_text_size, defaultTextSize);

        reachedBarHeight = attributes.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, defaultReachedBarHeight);
        unreachedBarHeight = attributes.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, defaultUnreachedBarHeight);
        textOffset = attributes.getDimension(R.styleable.NumberProgressBar_progress_text_offset, defaultTextOffset);

        // Any nonzero visibility attribute hides the label; 0, the default, keeps it shown.
        int textVisible = attributes.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0);
        if (textVisible != 0) {
            this.textVisible = false;
        }
        // Max is applied before progress, so setProgress checks the XML progress against the XML
        // max: a progress of 150 is kept when max is set to 200.
        setMax(attributes.getInt(R.styleable.NumberProgressBar_max, 100));
        setProgress(attributes.getInt(R.styleable.NumberProgressBar_progress, 0));
        attributes.recycle();
        // initPaints must run before any setter that touches a Paint, since those setters update
        // the existing Paint objects without creating them.
        initPaints();
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }
    
    /**
     * Returns the given size when the parent fixes it exactly; otherwise the suggested minimum
     * plus padding. Under AT_MOST the width takes the larger of that and the limit, so the bar
     * fills the offered width, while the height takes the smaller, so it never exceeds the limit:
     * AT_MOST height 100, minimum 30 and padding 10 give min(40, 100) = 40.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result = 0;
        int size;
        int mode;
        size = MeasureSpec.getSize(measureSpec);
        mode = MeasureSpec.getMode(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    private void initPaints() {
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedBarColor);

        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(unreachedBarColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }


    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressTextSize() {
        return textSize;
    }

    public int getReachedBarColor() {
        return reachedBarColor;
    }

    public float getReachedBarHeight() {
        return reachedBarHeight;
    }
    
    
    @Override
    protected int getSuggestedMinimumHeight() {
        // Minimum height is the tallest of the two bar heights and the text size, each truncated
        // to int.
        int max = Math.max((int) reachedBarHeight, (int) unreachedBarHeight);
        max = (int) Math.max(max, textSize);
        return max;
    }
    
    @Override
    protected int getSuggestedMinimumWidth() {
        // Minimum width is only the text size, since under AT_MOST the width grows to the offered
        // space anyway.
        return (int) textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    
    public int getUnreachedBarColor() {
        return unreachedBarColor;
    }

    public float getUnreachedBarHeight() {
        return unreachedBarHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textVisible) {
            // Integer arithmetic: progress 37 of max 200 gives 3700/200 = 18%. progress*100
            // overflows int once progress passes 21474836.
            text = String.format("%d%%", getProgress() * 100 / getMax());
            textWidth = textPaint.measureText(text);

            // At zero progress no reached bar is drawn and the label starts at the left padding.
            if (getProgress() == 0) {
                reachedVisible = false;
                textX = getPaddingLeft();
            } else {
                reachedVisible = true;
                reachedRect.left = getPaddingLeft();
                reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
                // The reached bar ends textOffset short of the progress point to leave a gap
                // before the label: inner width 300, max 100, progress 50, offset 3 and left
                // padding 10 give 300/100*50-3+10 = 157, and the label starts at 160.
                reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() - textOffset + getPaddingLeft();
                reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;
                textX = reachedRect.right + textOffset;
            }

            // Centres the glyphs vertically: ascent is negative, so subtracting half of
            // descent+ascent puts the baseline below the midline by half the glyph height.
            textY = (int) (getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f);
            // Near full progress the label would run past the right padding, so it is pinned to
            // the right edge and the reached bar is shortened to keep the gap before it.
            if ((textX + textWidth) >= getWidth() - getPaddingRight()) {
                textX = getWidth() - getPaddingRight() - textWidth;
                reachedRect.right = textX - textOffset;
            }

            // The unreached bar starts one offset after the label and is skipped entirely when no
            // room is left.
            float unreachedBarStartX = textX + textWidth + textOffset;
            if (unreachedBarStartX >= getWidth() - getPaddingRight()) {
                unreachedVisible = false;
            } else {
                unreachedVisible = true;
                unreachedRect.left = unreachedBarStartX;
                unreachedRect.right = getWidth() - getPaddingRight();
                unreachedRect.top = getHeight() / 2.0f + -unreachedBarHeight / 2.0f;
                unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
            }
        } else {
            // Without a label the two bars meet exactly at the progress point, with no gap.
            reachedVisible = true;
            unreachedVisible = true;
            reachedRect.left = getPaddingLeft();
            reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
            reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
            reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;

            unreachedRect.left = reachedRect.right;
            unreachedRect.right = getWidth() - getPaddingRight();
            unreachedRect.top = getHeight() / 2.0f + -unreachedBarHeight / 2.0f;
            unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
        }

        // Bars are drawn before the text, so the label is painted over any overlap.
        if (reachedVisible) {
            canvas.drawRect(reachedRect, reachedPaint);
        }
        if (unreachedVisible) {
            canvas.drawRect(unreachedRect, unreachedPaint);
        }
        if (textVisible) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }
    
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes straight to View. Paints are rebuilt
        // from the restored fields, and max is restored before progress so the progress range
        // check uses the saved max.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            textColor = bundle.getInt("text_color");
            textSize = bundle.getFloat("text_size");
            reachedBarHeight = bundle.getFloat("reached_bar_height");
            unreachedBarHeight = bundle.getFloat("unreached_bar_height");
            reachedBarColor = bundle.getInt("reached_bar_color");
            unreachedBarColor = bundle.getInt("unreached_bar_color");
            initPaints();
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            Parcelable savedInstance = bundle.getParcelable("saved_instance");
            super.onRestoreInstanceState(savedInstance);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key, and every key here must match the ones
        // read in onRestoreInstanceState.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getProgressTextSize());
        bundle.putFloat("reached_bar_height", getReachedBarHeight());
        bundle.putFloat("unreached_bar_height", getUnreachedBarHeight());
        bundle.putInt("reached_bar_color", getReachedBarColor());
        bundle.putInt("unreached_bar_color", getUnreachedBarColor());
        bundle.putInt("max", getMax());
        bundle.putInt("progress", getProgress());
        return bundle;
    }

    public void setMax(int maxValue) {
        // Zero or negative max is ignored, which also keeps onDraw from dividing by zero.
        if (maxValue > 0) {
            max = maxValue;
            invalidate();
        }
    }

    public void setProgress(int progressValue) {
        // Out-of-range progress is ignored rather than clamped, leaving the previous value on
        // screen.
        if (progressValue <= getMax() && progressValue >= 0) {
            progress = progressValue;
            invalidate();
        }
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
        invalidate();
    }

    public void setProgressTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        invalidate();
    }

    public void setProgressTextVisibility(int visibility) {
        // Any value other than ProgressTextVisibility.VISIBLE hides the label, which switches
        // onDraw to the gapless layout.
        if (visibility == ProgressTextVisibility.VISIBLE) {
            textVisible = true;
        } else {
            textVisible = false;
        }
        invalidate();
    }

    public void setReachedBarColor(int reachedBarColor) {
        this.reachedBarColor = reachedBarColor;
        reachedPaint.setColor(this.reachedBarColor);
        invalidate();
    }

    public void setUnreachedBarColor(int barColor) {
        this.unreachedBarColor = barColor;
        unreachedPaint.setColor(this.unreachedBarColor);
        invalidate();
    }
}
