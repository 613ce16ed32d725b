/*
 * Runs the sending side of a hotspot file share. It turns an incoming share intent or file-list
 * extra into FileInfo rows, switches on a Wi-Fi hotspot, and keeps polling its client list,
 * opening one DeviceConnection per new client. Receivers that report DEVICE_INFO appear on the
 * ripple view, and tapping one sends the transfer list and switches to the progress screen. Each
 * completion message for position n makes it send file n+1 over the same connection; the last one
 * saves history and turns the hotspot off. A two-minute timer stops the hotspot if no receiver
 * shows up.
 */
package com.app.share.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.share.adapter.TransferAdapter;
import com.app.share.connection.DeviceConnection;
import com.app.share.model.DeviceInfo;
import com.app.share.model.FileInfo;
import com.app.share.util.FinishScanListener;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.app.share.views.RadarScanView;
import com.app.share.views.RandomTextView;
import com.app.share.views.RippleView;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.activity.MainActivity;
import com.telrevan.filetransfer.activity.SendActivity;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as its own DialogCallback for the "receiver not found" dialog: confirm starts the
 * hotspot again, and cancel closes the screen.
 */
public class SenderDeviceActivity extends BaseActivity implements BaseActivity.DialogCallback {
	/**
	 * One row per file to send, in send order. The first row also carries the total byte size of
	 * all rows, which the progress math divides by. It is filled on a worker thread by
	 * startFileTransfer.
	 */
	private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
	/**
	 * Receivers that have sent DEVICE_INFO and are shown on the ripple view, kept in insertion
	 * order.
	 */
	private Set<DeviceInfo> discoveredDevices = new LinkedHashSet<DeviceInfo>();
	/**
	 * Hotspot clients that already have a DeviceConnection. It is synchronized because
	 * addDevicesAndScan adds to it from a worker thread, while removeDevice iterates it under its
	 * lock.
	 */
	private Set<DeviceInfo> connectedDevices = Collections.synchronizedSet(new LinkedHashSet<DeviceInfo>());
	private AlertDialog dataUsageDialog;

	/**
	 * Open connections keyed by client IP. Entries are put from worker threads, so whole-map
	 * iteration in stopHotspot locks on the map.
	 */
	private Map<String, DeviceConnection> connectionMap = Collections.synchronizedMap(new HashMap<String, DeviceConnection>());
    private TextView totalSizeText, transferredSizeText, statusText;
	private ProgressBar transferProgressBar;
	private LinearLayout transferLayout;
	private ListView deviceListView;
	private TransferAdapter fileAdapter;
	private TextView timeText, profileNameText;
	private ImageView centerImage;
	/**
	 * Set once the last file completes. It keeps the scan timer from restarting and lets back
	 * presses and cancel messages pass without a prompt.
	 */
	private boolean transferDone = false;
	/**
	 * Gate checked by startScanTimer; onSetContentView sets it true before the layout is inflated.
	 */
	protected boolean canStartScanTimer = true;
	/**
	 * Non-null only between startHotspot and stopHotspot. The client-poll loop checks it before
	 * each round, so clearing it ends the loop.
	 */
	private Handler hotspotHandler;
	private WifiApManager wifiApManager;
	private Vibrator vibrator;
	private RelativeLayout radarRootLayout;
	private RadarScanView radarView;

	/**
	 * The receiver chosen by a tap. Once it is set, scanForClients stops polling, and all later
	 * file messages go through it.
	 */
	private DeviceConnection currentConnection;
	private RandomTextView deviceTextView;
	/**
	 * Zero until the first progress for a real file position arrives; elapsed time is measured
	 * from that moment.
	 */
	private long transferStartTime = 0l;
	/**
	 * The two-minute "no receiver" timeout. It is null whenever no timer is pending, which is how
	 * startScanTimer avoids starting a second one.
	 */
	private CountDownTimer scanTimer;
	private String receiverName;
	private String receiverMac;
	/**
	 * Last overall progress value, in the same hundredths-of-a-byte unit as the progress messages.
	 */
	private long totalTransferSize;
	/**
	 * Entries "path:size" for finished files. It is null until the first file completes, and null
	 * again after each history save.
	 */
	private List<String> transferredNames;
	private String userName;
	private Bitmap userImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetContentView();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		transferDone = false;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Runs before the views are looked up because it needs none of them: startFileTransfer
		// only fills fileList or finishes the activity.
		handleIncomingIntent();

