/*
 * Shows the saved security question and compares the typed answer with the saved one when the
 * button is tapped. On a match, it clears MainActivity.passwordRequired, starts
 * ChangePasswordActivity and finishes the host activity. Otherwise the field shows an error.
 */
package com.telrevan.filetransfer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.activity.ChangePasswordActivity;
import com.telrevan.filetransfer.activity.MainActivity;

/**
 * Shown over the lock screen when the PIN is forgotten: asks the saved recovery question, and the
 * right answer lets the user in to set a new PIN.
 */
public class PasswordRecoveryFragment extends Fragment {

    private EditText answerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_recovery, container, false);
        ((TextView) view.findViewById(R.id.tv_question)).setText(
                Prefs.getStringPref(getActivity(), Prefs.SETTINGS.PREF_SECURITY_QUESTION, ""));
        answerText = view.findViewById(R.id.etv_answer);
        view.findViewById(R.id.btn_check_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });
        return view;
    }

    private void checkAnswer() {
        String answer = answerText.getText().toString().trim();
        String savedAnswer = Prefs.getStringPref(getActivity(), Prefs.SETTINGS.PREF_SECURITY_ANSWER, "");
        // The answer is trimmed and compared ignoring case, so " Blue" matches "blue". An empty
        // answer is always rejected, whatever is saved.
        if (answer.length() > 0 && answer.equalsIgnoreCase(savedAnswer)) {
            MainActivity.passwordRequired = false;
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            // finish() takes the host activity off the back stack, so Back from the new screen
            // does not return here.
            getActivity().finish();
        } else {
            answerText.setError(getString(R.string.recovery_wrong_answer));
        }
    }
}
