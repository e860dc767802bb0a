package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * Stand-in for the Crystal range seekbar library (not served): a bar between a minimum and a maximum with two
 * thumbs; a touch moves the nearer thumb there and tells the listener the chosen range.
 */
public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0;
    private float maxValue = 100;
    private float selectedMin = 0;
    private float selectedMax = 100;
    private float startMin = 0;
    private float startMax = 100;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    /**
     * The XML attributes are not read here, unlike the library, which takes its range and its
     * colors from them.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The lowest value; the chosen range starts there again. */
    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        selectedMin = value;
        invalidate();
        return this;
    }

    /** The highest value; the chosen range ends there again. */
    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        selectedMax = value;
        invalidate();
        return this;
    }

    /** Where the lower thumb starts, once apply() is called. */
    public CrystalRangeSeekbar setMinStartValue(float value) {
        startMin = value;
        return this;
    }

    /** Where the upper thumb starts, once apply() is called. */
    public CrystalRangeSeekbar setMaxStartValue(float value) {
        startMax = value;
        return this;
    }

    /** Puts the thumbs on their start values, within the bar. */
    public void apply() {
        selectedMin = Math.max(minValue, Math.min(startMin, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(startMax, maxValue));
        invalidate();
    }

    /** The listener is told the chosen range at once, then on each change. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        if (listener != null) listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) return false;
        float fraction = Math.max(0, Math.min(1, event.getX() / getWidth()));
        float value = Math.round(minValue + fraction * (maxValue - minValue));
        if (Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) && value <= selectedMax) {
            selectedMin = value;
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (listener != null) listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float range = maxValue - minValue == 0 ? 1 : maxValue - minValue;
        float start = (selectedMin - minValue) / range * getWidth();
        float end = (selectedMax - minValue) / range * getWidth();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(start, y - 2, end, y + 2, paint);
        canvas.drawCircle(start, y, y / 2, paint);
        canvas.drawCircle(end, y, y / 2, paint);
    }
}