		statusText = findViewById(R.id.tv_text);
		radarRootLayout = findViewById(R.id.rl_sender_scan_root);
		centerImage = findViewById(R.id.centerImage);
		profileNameText = findViewById(R.id.tv_profile_name);
		timeText = findViewById(R.id.tv_time);
		radarView = findViewById(R.id.radar_view);
		deviceListView = findViewById(R.id.list_view);
		transferProgressBar = findViewById(R.id.progressBar2);
		transferredSizeText = findViewById(R.id.tv_transfered_size);
		totalSizeText = findViewById(R.id.tv_total_size);
		transferLayout = findViewById(R.id.ll_transfer_layout);

		loadUserProfile();
		// May start the hotspot right away, so the status text and radar found above must already
		// be assigned.
		showDataUsageDialog();

		deviceTextView = findViewById(R.id.random_textview);
		deviceTextView.setMode(RippleView.MODE_REPEAT);
		// A tap on a receiver's label hands its DeviceInfo to onDeviceClicked.
		deviceTextView.setOnRippleViewClickListener(new RandomTextView.RippleViewClickListener() {
			@Override
			public void onRippleViewClick(DeviceInfo info) {
				onDeviceClicked(info);
			}

		});
	}

	protected void onSetContentView() {
		canStartScanTimer = true;
		setContentView(R.layout.activity_search_device);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The radar spins only on the search screen; once the transfer list is visible, it stays
		// stopped.
		if (transferLayout.getVisibility() != View.VISIBLE) radarView.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		radarView.stop();
	}

	private void handleIncomingIntent() {
		// For a SendActivity instance this method reads no intent at all.
		if (!(this instanceof SendActivity)) {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();
			@SuppressWarnings("unused")
			String scheme = intent.getScheme();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				handleSingleStream(intent);
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
				handleMultipleStreams(intent);
			} else {
				// Neither share action matched, so the file list must come as a serialized extra.
				// Its files inside the app's data directory are dropped as for shared URIs; a null
				// or empty list ends the activity in startFileTransfer.
				@SuppressWarnings("unchecked")
				ArrayList<File> filesList = (ArrayList<File>) getIntent().getSerializableExtra("files_list");
				// Walks backwards so that removing index i does not shift the entries still to be
				// checked.
				if (filesList != null)
					for (int i = filesList.size() - 1; i >= 0; i--)
						if (isInsideDataDir(this, filesList.get(i))) filesList.remove(i);
				startFileTransfer(filesList);
			}
		}
	}

	/**
	 * Takes the one EXTRA_STREAM URI. A missing URI, an unresolvable one, or one inside the app's
	 * data directory shows no_data and starts nothing.
	 */
	void handleSingleStream(Intent intent) {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			showMessage(R.string.no_data);
		} else {
			File file = getFileFromUri(this, uri);
			if (file == null || !file.exists()) {
				showMessage(R.string.no_data);
			} else {
				ArrayList<File> filesList = new ArrayList<File>();
				filesList.add(file);
				startFileTransfer(filesList);
			}
		}
	}

	/**
	 * Keeps only URIs that resolve to existing files outside the data directory. If none remain,
	 * startFileTransfer gets an empty list and ends the activity.
	 */
	void handleMultipleStreams(Intent intent) {
		ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (uriList == null || uriList.size() == 0) {
			showMessage(R.string.no_data);
		} else {
			ArrayList<File> filesList = new ArrayList<File>();
			for (Uri uri : uriList) {
				File file = getFileFromUri(this, uri);
				if (file != null && file.exists()) {
					filesList.add(file);
				}
			}
			startFileTransfer(filesList);
		}
	}

	/**
	 * A file: URI uses its path directly; any other scheme is looked up through the content
	 * resolver, and only the first row's DATA column is read. A missing column is caught and
	 * yields null. A result inside the app's data directory is also turned into null, so callers
	 * only ever see null or an outside file.
	 */
	private File getFileFromUri(Context context, Uri uri) {
		File file = null;
		if ("file".equals(uri.getScheme())) file = new File(uri.getPath());
		else {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				String path = null;

				if (cursor.moveToNext()) {
					try {
						path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cursor.close();
				if (!TextUtils.isEmpty(path)) file = new File(path);
			}
		}
		if (file != null && isInsideDataDir(context, file)) file = null;
		return file;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator is appended before the prefix test: with a data dir "/d/app", "/d/app/x" is inside
	 * but "/d/app2/x" is not. If either path cannot be resolved, the file counts as inside and is
	 * dropped.
	 */
	private boolean isInsideDataDir(Context context, File file) {
		try {
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_info:
				showDataUsageDialog();
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Polls the hotspot's client list while the hotspot is up and no receiver has been picked. A
	 * successful poll goes to addDevicesAndScan, which schedules the next poll. A failed poll
	 * retries after 100 ms, so polling continues until stopHotspot clears the handler or a
	 * connection is chosen.
	 */
	private void scanForClients() {
		if (hotspotHandler != null && currentConnection == null) wifiApManager.getClientList(true, new FinishScanListener() {
			@Override
			public void onFinishScan(final ArrayList<DeviceInfo> clients) {
				if (hotspotHandler != null) addDevicesAndScan(clients);
			}

			@Override
			public void onFailure() {
				if (hotspotHandler != null) {
					hotspotHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scanForClients();
						}
					}, 100);
				}
			}
		});
	}

	/**
	 * Nulling the field lets the next startScanTimer create a fresh two-minute timer.
	 */
	private void cancelScanTimer() {
		if (scanTimer != null) scanTimer.cancel();
		scanTimer = null;
	}

	/**
	 * If the access point is already on, only the timeout restarts. Otherwise the full hotspot
	 * setup runs, and it starts its own timer.
	 */
	protected void refreshHotspot() {
		prepareRefresh();
		if (wifiApManager.isWifiApEnabled()) startScanTimer();
		else startHotspot();
	}

	/** A new search round: a running timeout is dropped so the full two minutes start again. */
	private void prepareRefresh() {
		cancelScanTimer();
		radarView.start();
	}

	/**
	 * Does nothing when the gate is closed, when a finished transfer's list is showing or the
	 * layout is missing, or when a timer is already pending.
	 */
	private void startScanTimer() {
		if (!canStartScanTimer || (transferDone && (transferLayout == null || transferLayout.getVisibility() == View.VISIBLE)))
			return;
		if (scanTimer == null) {
			// Counts 120,000 ms with a 30,000 ms tick. The ticks do nothing; only the finish
			// matters.
			scanTimer = new CountDownTimer(1000 * 60 * 2, 1000 * 30) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// The retry prompt appears only on the search screen, and its confirm button
					// reaches onConfirm, which starts the hotspot again. The hotspot is stopped
					// either way.
					if (transferLayout != null && transferLayout.getVisibility() != View.VISIBLE)
						showAlertDialog(R.string.receiver_device_not_found, R.string.retry, SenderDeviceActivity.this);
					stopHotspot();
				}
			};
			scanTimer.start();
		}
	}

	/**
	 * Creates a new handler each time, which re-enables the poll loop that stopHotspot ended. The
	 * access point is switched on off the UI thread. On success the status text gets the created
	 * message and client polling begins; on failure the radar stops. The timeout starts at once,
	 * before the background result is known.
	 */
	private void startHotspot() {
		hotspotHandler = new MessageHandler(this);
		wifiApManager = WifiApManager.getInstance(this);
		radarView.start();
		statusText.setText(getString(R.string.creating_hotspot) + "SHAREAall_app)");
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				return wifiApManager.isWifiApSupported() && wifiApManager.setWifiApEnabled(true);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					statusText.append(getString(R.string.hotspot_created));
					scanForClients();
				} else {
					statusText.append(getString(R.string.hotspot_failure));
					radarView.stop();
				}
			}
		};
		// executeOnExecutor needs API 11; older versions fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else task.execute("");
		startScanTimer();
	}

	/**
	 * Clears UI-side state at once, including the handler, so pending poll callbacks see null and
	 * stop. Connection teardown and switching the access point off run in the background;
	 * clearMemory follows on the UI thread once that finishes.
	 */
	private void stopHotspot() {
		cancelScanTimer();
		statusText.setText(getString(R.string.disabling_hotspot));
		radarView.stop();
		connectedDevices.clear();
		discoveredDevices.clear();
		deviceTextView.getKeyWords().clear();
		hotspotHandler = null;
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				// Iterating a synchronized map needs its own lock. The map is then emptied so
				// removeDeviceConnection finds nothing left to tear down.
				if (connectionMap != null) synchronized (connectionMap) {
					for (Map.Entry<String, DeviceConnection> entry : connectionMap.entrySet()) {
						DeviceConnection con = entry.getValue();
						if (con != null) con.tearDown();
					}
					connectionMap.clear();
				}
				return wifiApManager != null && wifiApManager.setWifiApEnabled(false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (wifiApManager != null) wifiApManager.clearMemory();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else task.execute("");
	}

	/**
	 * Dispatches on the bundle's TYPE string; messages with no data or no type are ignored.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle bundle = msg.getData();
		if (bundle == null) return;
		String type = bundle.getString("TYPE");
		if (type == null) return;
		if (type.equals("FILE_TRANSFER_PROGRESS")) {
			onTransferProgress(bundle);
		} else if (type.equals("FILE_TRANSFER_COMPLETE")) {
			onTransferComplete(bundle);
		} else if (type.equals("FILE_TRANSFER_CANCELED")) {
			onTransferCanceled();
		} else {
			// A disconnect is ignored once the transfer screen is up, so the chosen receiver is
			// not removed mid-transfer.
			if (type.equals("DEVICE_DISCONNECTED")) {
				if (transferLayout.getVisibility() == View.VISIBLE) return;
				String ip = bundle.getString("ip");
				Log.d("SenderDeviceActivity", "Hello SenderDeviceActivity.handleMessage DEVICE_DISCONNECTED " + ip);
				removeDeviceConnection(ip);
				removeDevice(ip);
			}
			if (type.equals("DEVICE_INFO")) {
				DeviceInfo device = new DeviceInfo();
				device.setIp(bundle.getString("ip"));
				device.setMac(bundle.getString("mac"));
				device.setName(bundle.getString("name"));
				device.setPic(bundle.getString("pic"));
				Log.d("SenderDeviceActivity", "Hello SenderDeviceActivity.run " + device.getIp() + " " + device.getName());

				// Duplicates are detected by DeviceInfo equality and add nothing. The vibration
				// fires only while the radar screen is showing.
				if (!discoveredDevices.contains(device)) {
					deviceTextView.addDevice(device);
					deviceTextView.show();
					discoveredDevices.add(device);
					if (radarRootLayout.getVisibility() == View.VISIBLE) vibrator.vibrate(100);
				}
				// Any DEVICE_INFO, new or repeated, cancels the timeout; removeDevice restarts it
				// when the last receiver goes.
				cancelScanTimer();
			} else if (type.equals("DEVICE_LOW_MEMORY")) {
				showAlertDialog(R.string.low_memory_sender, android.R.string.ok, new DialogCallback() {
					@Override
					public void onConfirm() {
						finish();
					}

					@Override
					public void onCancel() {
						finish();
					}
				});
			}
		}
	}

	/**
	 * Tears the connection down before dropping it from the map; an unknown IP does nothing.
	 */
	private void removeDeviceConnection(String ip) {
		if (connectionMap != null) {
			DeviceConnection connection = connectionMap.get(ip);
			if (connection != null) {
				connection.tearDown();
				connectionMap.remove(ip);
			}
		}
	}

	/**
	 * Drops the receiver with this IP from both sets. Each loop breaks right after its remove,
	 * because iterating on after modifying the set would throw ConcurrentModificationException.
	 * When the shown set becomes empty, the timeout restarts and the view is cleared; otherwise
	 * the view is rebuilt from what remains.
	 */
	private void removeDevice(String ip) {
		Log.d("SenderDeviceActivity", "Hello clearDeviceScanList " + ip);
		for (DeviceInfo deviceInfo : discoveredDevices) {
			if (deviceInfo.getIp().equals(ip)) {
				discoveredDevices.remove(deviceInfo);
				if (discoveredDevices.size() == 0) {
					startScanTimer();
					deviceTextView.clear();
				} else deviceTextView.setDevices(discoveredDevices);
				deviceTextView.show();
				break;
			}
		}

		// A synchronized set must be locked by hand while it is iterated.
		synchronized (connectedDevices) {
			for (DeviceInfo deviceInfo : connectedDevices) {
				if (deviceInfo.getIp().equals(ip)) {
					connectedDevices.remove(deviceInfo);
					break;
				}
			}
		}

		Log.d("SenderDeviceActivity", "Hello clearDeviceScanList " + discoveredDevices.size());
	}

	/**
	 * Swaps the radar for the file list. The total label reads the size kept on the first row, so
	 * it stays unset for an empty list.
	 */
	private void showTransferList() {
		radarView.stop();
		transferLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.rl_radar).setVisibility(View.GONE);
		fileAdapter = new TransferAdapter(this, fileList, true);
		deviceListView.setAdapter(fileAdapter);
		if (fileList.size() > 0) totalSizeText.setText(FileUtils
				.formatSize(fileList.get(0).getTotalSize()) + "\nTotal");
	}

	/**
	 * Progress values arrive in hundredths of a byte, so dividing by a byte size gives a percent.
	 */
	private void onTransferProgress(Bundle bundle) {
		int pos = bundle.getInt("POSITION");
		long progress = bundle.getLong("FILE_PROGRESS");
		long totalProgress = bundle.getLong("FILE_PROGRESS_TOTAL");
		String totalProgressText = bundle.getString("FILE_PROGRESS_TOTAL_TXT");
		String progressText = bundle
				.getString("FILE_PROGRESS_TXT");
		totalTransferSize = totalProgress;
		// Example: a 2,000-byte total with an overall progress of 100,000 gives 100,000 / 2,000 =
		// 50.
		int totalProgressPercentage = (int) (totalProgress / (fileList.get(0)
				.getTotalSize()));
		transferProgressBar.setProgress(totalProgressPercentage);
		transferredSizeText.setText(totalProgressText);
		// A negative position updates only the overall bar and text; it touches no row and does
		// not start the clock.
		if (pos >= 0) {
			if (transferStartTime == 0l) transferStartTime = System.currentTimeMillis();
			FileInfo fileInfo = fileList.get(pos);
			// Example: a 400-byte file at progress 20,000 shows 50. The size text is formatted
			// once and then reused.
			int percentage = (int) (progress / (fileInfo.getSize()));
			if (fileInfo.getSizeText() == null)
				fileInfo.setSizeText(FileUtils.formatSize(fileInfo.getSize()));
			fileInfo.setProgressText(progressText + " / " + fileInfo.getSizeText());
			fileInfo.setProgress(percentage);
			fileAdapter.setComplete(false);
			fileAdapter.notifyDataSetChanged();
			timeText.setText(Utils.convertMillisToHMmSs(System
					.currentTimeMillis()
					- transferStartTime));
		}
	}

	/**
	 * Marks the finished row and asks for the next one over currentConnection, so files go one at
	 * a time in list order. A missing POSITION reads as -1, which becomes 0 and sends the first
	 * file. With three files, completion of position 2 gives 3, which is not below 3, so the
	 * transfer ends: the success dialog shows, the hotspot goes off, and history is saved.
	 */
	private void onTransferComplete(Bundle bundle) {
		int position = bundle.getInt("POSITION", -1);
		Log.d("SenderDeviceActivity", "Hello SenderDeviceActivity.onFileTransferComplete " + position);
		if (position > -1) {
			FileInfo fileInfo = fileList.get(position);
			fileInfo.setCompleted(true);
			addTransferredName(fileInfo.getPath() + ":" + fileInfo.getSize());
		}
		position++;
		if (position < fileList.size()) {
			// With no connection the next file is never sent; only a toast is shown.
			if (currentConnection == null)
				showToast(getResources().getString(R.string.device_disconnected));
			else {
				FileInfo file = fileList.get(position);
				Bundle dataBundle = new Bundle();
				dataBundle.putString("TYPE",
						"FILE_TRANSFER");
				dataBundle.putInt("POSITION", position);
				dataBundle.putSerializable("FILE_PATH", new File(file.getPath()));
				currentConnection.sendBundle(dataBundle);
			}
		} else {
			transferDone = true;
			showSuccessDialog(fileAdapter.getCount());
			stopHotspot();
			saveTransferHistory(this);
		}
		fileAdapter.setComplete(true);
		fileAdapter.notifyDataSetChanged();
		timeText.setText(Utils.convertMillisToHMmSs(System
				.currentTimeMillis()
				- transferStartTime));
	}

	/**
	 * Shown only during an unfinished transfer. A cancel after the last file, or before the list
	 * is shown, is ignored.
	 */
	private void onTransferCanceled() {
		if (transferLayout != null && transferLayout.getVisibility() == View.VISIBLE && !transferDone)
			showAlertDialog(R.string.canceled_sender_msg, android.R.string.ok, new DialogCallback() {
				@Override
				public void onConfirm() {
					finish();
				}

				@Override
				public void onCancel() {
					finish();
				}
			});
	}

	/**
	 * Registers the connection under its IP before starting it, so removeDeviceConnection and
	 * stopHotspot can reach it. It gets the current handler and the profile name and image. The
	 * image cast relies on the center view holding a BitmapDrawable, as setImageBitmap leaves it.
	 */
	private void createDeviceConnection(String ip) {
		DeviceConnection connection = new DeviceConnection(hotspotHandler);
		connectionMap.put(ip, connection);
		connection.setUserName(profileNameText.getText().toString());
		connection.setUserImage(((BitmapDrawable) centerImage.getDrawable())
				.getBitmap());
		connection.setIp(ip);
		connection.start();
	}

	/**
	 * Stops the hotspot and saves any finished names not yet saved. Because saveTransferHistory
	 * clears its list, a save already made at completion is not repeated.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopHotspot();
		saveTransferHistory(this);
	}

	/**
	 * A null or empty list shows no_data and finishes. Otherwise each file becomes a FileInfo on a
	 * worker thread, and the summed size is stored on the first row only.
	 */
	protected void startFileTransfer(final ArrayList<File> files) {
		if (files == null || files.size() == 0) {
			showMessage(R.string.no_data);
			finish();
		} else {
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					long total = 0;
					for (File file : files) {
						FileInfo fileInfo = new FileInfo();
						// The path is recorded from the File as passed in, before any "app:"
						// split, while size and MIME type come from the file named in the third
						// part.
						fileInfo.setPath(file.getAbsolutePath());
						// app entries are encoded as "app:<name>:<path>"
						if (file.toString().startsWith("app:")) {
							String[] parts = file.toString().split(":");
							fileInfo.setName(parts[1]);
							file = new File(parts[2]);
						} else fileInfo.setName(file.getName());
						fileInfo.setSelected(false);
						fileInfo.setSize(file.length());
						fileInfo.setProgress(0);
						fileInfo.setCompleted(false);
						fileInfo.setProgressText(null);
						fileInfo.setMimeType(FileUtils.getMimeType(file));
						fileList.add(fileInfo);
						total = total + fileInfo.getSize();
					}
					fileList.get(0).setTotalSize(total);
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	/**
	 * Retry from the "receiver not found" dialog raised by the timer restarts the hotspot.
	 */
	@Override
	public void onConfirm() {
		startHotspot();
	}

	/**
	 * Leaving that dialog closes the screen.
	 */
	@Override
	public void onCancel() {
		finish();
	}

	/**
	 * Skips the prompt and starts the hotspot when the "don't show" preference is set or there is
	 * no mobile data connection. Otherwise, the hotspot starts only after the dialog is dismissed.
	 */
	private void showDataUsageDialog() {
		if (Prefs.getBooleanPref(this, "TO_SHOW_DATA_DIALOG",
				false)) {
			startHotspot();
			if (Utils.isMobileDataConnected(this))
				showToast("Please disable mobile data");
		} else if (!Utils.isMobileDataConnected(this)) startHotspot();
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_data,
					null, false);
			builder.setView(view);
			final CheckBox cb = view
					.findViewById(R.id.cb_do_not_show_again);
			// The checkbox saves its state at once, and both buttons save it again on click.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Prefs.setBooleanPref(SenderDeviceActivity.this,
							"TO_SHOW_DATA_DIALOG", isChecked);
				}
			});

			Button thatsOkBtn = view.findViewById(R.id.btn_thats_ok);
			Button closeDataBtn = view
					.findViewById(R.id.btn_close_data);

			thatsOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Prefs.setBooleanPref(SenderDeviceActivity.this,
							"TO_SHOW_DATA_DIALOG",
							cb.isChecked());
					// The dialog is not cancelable, so these buttons and onRestart are the only
					// ways it closes.
					if (dataUsageDialog != null) dataUsageDialog.dismiss();
					startHotspot();
				}
			});
			closeDataBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Prefs.setBooleanPref(SenderDeviceActivity.this,
							"TO_SHOW_DATA_DIALOG",
							cb.isChecked());
					// Tries the data usage settings screen by component name, and falls back to
					// the general settings screen if that cannot be started.
					try {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(
								"com.android.settings",
								"com.android.settings.Settings$DataUsageSummaryActivity"));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
				}
			});

			dataUsageDialog = builder.create();
			dataUsageDialog.setCancelable(false);
			dataUsageDialog.setCanceledOnTouchOutside(false);
			dataUsageDialog.show();
		}
	}

	/**
	 * When the user returns with mobile data now off, a still-open data dialog is closed and the
	 * hotspot started, just as the "that's ok" button would do.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (dataUsageDialog != null && dataUsageDialog.isShowing() && !Utils.isMobileDataConnected(this)) {
			dataUsageDialog.dismiss();
			startHotspot();
		}
	}

	/**
	 * Leaves at once unless a transfer is on screen, unfinished, and on an open connection. In
	 * that case it asks first, and on yes tells the receiver the sender canceled before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (transferLayout == null
				|| transferLayout.getVisibility() != View.VISIBLE
				|| transferDone || currentConnection.isClosed())
			super.onBackPressed();
		else showConfirmDialog(R.string.cancel_transfer, android.R.string.yes,
				android.R.string.no, new DialogCallback() {
					@Override
					public void onConfirm() {
						Bundle bundle = new Bundle();
						bundle.putString("TYPE",
								"FILE_TRANSFER_CANCELED");
						bundle.putBoolean("SENDER_CANCEL", true);
						currentConnection.sendBundle(bundle);
						finish();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * The OK button opens MainActivity as a fresh task, clearing this one.
	 */
	private void showSuccessDialog(int count) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(
				getResources().getQuantityString(
						R.plurals.send_success_message, count, count)).setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(SenderDeviceActivity.this,
								MainActivity.class);
						intent.putExtra("key", "");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Creates the list lazily, so it stays null until a file actually finishes.
	 */
	private void addTransferredName(String name) {
		if (transferredNames == null) transferredNames = new ArrayList<String>();
		transferredNames.add(name);
	}

	/**
	 * Saves only when some file has finished. Nulling the list afterwards makes later calls do
	 * nothing until another file completes.
	 */
	private void saveTransferHistory(Context context) {
		if (transferredNames != null) {
			// The progress total is in hundredths of a byte; history keeps bytes.
			Utils.saveTransferHistory(context, true, receiverName, receiverMac,
					totalTransferSize / 100, transferredNames);
			transferredNames = null;
		}
	}

	/**
	 * Loads the image and name off the UI thread into fields, then shows them. An empty name
	 * leaves the layout's text in place.
	 */
	private void loadUserProfile() {
		new AsyncTask<Context, Void, String>() {

			@Override
			protected String doInBackground(Context... params) {
				Context context = params[0];
				userImage = Utils.getUserImage(context);
				userName = UserProfileManager.getInstance(context).getUserName();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!TextUtils.isEmpty(userName))
				 profileNameText.setText(userName);
				centerImage.setImageBitmap(userImage);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	/**
	 * Ignored during a transfer or for a device without an IP. A receiver without an open
	 * connection is toasted as disconnected and removed from the lists. Otherwise the file list is
	 * written to "transferList.txt" and sent as LIST_TRANSFER with the sender's name. The screen
	 * then switches to the transfer list, and the receiver's name and MAC are kept for the
	 * history.
	 */
	private void onDeviceClicked(final DeviceInfo deviceInfo) {
		if (transferLayout.getVisibility() == View.VISIBLE || deviceInfo.getIp() == null)
			return;
		currentConnection = connectionMap
				.get(deviceInfo.getIp());
		if (currentConnection == null || currentConnection.isClosed()) {
			showToast(getResources().getString(R.string.device_disconnected));
			removeDevice(deviceInfo.getIp());
		} else {
			File file = Utils.saveTransferList(fileList,
					"transferList.txt");
			if (file == null) {
				Log.e("SenderDeviceActivity",
						"Hello SenderDeviceActivity.onRippleViewClicked file not found ");
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("TYPE",
						"LIST_TRANSFER");
				bundle.putString("name", profileNameText.getText().toString());
				bundle.putSerializable("FILE_PATH", file);
				currentConnection.sendBundle(bundle);
				showTransferList();
				receiverName = deviceInfo.getName();
				receiverMac = deviceInfo.getMac();
			}
		}
	}

	/**
	 * Opens a connection for each client not yet in connectedDevices, off the UI thread, then
	 * schedules the next poll 100 ms later while the hotspot handler exists. Membership uses
	 * DeviceInfo equality, so a client seen on every poll is connected only once.
	 */
	private void addDevicesAndScan(final ArrayList<DeviceInfo> devices) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				for (DeviceInfo device : devices) {
					if (!connectedDevices.contains(device)) {
						connectedDevices.add(device);
						createDeviceConnection(device.getIp());
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (hotspotHandler != null) hotspotHandler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								scanForClients();
							}
						}, 100);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
}
