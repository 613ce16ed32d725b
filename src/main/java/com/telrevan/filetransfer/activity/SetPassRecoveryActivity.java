/*
 * Collects a recovery question and answer. The question is prefilled with any saved one, and the
 * answer field starts empty. On save, both values are trimmed and written to Prefs together with
 * the recovery-enabled flag, and then the screen closes.
 */
package com.telrevan.filetransfer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;

/**
 * Recovery setup after a PIN is saved: a question and its answer, which the lock screen asks when
 * the PIN is forgotten.
 */
public class SetPassRecoveryActivity extends BaseActivity {

    private EditText questionText, answerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_recovery);
        questionText = findViewById(R.id.etv_question);
        answerText = findViewById(R.id.etv_answer);
        questionText.setText(Prefs.getStringPref(this, Prefs.SETTINGS.PREF_SECURITY_QUESTION, ""));
        findViewById(R.id.btn_save_recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The question is checked before the answer, so only one error shows at a time, and the trim
     * makes whitespace-only input count as empty. Nothing is stored until both are filled, and the
     * enable flag is written last, after both texts.
     */
    private void save() {
        String question = questionText.getText().toString().trim();
        String answer = answerText.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            questionText.setError(getString(R.string.recovery_enter_question));
        } else if (TextUtils.isEmpty(answer)) {
            answerText.setError(getString(R.string.recovery_enter_answer));
        } else {
            Prefs.setStringPref(this, Prefs.SETTINGS.PREF_SECURITY_QUESTION, question);
            Prefs.setStringPref(this, Prefs.SETTINGS.PREF_SECURITY_ANSWER, answer);
            Prefs.setBooleanPref(this, Prefs.SETTINGS.PREF_PASSWORD_RECOVERY_ENABLE, true);
            finish();
        }
    }
}
