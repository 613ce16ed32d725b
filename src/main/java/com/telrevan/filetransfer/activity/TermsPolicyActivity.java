/*
 * First screen after launch: it shows a terms and privacy message with two tappable ranges that
 * open web pages, plus a start button. If UserProfileManager already records acceptance, it hides
 * the button, initialises the ad SDK and opens MainActivity after a delay, passing on the incoming
 * "key" extra. Otherwise the start button stores acceptance and opens FireBase.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.config.AdConfig;
import app.pnd.adshandler.AdHandler;
import com.app.share.activity.BaseActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.firebase.FireBase;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;

public class TermsPolicyActivity extends BaseActivity {
	RelativeLayout buttonLayout;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_policy);
		buttonLayout = findViewById(R.id.buttonlayout);
		// The delayed start is only posted here, so the rest of the layout and the status bar are
		// still set up while the screen waits.
		if (UserProfileManager.getInstance(this).isTermsAccepted()) {
			buttonLayout.setVisibility(View.GONE);
			startMainAfterDelay();
		}
		// Status bar colouring needs API 21 or later; older devices keep the theme default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}
		TextView termsLink = findViewById(R.id.txt_post_message);
		if (termsLink != null) {
			termsLink.setMovementMethod(LinkMovementMethod.getInstance());
			termsLink.setText(buildLinkedMessage(getString(R.string.terms_policy_message_filled)),
					TextView.BufferType.SPANNABLE);
		}
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acceptance is stored before leaving, so later launches take the delayed path.
				// finish removes this screen, so pressing back from FireBase does not return here.
				UserProfileManager.getInstance(TermsPolicyActivity.this).setTermsAccepted(true);
				startActivity(new Intent(TermsPolicyActivity.this, FireBase.class));
				finish();
			}
		});
	}

	/**
	 * Span offsets are fixed. The privacy span covers characters 32 to 45 and the terms span runs
	 * from 51 to the end, so the tappable ranges follow those positions whatever the text says,
	 * and a message shorter than 46 characters makes setSpan throw. The white color span is
	 * applied over the whole text last.
	 */
	private SpannableStringBuilder buildLinkedMessage(String message) {
		SpannableStringBuilder linkedMessage = new SpannableStringBuilder(message);
		ClickableSpan privacySpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apppublisher.example/privacy-policy.php"));
				startActivity(intent);
			}
		};
		linkedMessage.setSpan(privacySpan, 32, 46, 0);
		ClickableSpan termsSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent =
						new Intent(Intent.ACTION_VIEW, Uri.parse("http://apppublisher.example/terms-conditions.php"));
				startActivity(intent);
			}
		};
		linkedMessage.setSpan(termsSpan, 51, message.length(), 0);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
		linkedMessage.setSpan(colorSpan, 0, linkedMessage.length(), 0);
		return linkedMessage;
	}

	private void startMainAfterDelay() {
		// The ad SDK is set up only on the already-accepted path, before MainActivity opens.
		new AdHandler().init(this, AdConfig.APP_ID);
		handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(TermsPolicyActivity.this, MainActivity.class)
						.putExtra("key", getIntent().getStringExtra("key")));
				finish();
			}
		};
		// MainActivity opens 3000 ms after onCreate, unless the screen is destroyed first.
		handler.postDelayed(runnable, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null clears every pending runnable and message of this handler.
		if (handler != null) handler.removeCallbacksAndMessages(null);
	}
}
