package com.app.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.app.share.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

/**
 * The devices found, each a tappable RippleView label with the device's name at a random place of
 * the radar. The list is kept in getKeyWords(); show() lays out the labels for it.
 */
public class RandomTextView extends FrameLayout {

    public interface RippleViewClickListener {
        void onRippleViewClick(DeviceInfo info);
    }

    private final ArrayList<DeviceInfo> keyWords = new ArrayList<DeviceInfo>();
    private final Random random = new Random();
    private RippleViewClickListener listener;
    private int mode = RippleView.MODE_SINGLE;

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The ripple mode of the labels (RippleView.MODE_SINGLE or MODE_REPEAT). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnRippleViewClickListener(RippleViewClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<DeviceInfo> getKeyWords() {
        return keyWords;
    }

    public void addDevice(DeviceInfo device) {
        if (!keyWords.contains(device)) keyWords.add(device);
    }

    public void setDevices(Collection<DeviceInfo> devices) {
        keyWords.clear();
        keyWords.addAll(devices);
    }

    public void clear() {
        keyWords.clear();
        removeAllViews();
    }

    /** Replaces the labels with one per device in getKeyWords(). */
    public void show() {
        removeAllViews();
        for (final DeviceInfo device : keyWords) {
            RippleView label = new RippleView(getContext());
            label.setMode(mode);
            label.setText(device.getName() == null ? device.getIp() : device.getName());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            label.setPadding(padding, padding, padding, padding);
            label.setTag(new float[]{random.nextFloat(), random.nextFloat()});
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onRippleViewClick(device);
                }
            });
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (mode == RippleView.MODE_REPEAT) label.startRipple();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each label keeps the random place it was given, as a fraction of the free room.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof float[])) continue;
            float[] place = (float[]) child.getTag();
            int x = (int) (place[0] * Math.max(0, getWidth() - child.getMeasuredWidth()));
            int y = (int) (place[1] * Math.max(0, getHeight() - child.getMeasuredHeight()));
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
