/*
 * Screen where the user sets a new PIN of four to six characters in two passes. Keypad handlers
 * build the PIN in the text field. The first press of the menu's next item stores the entry, and
 * the second press compares the confirmation with it. On a match the PIN is saved and the
 * recovery-question screen opens; if a question and answer already exist, the user is first asked
 * whether to change them. firstPin carries the state between the two passes, and the cross button
 * resets it.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pnd.adshandler.AdHandler;
import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

public class ChangePasswordActivity extends BaseActivity {


    private EditText pinEditText;
    private TextView messageView;

    private MenuItem nextMenuItem;
    /**
     * Null during the first entry; holds the first PIN while the user confirms it.
     */
    private String firstPin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pinEditText = findViewById(R.id.etv_pin);
        messageView = findViewById(R.id.tv_msg);

        setupAds();
    }

    public void onClickKeyPadButton(View v) {
        // Input stops at six characters. The tapped button's label is the character added, so "12"
        // plus a tap on "3" gives "123".
        if (pinEditText.length() < 6) {
            StringBuffer pinText = new StringBuffer();
            String enteredPassword = pinEditText.getText().toString();
            String clickedVal = ((Button) v).getText().toString();
            pinText.append(enteredPassword).append(clickedVal);
            pinEditText.setText(pinText.toString());
        }

        pinEditText.setError(null);
    }

    public void onClickKeyPadButtonBack(View v) {
        // Removes the last character; an empty field is left unchanged.
        if (pinEditText.length() > 0) {
            StringBuffer pinText = new StringBuffer();
            pinText.append(pinEditText.getText().toString());
            if (pinText.length() > 0) {
                pinText.deleteCharAt(pinText.length() - 1);
                pinEditText.setText(pinText);
            }
        }

        pinEditText.setError(null);
    }

    public void onClickKeyPadButtonCross(View v) {
        pinEditText.setText("");
        messageView.setText(getResources().getString(R.string.enter_password));
        firstPin = null;

        // With firstPin cleared, the menu title goes back to next to match the first pass. This
        // relies on onCreateOptionsMenu having already set nextMenuItem.
        nextMenuItem.setTitle(getResources().getString(R.string.next));
        pinEditText.setError(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_next:
                handleNext(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: empty, then fewer than four characters, then which pass the user is on.
     * For example, "12" shows the minimum-length error. "1234" on the first pass is stored in
     * firstPin and the field is cleared. Entering "1234" again saves it, while "1243" shows the
     * mismatch error and keeps firstPin so the user can retry.
     */
    private void handleNext(MenuItem item) {
        String pin = pinEditText.getText().toString();

        if (TextUtils.isEmpty(pin)) {
            pinEditText.setError(getResources().getString(R.string.please_enter_pin));

        } else if (pin.length() < 4) {
            pinEditText.setError(getResources().getString(R.string.password_minimum_characters));

        } else if (firstPin == null) {
            firstPin = pin;
            messageView.setText(getResources().getString(R.string.confirm_password));

            item.setTitle(getResources().getString(R.string.done));
            pinEditText.setText("");

        } else {
            if (firstPin.equals(pin)) {
                // The PIN is saved under PREF_SAVE_PASSWORD before the recovery step, so it stays
                // saved even if the user cancels the dialog.
                Prefs.setStringPref(this, "PREF_SAVE_PASSWORD", pin);
                String question = Prefs.getStringPref(this, "PREF_SECURITY_QUESTION", "");
                String answer = Prefs.getStringPref(this, "PREF_SECURITY_ANSWER", "");

                // When both a question and an answer are saved, the user chooses whether to
                // replace them, and either choice closes this screen. When they are not saved, the
                // recovery screen opens directly.
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                    showConfirmDialog(R.string.change_recovery_quest, R.string.next,
                            android.R.string.cancel, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent recoveryIntent = new Intent(ChangePasswordActivity.this, SetPassRecoveryActivity.class);
                                    startActivity(recoveryIntent);
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });

                } else {
                    startActivity(new Intent(this, SetPassRecoveryActivity.class));
                    finish();
                }
            } else {
                pinEditText.setError(getResources().getString(R.string.password_not_matched));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        nextMenuItem = menu.findItem(R.id.menu_next);
        return true;
    }

    private AdHandler adsHandler;

    private void setupAds() {
        adsHandler = new AdHandler();
        LinearLayout adsbanner = findViewById(R.id.adsbanner);
        if (FileUtils.shouldShowAds(this)) {
            if (adsbanner != null) {
                adsbanner.setVisibility(View.VISIBLE);
                adsbanner.addView(adsHandler.getBannerView(this));
            }
        }
    }

}
