/*
 * Launches UpgradeActivity, taps its upgrade button and checks that the next started activity is a
 * VIEW intent whose data is MoreAppsOpener's MORE_APPS_URL.
 */
package com.app.share.activity;

import android.content.Intent;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void upgradeButtonOpensMoreApps() {
        UpgradeActivity activity = TestSupport.launch(UpgradeActivity.class, null).get();
        activity.findViewById(R.id.upgrade_button).performClick();
        Intent view = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.moreapps.MoreAppsOpener.MORE_APPS_URL, view.getDataString());
    }
}
