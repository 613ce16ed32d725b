/*
 * Checks the two paths through the terms screen: the first run, which waits for a tap on Start,
 * and a later run, which forwards to the main screen on its own. Each test launches the activity
 * through TestSupport and reads back started intents with TestSupport.nextStarted. The later-run
 * test also moves the main looper's clock by hand to pin the exact delay.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.firebase.FireBase;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsPolicyActivityTest {

    @Test
    public void firstRunStartRecordsAcceptanceAndGoesToFireBase() {
        // No acceptance has been stored yet, so the activity takes the first-run path and shows
        // its button row and policy text.
        TermsPolicyActivity activity = TestSupport.launch(TermsPolicyActivity.class, null).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlayout).getVisibility());
        assertTrue(TestSupport.shownText(activity).contains("Privacy Policy"));

        // The tap both stores the acceptance and moves on to the FireBase screen, so the asserts
        // below check all three effects of the one click.
        activity.findViewById(R.id.btn_start).performClick();

        assertTrue(UserProfileManager.getInstance(activity).isTermsAccepted());
        assertEquals(FireBase.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunForwardsToMainAfterThreeSeconds() {
        // Stored acceptance selects the later-run path, where the button row is hidden and the
        // screen forwards on a timer.
        UserProfileManager.getInstance(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
        Intent intent = new Intent().putExtra("key", "type5");
        TestSupport.launch(TermsPolicyActivity.class, intent).pause().stop().destroy(); // left at once
        // An activity that is destroyed before its 3000 ms delay runs out must start nothing,
        // which the null check below proves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(TestSupport.nextStarted());
        TermsPolicyActivity activity = TestSupport.launch(TermsPolicyActivity.class, intent).get();
        assertEquals(View.GONE, activity.findViewById(R.id.buttonlayout).getVisibility());

        // 2900 ms is just short of the delay; the further 100 ms brings the total to exactly 3000
        // and fires the forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(TestSupport.nextStarted());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The launch intent's "key" extra is copied onto the intent for the main screen.
        assertEquals("type5", started.getStringExtra("key"));
        assertTrue(activity.isFinishing());
    }
}
