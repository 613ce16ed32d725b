package com.telrevan.filetransfer.firebase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

    private static final String[] ALL = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE};

    private static String lastRequested(FireBase activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    private static void answer(FireBase activity, int result) {
        activity.onRequestPermissionsResult(100, new String[]{lastRequested(activity)}, new int[]{result});
        TestSupport.settle();
    }

    /** The next started activity, past the permission requests. */
    private static Intent nextScreen() {
        Intent started = TestSupport.nextStarted();
        while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()))
            started = TestSupport.nextStarted();
        return started;
    }

    @Test
    public void walksThePermissionsInOrderThenOpensTerms() {
        FireBase activity = TestSupport.launch(FireBase.class, null).get();
        assertEquals(Manifest.permission.GET_ACCOUNTS, lastRequested(activity));

        TestSupport.grantAll(Manifest.permission.GET_ACCOUNTS);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequested(activity));

        TestSupport.grantAll(ALL);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Intent started = nextScreen();
        assertEquals(TermsPolicyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("key"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalShowsSettingsDialogAndReturnGoesOn() {
        ActivityController<FireBase> controller = TestSupport.launch(FireBase.class, null);
        answer(controller.get(), PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent settings = nextScreen();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.telrevan.filetransfer", settings.getDataString());

        TestSupport.grantAll(ALL);
        controller.pause().resume();
        TestSupport.settle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pushExtrasChooseTheDestination() {
        TestSupport.grantAll(ALL);
        FireBase viewer = TestSupport.launch(FireBase.class, new Intent().putExtra("type2", "http://publisher.example/x")).get();
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://publisher.example/x", view.getDataString());
        assertTrue(viewer.isFinishing());

        TestSupport.launch(FireBase.class, new Intent().putExtra("type3", "file:///a.png,http://publisher.example/y"));
        Intent prompt = nextScreen();
        assertEquals(InAppPrompt.class.getName(), prompt.getComponent().getClassName());
        assertEquals("file:///a.png,http://publisher.example/y", prompt.getStringExtra(InAppPrompt.KEY_TEXT));

        TestSupport.launch(FireBase.class, new Intent().putExtra("type6", "x"));
        assertEquals("type6", nextScreen().getStringExtra("key"));
    }
}
