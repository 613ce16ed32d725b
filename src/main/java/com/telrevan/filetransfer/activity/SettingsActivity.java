/*
 * Settings screen that loads current values from the UserProfileManager singleton, TrackerPrefs
 * and the Prefs helper into switches and text views, then writes each change back as the user
 * toggles it. Row clicks go through onClick, which first offers a full-screen ad and then flips
 * the matching switch, so switch settings are stored only in onCheckedChanged. Choosing a language
 * stores its index and restarts the whole process through an alarm that reopens
 * TermsPolicyActivity. Picking a new folder in ChangeStorage moves the .apk files out of the old
 * folder on a background task while a blocking progress dialog shows each file name.
 */
package com.telrevan.filetransfer.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.pnd.adshandler.AdHandler;
import app.pnd.mediatracker.TrackerPrefs;
import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Each switch mirrors one stored setting and uses this activity as its change listener.
	 */
	private Switch hiddenSwitch, passwordSwitch, imageAlertSwitch,
			videoAlertSwitch, audioAlertSwitch, appAlertSwitch;
	private UserProfileManager appSettings;
	/**
	 * Kept as a field so the restart confirmation can close the language list once the user
	 * confirms.
	 */
	private AlertDialog languageDialog;
	private String[] languageNames;
	private TextView storagePathText, protectionStatusText;
	private AdHandler adsHandler;
	/**
	 * Created and shown in onActivityResult, then updated and dismissed by MoveFilesTask, so it
	 * must exist before the task starts.
	 */
	private ProgressDialog progressDialog;
	private TrackerPrefs alertTracker;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		languageNames = getResources().getStringArray(R.array.languages_arr);
		appSettings = UserProfileManager.getInstance(this);
		alertTracker = new TrackerPrefs(this);
		setContentView(R.layout.activity_settings);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(true);
		}

		initViews();
		setupBannerAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so returning from ChangePasswordActivity shows a newly saved
		// password; an empty stored string means no protection.
		boolean isProtected = !TextUtils.isEmpty(Prefs.getStringPref(SettingsActivity.this,
				"PREF_SAVE_PASSWORD", ""));
		protectionStatusText.setText(isProtected ? getString(R.string.pass_protected) :
				getString(R.string.pass_not_protected));
		// setChecked fires onCheckedChanged only when the state actually changes; with a saved
		// password that path sets PREF_SHOW_PASSWORD to true through onPasswordToggled.
		passwordSwitch.setChecked(isProtected);
	}

	private void initViews() {
		protectionStatusText = findViewById(R.id.txt_protection_status);
		storagePathText = findViewById(R.id.txt_storage_path);
		storagePathText.setText(appSettings.getStoragePath());

		TextView languageText = findViewById(R.id.txt_app_language);
		if (languageText != null)
			languageText.setText(languageNames[appSettings.getLanguageIndex()]);
		TextView versionText = findViewById(R.id.txt_app_version);
		// If the package lookup fails, the version text keeps its layout value.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (versionText != null)
				versionText.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		RelativeLayout storageLayout = findViewById(R.id.rl_location);
		RelativeLayout imageAlertLayout = findViewById(R.id.rl_image_alert);
		RelativeLayout videoAlertLayout = findViewById(R.id.rl_video_alert);
		RelativeLayout audioAlertLayout = findViewById(R.id.rl_audio_alert);
		RelativeLayout appAlertLayout = findViewById(R.id.rl_app_alert);
		RelativeLayout languageLayout = findViewById(R.id.rl_language);
		RelativeLayout hiddenLayout = findViewById(R.id.rl_show_hidden);
		RelativeLayout passwordLayout = findViewById(R.id.rl_pass_protect);
		RelativeLayout aboutLayout = findViewById(R.id.rl_about_us);

		hiddenSwitch = findViewById(R.id.switch_hidden);
		// Each switch gets its stored state before its listener is attached, so loading a value
		// does not write it back.
		hiddenSwitch.setChecked(appSettings.isShowHiddenFiles());
		hiddenSwitch.setOnCheckedChangeListener(this);
		imageAlertSwitch = findViewById(R.id.switch_image_alert);
		imageAlertSwitch.setChecked(alertTracker.isImageAlertEnabled());
		imageAlertSwitch.setOnCheckedChangeListener(this);
		videoAlertSwitch = findViewById(R.id.switch_video_alert);
		videoAlertSwitch.setChecked(alertTracker.isVideoAlertEnabled());
		videoAlertSwitch.setOnCheckedChangeListener(this);
		audioAlertSwitch = findViewById(R.id.switch_audio_alert);
		audioAlertSwitch.setChecked(alertTracker.isAudioAlertEnabled());
		audioAlertSwitch.setOnCheckedChangeListener(this);
		appAlertSwitch = findViewById(R.id.switch_app_alert);
		appAlertSwitch.setChecked(alertTracker.isAppAlertEnabled());
		appAlertSwitch.setOnCheckedChangeListener(this);
		// The password switch is not preset here; onResume, which runs after onCreate, sets it
		// from the stored password.
		passwordSwitch = findViewById(R.id.switch_pass_protect);
		if (passwordSwitch != null)
			passwordSwitch.setOnCheckedChangeListener(this);

		if (storageLayout != null)
			storageLayout.setOnClickListener(this);
		if (imageAlertLayout != null)
			imageAlertLayout.setOnClickListener(this);
		if (videoAlertLayout != null)
			videoAlertLayout.setOnClickListener(this);
		if (audioAlertLayout != null)
			audioAlertLayout.setOnClickListener(this);
		if (appAlertLayout != null)
			appAlertLayout.setOnClickListener(this);
		if (languageLayout != null)
			languageLayout.setOnClickListener(this);
		if (hiddenLayout != null)
			hiddenLayout.setOnClickListener(this);
		if (passwordLayout != null)
			passwordLayout.setOnClickListener(this);
		if (aboutLayout != null)
			aboutLayout.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showLanguageDialog() {
		// Tapping any entry, even the current one, opens the restart confirmation, and the list
		// stays open behind it until the user confirms.
		languageDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.language))
				.setSingleChoiceItems(languageNames, appSettings.getLanguageIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						confirmLanguageChange(position);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		languageDialog.show();
	}

	private void confirmLanguageChange(final int languageIndex) {
		AlertDialog languageAlert = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.app_restart_alert))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// The index is saved before the process exits, so the relaunched app reads
						// the new language.
						appSettings.setLanguageIndex(languageIndex);
						languageDialog.dismiss();
						dialogInterface.dismiss();
						// Schedule a relaunch shortly after the process is killed
						Intent appIntent = new Intent(SettingsActivity.this, TermsPolicyActivity.class);
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
						// request code, and the RTC alarm fires 100 ms after the current
						// wall-clock time; System.exit then ends the process so the relaunch
						// starts fresh.
						PendingIntent appPendingIntent = PendingIntent.getActivity(SettingsActivity.this, 123456,
								appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager alarmManager =
								(AlarmManager) getSystemService(Context.ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, appPendingIntent);
						System.exit(0);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		languageAlert.show();
	}

	@Override
	public void onClick(View view) {
		// Every row click first tries a full-screen ad and then runs its action.
		showAd();
		switch (view.getId()) {
			case R.id.rl_location:
				Intent intent = new Intent(SettingsActivity.this, ChangeStorage.class);
				// The folder browser starts at the external storage root, and its result arrives
				// in onActivityResult.
				intent.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
				startActivityForResult(intent, 101);
				break;
			case R.id.rl_language:
				showLanguageDialog();
				break;
			case R.id.rl_show_hidden:
				// Flipping the switch fires onCheckedChanged, which stores the value, so tapping
				// the row and tapping the switch share one code path.
				hiddenSwitch.setChecked(!hiddenSwitch.isChecked());
				break;
			case R.id.rl_pass_protect:
				passwordSwitch.setChecked(!passwordSwitch.isChecked());
				break;
			case R.id.rl_image_alert:
				imageAlertSwitch.setChecked(!imageAlertSwitch.isChecked());
				break;
			case R.id.rl_video_alert:
				videoAlertSwitch.setChecked(!videoAlertSwitch.isChecked());
				break;
			case R.id.rl_audio_alert:
				audioAlertSwitch.setChecked(!audioAlertSwitch.isChecked());
				break;
			case R.id.rl_app_alert:
				appAlertSwitch.setChecked(!appAlertSwitch.isChecked());
				break;
			case R.id.rl_about_us:
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked: any OK result that carries a non-empty "path" extra is
		// treated as a new storage folder.
		if (data != null) {
			if (resultCode == Activity.RESULT_OK) {
				String newPath = data.getStringExtra("path");
				if (newPath != null && newPath.length() > 0) {
					try {
						// This dialog is not cancelable. It closes only when MoveFilesTask
						// finishes, or immediately when the old folder does not exist.
						progressDialog = new ProgressDialog(SettingsActivity.this);
						progressDialog.setCancelable(false);
						progressDialog.setTitle(getString(R.string.moving_backups));
						progressDialog.setIndeterminate(true);
						progressDialog.show();

						// The old folder is read here before setStoragePath overwrites it below,
						// and it is passed to the task as a File, so the task never rereads the
						// setting.
						if (new File(appSettings.getStoragePath()).exists())
							new MoveFilesTask().execute(new File(appSettings.getStoragePath()), new File(newPath));
						else
							progressDialog.dismiss();
						// The new path is saved and shown at once, while the move may still be
						// running; the static BackupActivity.archiveDir is updated along with it.
						appSettings.setStoragePath(newPath);
						BackupActivity.archiveDir = newPath;
						storagePathText.setText(newPath);
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
				}
			}

		}
	}

	/**
	 * Takes the old folder and the new folder, in that order, and reports each file name as
	 * progress for the dialog message.
	 */
	private class MoveFilesTask extends AsyncTask<File, String, Boolean> {

		@Override
		protected Boolean doInBackground(File... params) {
			return copyDirectory(params);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			dismissProgress(success);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgressMessage(values);
		}

		/**
		 * Creates the target folder if needed, then moves each top-level .apk file of the source
		 * one at a time and leaves subfolders and other files in place; a source that is not a
		 * folder is left untouched. Example: a source holding a.apk and notes.txt moves only
		 * a.apk.
		 */
		protected Boolean copyDirectory(File... dir) {
			try {
				File sourcePath = dir[0];
				File targetPath = dir[1];

				if (sourcePath.isDirectory()) {
					if (targetPath.exists() || targetPath.mkdirs()) {
						String[] children = sourcePath.list(new ApkFilter());
						for (String childName : children) {
							File sourceChild = new File(sourcePath, childName);
							File destinationChild = new File(targetPath, childName);
							// Progress is published before the move, so the dialog names the file
							// that is being copied.
							publishProgress(sourceChild.getName());
							moveFile(sourceChild, destinationChild);
						}
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void updateProgressMessage(String... values) {
			super.onProgressUpdate(values);
			progressDialog.setMessage(values[0]);
		}

		protected void dismissProgress(Boolean success) {
			super.onPostExecute(success);
			// Runs on the UI thread once the background work returns and releases the
			// non-cancelable dialog.
			progressDialog.dismiss();
		}

	}

	/**
	 * Turning the switch on with no saved password unchecks it and opens ChangePasswordActivity,
	 * and onResume later checks it again once a password exists. Turning it on with a password
	 * sets PREF_SHOW_PASSWORD true, and turning it off clears both the flag and the saved
	 * password.
	 */
	private void onPasswordToggled() {
		if (passwordSwitch.isChecked()) {
			if (TextUtils.isEmpty(Prefs.getStringPref(SettingsActivity.this.getApplicationContext(), "PREF_SAVE_PASSWORD",
					""))) {
				// This re-enters the method through the listener and runs the off branch, which
				// stores an empty password over an already empty one.
				passwordSwitch.setChecked(false);
				startActivity(new Intent(this, ChangePasswordActivity.class));
				Prefs.setBooleanPref(SettingsActivity.this.getApplicationContext(), "PREF_SHOW_PASSWORD", false);
			} else {
				Prefs.setBooleanPref(SettingsActivity.this.getApplicationContext(), "PREF_SHOW_PASSWORD", true);
			}
		} else {
			Prefs.setBooleanPref(SettingsActivity.this.getApplicationContext(), "PREF_SHOW_PASSWORD", false);
			Prefs.setStringPref(SettingsActivity.this.getApplicationContext(), "PREF_SAVE_PASSWORD", "");
			passwordSwitch.setChecked(false);
			protectionStatusText.setText(getString(R.string.pass_not_protected));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
		int id = compoundButton.getId();
		if (id == hiddenSwitch.getId()) {
			// The hidden-files choice is also copied into the static SendActivity.showHiddenFiles.
			SendActivity.showHiddenFiles = isEnabled;
			appSettings.setShowHiddenFiles(isEnabled);
		} else if (id == passwordSwitch.getId()) {
			onPasswordToggled();
		} else if (id == imageAlertSwitch.getId()) {
			alertTracker.setImageAlertEnabled(isEnabled);
		} else if (id == videoAlertSwitch.getId()) {
			alertTracker.setVideoAlertEnabled(isEnabled);
		} else if (id == audioAlertSwitch.getId()) {
			alertTracker.setAudioAlertEnabled(isEnabled);
		} else if (id == appAlertSwitch.getId()) {
			alertTracker.setAppAlertEnabled(isEnabled);
		}
	}

	private static final class ApkFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// The match is case-sensitive, so a name ending in .APK is skipped.
			return name.endsWith(".apk");
		}
	}

	/**
	 * Copies the file in 1 KiB chunks, then deletes the source, and returns whether the delete
	 * succeeded. If either file cannot be opened or the copy fails, the source stays and false is
	 * returned.
	 */
	private boolean moveFile(File inputFile, File outputFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(inputFile);
			outputStream = new FileOutputStream(outputFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (inputStream != null && outputStream != null) {
			byte[] buffer = new byte[1024];
			long totalBytes = 0;
			try {
				int countRead = 0;
				inputStream.available();
				while ((countRead = inputStream.read(buffer)) > 0) {
					totalBytes = totalBytes + countRead;
					outputStream.write(buffer, 0, countRead);
				}

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					inputStream.close();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The source is deleted only after the finally block has closed both streams.
			return inputFile.delete();
		}
		if (inputStream != null) inputStream.close();
		return false;
	}

	private void setupBannerAds() {
		adsHandler = new AdHandler();
		LinearLayout bannerLayout = findViewById(R.id.adsbanner);
		LinearLayout bannerLayout2 = findViewById(R.id.adsbanner2);
		// Banners are added only when FileUtils.canShowAds allows it, and each layout gets its own
		// banner view from the same AdHandler.
		if (FileUtils.canShowAds(SettingsActivity.this)) {
			if (bannerLayout != null) {
				bannerLayout.setVisibility(View.VISIBLE);
				bannerLayout.addView(adsHandler.getBannerView(SettingsActivity.this));
				bannerLayout2.addView(adsHandler.getBannerView(SettingsActivity.this));
			}
		}
	}

	private void showAd() {
		// Depends on setupBannerAds having created adsHandler; without it no ad is shown.
		if (FileUtils.canShowAds(SettingsActivity.this)) {
			if (adsHandler != null)
				adsHandler.showFullAds(this, false);
		}
	}
}
