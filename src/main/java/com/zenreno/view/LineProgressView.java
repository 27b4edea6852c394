/*
 * Draws a horizontal bar whose filled part follows the ProgressBar progress, and animates that
 * progress toward a target. Colors and thickness come from XML attributes read once in the
 * constructor; the thickness also fixes the measured height. Each public setProgressInTime call
 * cancels any running animation, derives a duration from the distance to travel, and drives
 * setProgress frame by frame. Reaching the maximum hides the view and calls the listener half a
 * second later. The view starts GONE, and dis() cancels, hides and resets to zero.
 */
package com.zenreno.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.zenreno.R;
import com.zenreno.util.PixelUtil;

public class LineProgressView extends ProgressBar {
    private int mReachBarColor = Color.parseColor("#108ee9");
    private int mNormalBarColor = Color.parseColor("#FFD3D6DA");
    /**
     * Thickness in pixels, used both as each paint's stroke width and as the measured height, so
     * the stroke fills the view exactly.
     */
    private int mBarSize = PixelUtil.dp2px(getContext(), 50);
    private Paint mReachPaint;
    private Paint mNormalPaint;
    private ValueAnimator mProgressAnimator;
    /**
     * The one-argument setProgressInTime never clears this, so a listener set earlier still fires
     * on later finishes.
     */
    private OnAnimFinishListener mOnAnimFinishListener;

    public LineProgressView(Context context) {
        this(context, null);
    }

    public LineProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttributes(attrs);
        initPaint();
        // Stays hidden until setProgressInTime starts an animation.
        setVisibility(GONE);
    }

    protected void obtainAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LineProgressView);
        // Anything absent keeps its field default.
        if (ta.hasValue(R.styleable.LineProgressView_lineReachColor)) {
            mReachBarColor = ta.getColor(R.styleable.LineProgressView_lineReachColor, mReachBarColor);
        }
        if (ta.hasValue(R.styleable.LineProgressView_lineNormalColor)) {
            mNormalBarColor = ta.getColor(R.styleable.LineProgressView_lineNormalColor, mNormalBarColor);
        }
        if (ta.hasValue(R.styleable.LineProgressView_lineSize)) {
            mBarSize = ta.getDimensionPixelSize(R.styleable.LineProgressView_lineSize, mBarSize);
        }
        ta.recycle();
    }

    /**
     * Must run after obtainAttributes, because it copies the colors and size into the paints only
     * once.
     */
    protected void initPaint() {
        // reach
        mReachPaint = new Paint();
        mReachPaint.setColor(mReachBarColor);
        mReachPaint.setStyle(Paint.Style.FILL);
        mReachPaint.setAntiAlias(true);
        mReachPaint.setStrokeWidth(mBarSize);
        // not reach
        mNormalPaint = new Paint();
        mNormalPaint.setColor(mNormalBarColor);
        mNormalPaint.setStyle(Paint.Style.FILL);
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setStrokeWidth(mBarSize);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the parent spec's size whatever its mode, while height is always mBarSize
        // and the height spec is ignored.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBarSize);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        // With the origin at mid-height, a stroke along y=0 spreads half its width up and half
        // down, covering the whole view.
        canvas.translate(0, viewHeight / 2);
        canvas.drawLine(0, 0, viewWidth, 0, mNormalPaint);
        // Example: progress 40 with max 100 on a 1000 px wide view gives a ratio of 0.4, so the
        // reach line covers 0 to 400 px over the full-width track.
        float ratio = (getProgress() * 1.0f) / getMax();
        float progressPosX = viewWidth * ratio;
        canvas.drawLine(0, 0, progressPosX, 0, mReachPaint);
        canvas.restore();
    }

    private void setProgressInTime(int startProgress, int targetProgress, long duration) {
        setVisibility(VISIBLE);
        mProgressAnimator = ValueAnimator.ofInt(startProgress, targetProgress);
        mProgressAnimator.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            setProgress(currentValue);
            // Only a value at or above getMax() ends the run, so animating to a lower target
            // leaves the view visible and the listener uncalled.
            if (currentValue >= getMax()) {
                doFinish();
            }
        });
        mProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.start();
    }

    /**
     * The target sets the speed: above 80, a full 0 to 100 sweep would take 2 s; otherwise it
     * would take 6 s.
     */
    public void setProgressInTime(int progress) {
        if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
            mProgressAnimator.cancel();
        }
        int currentProgress = getProgress();
        float allDuration;
        if (progress > 80) {
            allDuration = 2f;
        } else {
            allDuration = 6f;
        }
        // Example: going from 20 to 50 at 6 s gives 30 / (100/6) * 1000 = 1800 ms, and going from
        // 0 to 90 at 2 s gives 90 / 50 * 1000 = 1800 ms.
        float duration = ((progress - currentProgress) * 1f / (100f / allDuration)) * 1000f;
        // Moving backwards gives a negative time, which is clamped so the animator jumps straight
        // to the target.
        if (duration < 0) {
            duration = 0f;
        }
        setProgressInTime(getProgress(), progress, (long) duration);
    }

    public void setProgressInTime(int progress, OnAnimFinishListener listener) {
        mOnAnimFinishListener = listener;
        setProgressInTime(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
            mProgressAnimator.cancel();
        }
    }

    public void dis() {
        // Cancelling first keeps later frames from setting progress again after the reset below.
        if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
            mProgressAnimator.cancel();
        }
        setVisibility(GONE);
        setProgress(0);
    }

    private void doFinish() {
        try {
            // The 500 ms delay keeps the full bar on screen briefly before it hides and the
            // listener runs.
            postDelayed(() -> {
                setVisibility(GONE);
                if (mOnAnimFinishListener != null) {
                    mOnAnimFinishListener.onFinish();
                }
            }, 500);
        } catch (Exception e) {
            // If posting throws, the same hide-and-notify runs at once.
            e.printStackTrace();
            setVisibility(GONE);
            if (mOnAnimFinishListener != null) {
                mOnAnimFinishListener.onFinish();
            }
        }
    }

    public interface OnAnimFinishListener {
        void onFinish();
    }

}
