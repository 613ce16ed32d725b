/*
 * Drives the PIN-change screen and the recovery-setup screen, then checks what each one writes to
 * Prefs. next() clears the PIN field, types the digits on the on-screen keypad through
 * PasswordPageActivityTest.type, presses the Next menu item and returns the field's error. The
 * first test follows the two-step flow: an empty or short entry is refused, the first valid entry
 * moves to confirmation, a mismatch saves nothing, and a match saves the PIN, opens recovery setup
 * and finishes.
 */
package com.telrevan.filetransfer.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * String.valueOf turns a null error into "null", so the comparison never throws even when no
     * error is set.
     */
    private static String next(ChangePasswordActivity activity, String digits) {
        EditText pin = activity.findViewById(R.id.etv_pin);
        pin.setText("");
        PasswordPageActivityTest.type(activity, digits);
        // RoboMenuItem lets the menu handler run without a real toolbar.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_next));
        return String.valueOf(pin.getError());
    }

    @Test
    public void refusesShortOrMismatchedPinsAndSavesAMatchingOne() {
        ChangePasswordActivity activity = TestSupport.launch(ChangePasswordActivity.class, null).get();
        assertEquals(activity.getString(R.string.please_enter_pin), next(activity, ""));
        // Three digits are refused here, while the four-digit entries below are accepted.
        assertEquals(activity.getString(R.string.password_minimum_characters), next(activity, "123"));

        // The first valid entry is held and the message switches to confirm_password.
        next(activity, "2468");
        assertEquals(activity.getString(R.string.confirm_password),
                ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(activity.getString(R.string.password_not_matched), next(activity, "2469"));
        // After a mismatch the stored PIN is still empty.
        assertEquals("", Prefs.getStringPref(app, Prefs.SETTINGS.PREF_SAVE_PASSWORD, ""));

        // Repeating the held entry matches, so it is saved.
        next(activity, "2468");
        assertEquals("2468", Prefs.getStringPref(app, Prefs.SETTINGS.PREF_SAVE_PASSWORD, ""));
        Intent recovery = TestSupport.nextStarted();
        assertEquals(SetPassRecoveryActivity.class.getName(), recovery.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recoverySetupSavesQuestionAndAnswer() {
        // The fields are filled directly; saving stores both strings, sets the recovery flag and
        // finishes.
        SetPassRecoveryActivity activity = TestSupport.launch(SetPassRecoveryActivity.class, null).get();
        ((EditText) activity.findViewById(R.id.etv_question)).setText("First pet?");
        ((EditText) activity.findViewById(R.id.etv_answer)).setText("Rex");
        activity.findViewById(R.id.btn_save_recovery).performClick();
        assertEquals("First pet?", Prefs.getStringPref(app, Prefs.SETTINGS.PREF_SECURITY_QUESTION, ""));
        assertEquals("Rex", Prefs.getStringPref(app, Prefs.SETTINGS.PREF_SECURITY_ANSWER, ""));
        assertTrue(Prefs.getBooleanPref(app, Prefs.SETTINGS.PREF_PASSWORD_RECOVERY_ENABLE, false));
        assertTrue(activity.isFinishing());
    }
}
