/*
 * Checks that connecting the accessibility service notifies a junk clean that is waiting for it.
 * The clean is started first, so a broadcast receiver is listening when the service connects.
 */
package com.telrevan.filetransfer.cleanexpert;

import android.content.Intent;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.cleanexpert.ui.JunkCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalAccessServiceTest {

    @Test
    public void enabledServiceTellsTheWaitingCleaner() {
        JunkCleanActivity activity = TestSupport.launch(JunkCleanActivity.class, null).get();
        // The service is not enabled, so the click starts an activity for a result with request
        // code 9856 and the cleaner waits.
        activity.findViewById(R.id.do_junk_clean).performClick();
        assertEquals(9856, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Connecting the service should send the broadcast that the waiting cleaner listens for.
        Robolectric.setupService(GlobalAccessService.class).onServiceConnected();
        TestSupport.settle();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The action is checked on the latest broadcast, and a receiver for it must still be
        // registered.
        assertEquals("com.quantum.settings.junk_clean.action", sent.get(sent.size() - 1).getAction());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("com.quantum.settings.junk_clean.action")));
    }
}
