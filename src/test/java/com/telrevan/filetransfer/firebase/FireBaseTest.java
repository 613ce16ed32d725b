/*
 * Checks the FireBase entry screen, which requests its permissions one at a time, falls back to a
 * settings dialog on refusal, and then opens the terms screen. Push extras on the launch intent
 * can send it to a web page or the in-app prompt instead. TestSupport.answerPermissionRequests
 * answers each pending request and reports how many it answered.
 */
package com.telrevan.filetransfer.firebase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.activity.TermsPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FireBaseTest {

    /**
     * Returns the first permission named in the activity's latest request, which is the only one
     * per request on this path.
     */
    private static String lastRequested(FireBase activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void walksThePermissionsInOrderThenOpensTerms() {
        FireBase activity = TestSupport.launch(FireBase.class, null).get();
        // GET_ACCOUNTS is the first permission requested.
        assertEquals(Manifest.permission.GET_ACCOUNTS, lastRequested(activity));
        // each grant leads to the next missing permission, one request at a time
        assertEquals(8, TestSupport.answerPermissionRequests(activity, true));
        // After the eight grants the last permission asked for is CHANGE_NETWORK_STATE, and the
        // walk then moves on to the terms screen.
        assertEquals(Manifest.permission.CHANGE_NETWORK_STATE, lastRequested(activity));
        Intent started = TestSupport.nextScreen();
        assertEquals(TermsPolicyActivity.class.getName(), started.getComponent().getClassName());
        // A launch without a type extra forwards an empty key.
        assertEquals("", started.getStringExtra("key"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalShowsSettingsDialogAndReturnGoesOn() {
        // The controller is kept so that the test can send the activity back through pause and
        // resume after it leaves for settings.
        ActivityController<FireBase> controller = TestSupport.launch(FireBase.class, null);
        // A single refusal stops the walk and shows a dialog instead of the next request.
        TestSupport.answerPermissionRequests(controller.get(), false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details page in system settings, identified by its
        // package URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent settings = TestSupport.nextScreen();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.telrevan.filetransfer", settings.getDataString());

        controller.pause().resume(); // back from settings: the walk goes on
        // Once the remaining requests are granted, the walk ends at the terms screen as on the
        // normal path.
        TestSupport.answerPermissionRequests(controller.get(), true);
        assertEquals(TermsPolicyActivity.class.getName(), TestSupport.nextScreen().getComponent().getClassName());
    }

    @Test
    public void pushExtrasChooseTheDestination() {
        // A type2 extra opens its URL with ACTION_VIEW and closes this screen without asking for
        // permissions.
        FireBase viewer = TestSupport.launch(FireBase.class, new Intent().putExtra("type2", "http://publisher.example/x")).get();
        Intent view = TestSupport.nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://publisher.example/x", view.getDataString());
        assertTrue(viewer.isFinishing());

        // A type3 extra is handed whole, commas included, to InAppPrompt as its text.
        FireBase prompter = TestSupport.launch(FireBase.class, new Intent().putExtra("type3", "file:///a.png,http://publisher.example/y")).get();
        assertTrue(prompter.isFinishing());
        Intent prompt = TestSupport.nextScreen();
        assertEquals(InAppPrompt.class.getName(), prompt.getComponent().getClassName());
        assertEquals("file:///a.png,http://publisher.example/y", prompt.getStringExtra(InAppPrompt.KEY_TEXT));

        FireBase keyed = TestSupport.launch(FireBase.class, new Intent().putExtra("type6", "x")).get();
        // A type6 extra still walks the permissions first and then passes "type6" on as the key.
        TestSupport.answerPermissionRequests(keyed, true);
        assertEquals("type6", TestSupport.nextScreen().getStringExtra("key"));
    }
}
