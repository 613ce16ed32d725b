package com.telrevan.filetransfer.cleanexpert;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service the cache clean asks for. Once the user enables it, it tells
 * JunkCleanActivity through its broadcast action, which closes the settings screen.
 */
public class GlobalAccessService extends AccessibilityService {

    public static final String ACTION_ENABLED = "com.quantum.settings.junk_clean.action";

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sendBroadcast(new Intent(ACTION_ENABLED));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
