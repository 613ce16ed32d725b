/*
 * Draws three rings behind the label text that grow from its centre and fade as they widen, driven
 * by a phase that each frame moves from 0 towards 1. A negative phase means no ripple is running.
 * ripple() starts a ripple only from that state, so a click during a ripple does not restart it.
 * In MODE_REPEAT after startRipple the phase wraps back to 0 at the end; otherwise it returns to
 * -1 and the frames stop.
 */
package com.app.share.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A label with rings spreading from its centre. In MODE_SINGLE a click sends one ring; in
 * MODE_REPEAT the rings keep spreading from startRipple to stopRipple.
 */
public class RippleView extends TextView {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_REPEAT = 1;
    private static final int RINGS = 3;
    private static final long FRAME = 40;
    /**
     * This is the phase added per 40 ms frame, so one pass from 0 to 1 takes about 25 frames,
     * roughly a second.
     */
    private static final float STEP = 0.04f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_SINGLE;
    private boolean rippling;
    private float phase = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            phase += STEP;
            if (phase >= 1) phase = mode == MODE_REPEAT && rippling ? 0 : -1;
            invalidate();
            if (phase >= 0) postDelayed(this, FRAME);
        }
    };

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x3f, 0x9f, 0xe8));
        setGravity(Gravity.CENTER);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void startRipple() {
        rippling = true;
        ripple();
    }

    public void stopRipple() {
        rippling = false;
        removeCallbacks(frame);
        phase = -1;
        invalidate();
    }

    @Override
    public boolean performClick() {
        ripple();
        return super.performClick();
    }

    private void ripple() {
        if (phase < 0) {
            phase = 0;
            // Removing any pending frame first keeps at most one frame chain running.
            removeCallbacks(frame);
            postDelayed(frame, FRAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (phase >= 0) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RINGS; i++) {
                // The rings are a third of a pass apart. At phase 0.5 they sit at 0.5, 0.83 and
                // 0.17 of the radius, and the widest is the faintest, with alpha about 42.
                float ring = (phase + i / (float) RINGS) % 1f;
                paint.setAlpha((int) (255 * (1 - ring)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * ring, paint);
            }
        }
        // The text is drawn after the rings so that it stays on top of them.
        super.onDraw(canvas);
    }
}
