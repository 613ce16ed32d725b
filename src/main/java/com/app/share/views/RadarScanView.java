/*
 * Draws four evenly spaced circles around the view's centre and, while scanning, a 40-degree wedge
 * that turns through repeated redraws. start posts the frame runnable, which advances the angle,
 * invalidates the view and posts itself again while scanning is set. stop clears the flag and
 * removes any pending frame, and detaching from the window calls stop.
 */
package com.app.share.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Radar circles with a turning sweep while the sender searches for receivers. */
public class RadarScanView extends View {

    /**
     * This is the frame delay in milliseconds: at 6 degrees per 40 ms frame a full turn takes 60
     * frames, or 2.4 seconds.
     */
    private static final long FRAME = 40;
    private static final float DEGREES_PER_FRAME = 6;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private boolean scanning;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the angle below 360, so it never grows without bound.
            angle = (angle + DEGREES_PER_FRAME) % 360;
            invalidate();
            if (scanning) postDelayed(this, FRAME);
        }
    };

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        circlePaint.setColor(Color.argb(0x80, 0x3f, 0x9f, 0xe8));
        sweepPaint.setColor(Color.argb(0x40, 0x3f, 0x9f, 0xe8));
    }

    public void start() {
        // A second start would post a second chain of frames, and the sweep would turn twice as
        // fast.
        if (scanning) return;
        scanning = true;
        postDelayed(frame, FRAME);
    }

    public void stop() {
        scanning = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-size keeps the outer circle inside the view. For example, a 300 by 200
        // view gives a radius of 100, so the circles have radii 25, 50, 75 and 100.
        float radius = Math.min(cx, cy);
        for (int i = 1; i <= 4; i++) canvas.drawCircle(cx, cy, radius * i / 4f, circlePaint);
        if (scanning)
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, angle, 40, true, sweepPaint);
    }
}
