/*
 * Tests the lock screen: digits typed on the keypad, the error for a wrong PIN, and a correct PIN
 * that finishes the screen and clears MainActivity.passwordRequired, plus the recovery question
 * flow. @Before saves the PIN "1234" and sets the flag. type() is also used by
 * ChangePasswordActivityTest; it finds each key by the resource name "key_" plus the digit, so it
 * works only for characters that have such an id.
 */
package com.telrevan.filetransfer.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordPageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void savePin() {
        MainActivity.passwordRequired = true;
        Prefs.setStringPref(app, Prefs.SETTINGS.PREF_SAVE_PASSWORD, "1234");
    }

    static void type(android.app.Activity activity, String digits) {
        for (char digit : digits.toCharArray())
            activity.findViewById(activity.getResources().getIdentifier("key_" + digit, "id",
                    activity.getPackageName())).performClick();
    }

    @Test
    public void wrongPinShowsErrorRightPinLetsIn() {
        PasswordPageActivity activity = TestSupport.launch(PasswordPageActivity.class, null).get();
        // With recovery not enabled in Prefs, the forget button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_forget_password).getVisibility());

        // The entry is checked once four digits are typed, with no confirm key; "1235" differs
        // only in its last digit.
        type(activity, "1235");
        assertEquals(activity.getString(R.string.wrong_pin), String.valueOf(activity.pinField.getError()));
        assertFalse(activity.isFinishing());

        // The cross key is pressed between attempts, before the right four digits are typed.
        activity.findViewById(R.id.key_cross).performClick();
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertFalse(MainActivity.passwordRequired);
    }

    @Test
    public void rightRecoveryAnswerLeadsToChangingThePin() {
        // Storing a question and answer and enabling recovery makes the forget button usable.
        Prefs.setStringPref(app, Prefs.SETTINGS.PREF_SECURITY_QUESTION, "First pet?");
        Prefs.setStringPref(app, Prefs.SETTINGS.PREF_SECURITY_ANSWER, "Rex");
        Prefs.setBooleanPref(app, Prefs.SETTINGS.PREF_PASSWORD_RECOVERY_ENABLE, true);
        PasswordPageActivity activity = TestSupport.launch(PasswordPageActivity.class, null).get();

        activity.findViewById(R.id.ibtn_forget_password).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.shownText(activity).contains("First pet?"));
        // Back from the question returns to the keypad without finishing or starting any activity.
        activity.onBackPressed(); // back to the keypad, not home
        assertFalse(TestSupport.shownText(activity).contains("First pet?"));
        assertNull(TestSupport.nextStarted());
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        TestSupport.settle();
        EditText answer = activity.findViewById(R.id.etv_answer);
        answer.setText("Tom");
        activity.findViewById(R.id.btn_check_answer).performClick();
        // A wrong answer sets recovery_wrong_answer on the answer field.
        assertEquals(activity.getString(R.string.recovery_wrong_answer), String.valueOf(answer.getError()));

        // "rex" is accepted against the stored "Rex", so the answer is compared ignoring case.
        answer.setText("rex");
        activity.findViewById(R.id.btn_check_answer).performClick();
        Intent change = TestSupport.nextStarted();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A right answer also unlocks, like a right PIN does.
        assertFalse(MainActivity.passwordRequired);
    }
}
