/*
 * PIN lock screen that checks what is typed against a password stored in Prefs. Keypad buttons
 * append, delete or clear characters in pinField, and each change runs onTextChanged, which
 * unlocks once the text equals the saved password. Unlocking, or having no saved password, clears
 * MainActivity.passwordRequired, starts MainActivity when the from_splash extra is true, and
 * finishes. A recovery button, shown only when the recovery pref is set, places a recovery
 * fragment in the container on the back stack. Back from the keypad sends the user to the home
 * screen.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.pnd.adshandler.AdHandler;

import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fragment.PasswordRecoveryFragment;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

public class PasswordPageActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Read once in onCreate; an empty value means no lock is set.
     */
    private String savedPassword;

    public EditText pinField;
    private FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setContentView(R.layout.activity_password_page);
        pinField = this.findViewById(R.id.etv_pin);
        fragmentContainer = this.findViewById(R.id.container);
        pinField.addTextChangedListener(this);

        savedPassword = Prefs.getStringPref(PasswordPageActivity.this, "PREF_SAVE_PASSWORD", "");

        // Made visible only when recovery is enabled; otherwise left as the layout declares it.
        if(Prefs.getBooleanPref(PasswordPageActivity.this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) findViewById(R.id.ibtn_forget_password).setVisibility(View.VISIBLE);

        initState();

        // No password set: skip the lock screen
        if (TextUtils.isEmpty(savedPassword)) {
            // finish() does not end onCreate, so setupAds below still runs in this case.
            MainActivity.passwordRequired = false;
            if (getIntent().getBooleanExtra("from_splash", false))
                startActivity(new Intent(PasswordPageActivity.this, MainActivity.class));
            finish();
        }

        setupAds();
    }

    public void onClickPasswordRecovery(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added to the back stack so that back pops the fragment; onBackPressed tells the two
        // states apart by this stack's entry count.
        fragmentTransaction.replace(R.id.container, new PasswordRecoveryFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void onClickKeyPadButton(View view) {
        // Caps input at 6 characters and appends the pressed key's label, e.g. "12" plus key "3"
        // gives "123". setText then fires onTextChanged to check the new value.
        if (pinField.length() < 6) {

            StringBuffer str = new StringBuffer()
                    .append(pinField.getText().toString())
                    .append(((Button) view).getText().toString());

            pinField.setText(str.toString());
        }
    }

    public void onClickKeyPadButtonBack(View view) {

        // Drops the last character, e.g. "123" becomes "12". The wrong-PIN error is cleared even
        // when the field was already empty.
        if (pinField.length() > 0) {
            StringBuffer str = new StringBuffer();
            str.append(pinField.getText().toString());
            if (str.length() > 0) {
                str.deleteCharAt(str.length() - 1);
                pinField.setText(str);
            }
        }
        pinField.setError(null);
    }

    public void onClickKeyPadButtonCross(View view) {
        pinField.setText("");
        pinField.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String pin = pinField.getText().toString();
        // Checking starts at 4 characters. With saved "1234", typing the fourth digit unlocks.
        // With saved "123456", "1234" does not match and shows no error; the error appears only
        // once the entry is as long as the saved password.
        if (pin.length() >= 4) {
            if (pin.equals(savedPassword)) {
                MainActivity.passwordRequired = false;
                if (getIntent().getBooleanExtra("from_splash", false))
                    startActivity(new Intent(PasswordPageActivity.this, MainActivity.class));
                finish();
            } else if (pin.length() >= savedPassword.length()) {
                pinField.setError(getResources().getString(R.string.wrong_pin));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {

        // Back from the recovery question returns to the keypad; from the keypad it goes home.
        boolean onKeypad = getSupportFragmentManager().getBackStackEntryCount() == 0;
        // The entry count is read before this call because super.onBackPressed pops the recovery
        // fragment. Reading it afterwards would give 0 and send the user home.
        super.onBackPressed();
        if (!onKeypad) return;

        // Send the user to the home screen
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the launcher's home activity start in its own task rather than on top of
        // this one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }


    private void initState() {

    }

    private AdHandler adsHandler;

    private void setupAds() {

        adsHandler = new AdHandler();

        LinearLayout linearLayout = findViewById(R.id.adsbanner);
        // The banner is added only when the network is available and the layout has the adsbanner
        // container; otherwise the container is left untouched.
        if (FileUtils.isNetworkAvailable(this)){
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.addView(adsHandler.getBannerView(this));
            }
        }

    }

}
