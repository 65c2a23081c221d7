/*
 * Draws a full ring and a progress arc whose sweep is the progress out of mMax, starting at twelve
 * o'clock and running clockwise. Progress changes only through setMProgress, which stores the
 * value, schedules a redraw and reports the value to the optional listener. Stroke width and arc
 * bounds are recomputed on every draw from the current size, so the ring scales with the view.
 */
package com.quavavia.themorninggloryalarm.controls.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavavia.themorninggloryalarm.R;

/**
 * A ring with a progress arc from the top, clockwise, out of max 100. Touches are left to the
 * container, whose listener drives the progress through setMProgress.
 */
public class CircularSeekBar extends View {

    /**
     * Only onProgressChanged is called from this class; the two tracking callbacks are left to
     * whoever implements the listener.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    /**
     * No setter changes it, so the sweep is always out of 100: progress 50 is half the ring.
     */
    private int mMax = 100;
    private int mProgress;
    private OnCircularSeekBarChangeListener mListener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(getResources().getColor(R.color.ring));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(R.color.ring_progress));
    }

    /**
     * The setter that ObjectAnimator's "MProgress" property reaches. Every change is reported to
     * the listener.
     */
    public void setMProgress(int progress) {
        // The value is not clamped to 0..mMax; e.g. 150 gives a 540-degree sweep, which drawArc
        // draws as a full circle.
        mProgress = progress;
        // invalidate only schedules onDraw, so the arc changes on the next frame.
        invalidate();
        if (mListener != null) {
            // fromUser is always false, since this setter is the only source of progress here.
            mListener.onProgressChanged(this, progress, false);
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public int getMax() {
        return mMax;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A tenth of the shorter side, e.g. a 200 by 300 view gets a 20-pixel stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mRingPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        // Inset by a whole stroke on each side; the stroke is centred on the path, so the ring's
        // outer edge sits half a stroke inside the view's border.
        mArcBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mArcBounds, 0, 360, false, mRingPaint);
        // Canvas angles start at three o'clock and grow clockwise, so -90 is twelve o'clock;
        // progress 25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(mArcBounds, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
