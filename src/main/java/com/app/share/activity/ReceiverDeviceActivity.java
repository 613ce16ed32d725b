/*
 * Runs the receiving side of a hotspot file transfer: it scans Wi-Fi, asks WifiApManager to join
 * the sender's network, confirms the link through Utils, then starts a DeviceConnection and
 * follows the transfer through the bundles that handleMessage dispatches. Two broadcast receivers
 * drive the search: scan results trigger a connect attempt and register a network-state receiver
 * the first time, and that receiver's CONNECTED event triggers the hotspot check. The flags
 * connecting, hotSpotPending and connectedToHotSpot, plus whether transferLayout is visible,
 * decide which events still act. releaseResources nulls handler and wifiManager, and later
 * callbacks test those nulls to do nothing.
 */
package com.app.share.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pnd.adshandler.AdHandler;
import com.app.share.adapter.TransferAdapter;
import com.app.share.connection.DeviceConnection;
import com.app.share.model.DeviceInfo;
import com.app.share.model.FileInfo;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.app.share.views.RandomTextView;
import com.app.share.views.RippleView;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ReceiverDeviceActivity extends BaseActivity implements BaseActivity.DialogCallback {

    private RippleView receiverRipple;
    private RippleView radarRipple;
    private ImageView avatarImage;
    private ArrayList<FileInfo> fileList;
    private TransferAdapter transferAdapter;
    private ListView fileListView;
    /**
     * Created only after a valid hotspot IP is confirmed; null during the search.
     */
    private DeviceConnection hotSpotTransfer;
    //Wifi Connection
    private boolean connecting = false;
    /**
     * Passed to DeviceConnection; releaseResources sets it to null, and DEVICE_DISCONNECTED
     * handling checks it before rescanning.
     */
    private Handler handler;
    private WifiScanReceiver scanReceiver;
    /**
     * The WifiStateReceiver, registered by the first scan result and removed only through
     * unregisterScanStateReceiver.
     */
    private BroadcastReceiver scanStateReceiver;
    private CountDownTimer searchTimer;
    /**
     * Null after releaseResources; the async callbacks treat null as released and drop their
     * results.
     */
    private WifiApManager wifiManager;
    private LinearLayout transferLayout;
    private ProgressBar progressBar;
    private TextView transferredSizeText;
    private TextView totalSizeText;
    private TextView timeText;
    private RandomTextView keywordsView;
    private TextView statusText;
    private AdHandler adsHelper;
    private TextView profileNameText;
    /**
     * userImage and userName are written by loadUserProfile's background task and are still null
     * until it finishes; startHotSpotTransfer passes whatever they hold then.
     */
    private Bitmap userImage;
    private String userName;
    //Transferred Paths
    private List<String> transferredPaths;
    /**
     * deviceName and devicePicPath come from the DEVICE_INFO message and are stored with the
     * transfer history.
     */
    private String deviceName;
    private String devicePicPath;
    //Total Progress
    private long totalProgress;
    //Pending request
    private Set<DeviceInfo> pendingItems = new LinkedHashSet<>();
    private boolean canceled = false;
    /**
     * Set once a confirmed IP has started the connection; startScan and resetSearchState clear it.
     */
    private boolean connectedToHotSpot = false;
    /**
     * True while the hotspot check runs in the background, so repeated CONNECTED events do not
     * start a second check.
     */
    private boolean hotSpotPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        receiverRipple = findViewById(R.id.rippleView_receiver);
        avatarImage = findViewById(R.id.centerImage);
        profileNameText = findViewById(R.id.tv_profile_name);
        timeText = findViewById(R.id.tv_time);
        statusText = findViewById(R.id.tv_text);
        // The radar view stays hidden on this screen; the ripple view provides the searching
        // animation instead.
        findViewById(R.id.radar_view).setVisibility(View.GONE);
        radarRipple = findViewById(R.id.rippleView_receiver);
        radarRipple.setMode(RippleView.MODE_REPEAT);
        radarRipple.setVisibility(View.VISIBLE);
        fileListView = findViewById(R.id.list_view);
        progressBar = findViewById(R.id.progressBar2);
        transferredSizeText = findViewById(R.id.tv_transfered_size);
        totalSizeText = findViewById(R.id.tv_total_size);
        transferLayout = findViewById(R.id.ll_transfer_layout);
        // Loads the profile in the background before the search starts, so the name and image are
        // usually ready when the connection is built.
        loadUserProfile();
        keywordsView = findViewById(R.id.random_textview);
        startDeviceSearch();
        setupAdBanner();
    }

    /**
     * Also the retry path from onConfirm: it rebuilds the handler and takes the WifiApManager
     * instance again, because releaseResources nulled both.
     */
    private void startDeviceSearch() {
        receiverRipple.startRipple();
        keywordsView.getKeyWords().clear();
        keywordsView.show();
        handler = new MessageHandler(this);
        wifiManager = WifiApManager.getInstance(this);
        startScan();
        // Search gives up after 120 s; ticks are ignored. On timeout, resources are released and a
        // retry dialog is shown. Retry calls onConfirm, which builds the handler and wifiManager
        // again.
        searchTimer = new CountDownTimer(120000, 30000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                showAlertDialog(R.string.sender_device_not_found, R.string.retry, ReceiverDeviceActivity.this);
                receiverRipple.stopRipple();
                releaseResources();
            }
        };
        searchTimer.start();
    }

    /**
     * Switches from the search view to the transfer view; once transferLayout is visible, both
     * receivers and DEVICE_DISCONNECTED handling ignore Wi-Fi events.
     */
    private void showFileList() {
        // Also unregisters the scan receiver, so no further connect attempts start.
        cancelSearchTimer();
        receiverRipple.stopRipple();
        transferLayout.setVisibility(View.VISIBLE);
        radarRipple.setVisibility(View.GONE);
        findViewById(R.id.rl_radar).setVisibility(View.GONE);
        transferAdapter = new TransferAdapter(ReceiverDeviceActivity.this, fileList, false);
        fileListView.setAdapter(transferAdapter);
        if (fileList != null && fileList.size() > 0) {
            // Each FileInfo carries the batch total, so the first entry supplies it; an empty or
            // null list leaves the total text unset.
            totalSizeText.setText(FileUtils.formatSize(fileList.get(0).getTotalSize()) + "\nTotal");
        }
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo info = fileList.get(position);
                // Only completed entries open, because their received path is set in
                // onFileTransferred.
                if (info.isCompleted()) {
                    FileUtils.openFile(view.getContext(), info.getPath(), null);
                }
            }
        });
    }

    private void updateTransferProgress(Bundle data) {
        int position = data.getInt("POSITION");
        long progress = data.getLong("FILE_PROGRESS");
        long totalProgress = data.getLong("FILE_PROGRESS_TOTAL");
        String totalProgressText = data.getString("FILE_PROGRESS_TOTAL_TXT");
        String progressText = data.getString("FILE_PROGRESS_TXT");
        String timeText = data.getString("FILE_TIME_TXT");

        this.totalProgress = totalProgress;

        if (fileList != null && fileList.size() > 0) {
            long totalFileSize = fileList.get(0).getTotalSize();
            // Integer division of the running total by the batch size; with the total kept in
            // hundredths of a byte, 25,000 against a 1,000-byte batch gives 25 for the bar.
            int progressValue = (int) (totalProgress / totalFileSize);
            this.progressBar.setProgress(progressValue);
            this.transferredSizeText.setText(totalProgressText);
            // A negative position updates only the overall bar and size text.
            if (position >= 0) {
                FileInfo fileInfo = fileList.get(position);
                // Same scaling per file: 5,000 against a 100-byte file gives 50.
                int fileProgressValue = (int) (progress / fileInfo.getSize());
                // The formatted size is computed once and cached on the FileInfo.
                if (fileInfo.getSizeText() == null) {
                    fileInfo.setSizeText(FileUtils.formatSize(fileInfo.getSize()));
                }
                fileInfo.setProgressText(progressText + " / " + fileInfo.getSizeText());
                fileInfo.setProgress(fileProgressValue);
                // Marks the adapter as in progress; onFileTransferred sets it back to complete
                // after each file.
                transferAdapter.setComplete(false);
                transferAdapter.notifyDataSetChanged();
                this.timeText.setText(timeText);
            }
        }
    }

    private void onFileTransferred(Bundle data) {
        // A missing POSITION becomes -1, and the whole message is then ignored.
        int position = data.getInt("POSITION", -1);
        Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.onFileTransferComplete " + position);
        if (position > -1) {
            int filesCount = fileList.size();
            FileInfo fileInfo = null;
            // An index beyond the list marks nothing, but the completion and adapter steps below
            // still run.
            if (position < filesCount) {
                String path = data.getString("FILE_PATH");
                fileInfo = fileList.get(position);
                fileInfo.setCompleted(true);
                fileInfo.setPath(path);
                // Entries are stored as "path:size", for example "/files/a.jpg:2048", and later
                // handed to Utils.saveTransferHistory.
                addTransferredPath(path + ":" + fileInfo.getSize());
            }
            // The last index ends the batch: with 3 files, position 2 shows the success dialog,
            // releases the connection and saves history.
            if (filesCount > 0 && position == filesCount - 1) {
                System.out.println("<<<checking ReceiverDeviceActivity.onFileTransferComplete "+filesCount);
                showSuccessDialog(filesCount);
                releaseResources();
                saveTransferHistory(this);
            }
            if (fileInfo != null) {
                // Asks the system media scanner to index the received file so other apps can see
                // it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(fileInfo.getPath()));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            }
            transferAdapter.setComplete(true);
            transferAdapter.notifyDataSetChanged();

        }
    }

    private void onTransferCanceled() {
        // Acts only while the transfer view is showing and not complete; a cancel during the
        // search is ignored.
        if (transferAdapter == null || !transferAdapter.isComplete()) {
            if (transferLayout != null && transferLayout.getVisibility() == View.VISIBLE) {
                canceled = true;
                // Both buttons close the screen, so the dialog only informs the user.
                showAlertDialog(R.string.canceled_receiver_msg, android.R.string.ok, new DialogCallback() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Dispatches on the bundle's TYPE string; bundles without TYPE and unknown types are ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String command = bundle.getString("TYPE");
            if (command != null) {
                if (command.equals("FILE_TRANSFER_PROGRESS")) {
                    updateTransferProgress(bundle);
                } else if (command.equals("FILE_TRANSFER_COMPLETE")) {
                    onFileTransferred(bundle);
                } else if (command.equals("FILE_TRANSFER_CANCELED")) {
                    onTransferCanceled();
                } else if (command.equals("LIST_TRANSFER")) {
                    // For LIST_TRANSFER the "pic" key carries the path of the list file, which is
                    // read into fileList before the list view is built.
                    String listPath = bundle.getString("pic");
                    System.out.println("ReceiverDeviceActivity.handleMessage filePath " + listPath);
                    fileList = Utils.readTransferList(new File(listPath));
                    System.out.println("ReceiverDeviceActivity.handleMessage fileDataList " + fileList);
                    showFileList();
                } else if (command.equals("DEVICE_DISCONNECTED")) {
                    // A disconnect restarts the search only while still searching and only if
                    // resources have not been released.
                    if (transferLayout.getVisibility() != View.VISIBLE) {
                        Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.handleMessage " + bundle.getString("ip"));
                        if (handler != null && wifiManager != null) {
                            resetSearchState();
                            startScan();
                        }
                    }
                } else if (command.equals("DEVICE_INFO")) {
                    Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.handleMessage DEVICE INFO ");
                    // Stored so saveTransferHistory can record who sent the files.
                    deviceName = bundle.getString("name");
                    devicePicPath = bundle.getString("pic");
                } else if (command.equals("DEVICE_LOW_MEMORY")) {
                    showLowMemoryDialog();
                }
            }
        }
    }

    private void showLowMemoryDialog() {
        showAlertDialog(R.string.low_memory, android.R.string.ok, new DialogCallback() {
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
     * The timer is cancelled first (which also drops the scan receiver), so an invalid address
     * restarts scanning without the 120 s limit.
     */
    private void onHotSpotConnected(String ipAddress) {
        cancelSearchTimer();
        if (!TextUtils.isEmpty(ipAddress) && Patterns.IP_ADDRESS.matcher(ipAddress).matches()) {
            connectedToHotSpot = true;
            Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.onConnectedToHotSpot " + ipAddress);
            startHotSpotTransfer();
        } else {
            startScan();
        }
    }

    /**
     * Sets both flags before the background query so that state-receiver events arriving meanwhile
     * neither start another check nor reset the search.
     */
    private void checkHotSpotConnection() {
        hotSpotPending = true;
        connecting = true;
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return queryHotSpot(params);
            }

            @Override
            protected void onPostExecute(String ipAddress) {
                onHotSpotChecked(ipAddress);
            }


            protected String queryHotSpot(String... params) {
                // The returned string is treated as the sender's address; an empty result means
                // the hotspot is not reached.
                return Utils.isConnectedToHotSpot(getApplicationContext());
            }


            protected void onHotSpotChecked(String ipAddress) {
                super.onPostExecute(ipAddress);
                // After releaseResources the result is dropped and both flags stay as they were.
                if (wifiManager != null) {
                    connecting = false;
                    hotSpotPending = false;
                    if (!TextUtils.isEmpty(ipAddress)) {
                        statusText.append("\nConnected to HotSpot.\nPlease wait for Sender...");
                        try {
                            // unregisterReceiver throws if the receiver is not registered; the
                            // exception is swallowed because the scan receiver may already be
                            // gone.
                            unregisterReceiver(scanReceiver);
                        } catch (Exception e) {
                        }
                        scanReceiver = null;
                        // Only the first confirmed check starts a connection; later CONNECTED
                        // events find the flag set.
                        if (!connectedToHotSpot) {
                            onHotSpotConnected(ipAddress);
                        }
                    } else {
                        statusText.append("\nScanning HotSpot...");
                        startScan();

                    }
                }
            }

        };
        // On API 11 and above, executeOnExecutor runs the task on the parallel pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            task.execute("");
        }

    }

    private void connectToHotSpot() {
        connecting = true;
        statusText.setText("Connecting to HotSpot(SHAREAall_app)...");
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Runs on the worker thread and rebuilds the manager if a release nulled it.
                if (wifiManager == null) {
                    wifiManager = WifiApManager.getInstance(ReceiverDeviceActivity.this);
                }
                boolean connected = false;
                if (wifiManager != null) {
                    int result = wifiManager.connectToNetwork();
                    // Any status other than CONNECTED counts as a failure.
                    if (result == Utils.HOT_SPOT_STATUS.CONNECTED) {
                        connected = true;
                    }
                }
                return connected;
            }

            @Override
            protected void onPostExecute(Boolean connected) {
                onConnectFinished(connected);

            }


            protected void onConnectFinished(Boolean connected) {
                super.onPostExecute(connected);
                Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.onPostExecute " + connected);
                // The null check drops results that arrive after releaseResources.
                if (wifiManager != null) {
                    connecting = false;
                    // On failure, scanning resumes and the next scan result retries the connect.
                    if (!connected) {
                        statusText.append("\nScanning HotSpot...");
                        startScan();
                    } else {
                        // On success, scanning stops; the flow continues when the state receiver
                        // sees CONNECTED.
                        unregisterScanReceiver();
                    }
                }
            }

        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            task.execute("");
        }

    }

    public void startScan() {
        Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.startScan ");
        // Clearing the flag lets the next CONNECTED event run a new hotspot check.
        connectedToHotSpot = false;
        // The receiver is registered only if absent, so repeated calls do not register it twice.
        if (scanReceiver == null) {
            scanReceiver = new WifiScanReceiver(this);
            registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        wifiManager.startScan();

    }

    private void unregisterScanStateReceiver() {
        if (scanStateReceiver != null) {
            try {
                unregisterReceiver(scanStateReceiver);
            } catch (Exception e) {
            }
            scanStateReceiver = null;
        }
    }

    private void unregisterScanReceiver() {
        if (scanReceiver != null) {
            try {
                unregisterReceiver(scanReceiver);
            } catch (Exception e) {

            }
            scanReceiver = null;
        }
    }

    /**
     * Can be called repeatedly; the timer field is nulled either way.
     */
    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = null;
        unregisterScanReceiver();
    }

    private void startHotSpotTransfer() {
        // The connection posts its events through the activity's handler, so a null handler here
        // would leave the messages undelivered.
        hotSpotTransfer = new DeviceConnection(handler);
        hotSpotTransfer.setUserName(userName);
        hotSpotTransfer.setUserImage(userImage);
        hotSpotTransfer.start();
    }

    /**
     * Tears down the connection but keeps handler and wifiManager, so scanning can resume right
     * away.
     */
    private void resetSearchState() {
        connectedToHotSpot = false;
        if (keywordsView != null) {
            keywordsView.getKeyWords().clear();
            keywordsView.show();
        }
        pendingItems.clear();
        if (statusText != null) {
            statusText.setText("Connecting to HotSpot(SHAREAall_app)...");
        }
        if (hotSpotTransfer != null) {
            hotSpotTransfer.tearDown();
        }
    }

    /**
     * Retry from the timeout dialog, which passes this activity as its callback.
     */
    @Override
    public void onConfirm() {
        startDeviceSearch();
    }

    @Override
    public void onCancel() {
        finish();
    }

    /**
     * Callable more than once: each step checks for null or swallows unregister errors.
     */
    private void releaseResources() {
        if (hotSpotTransfer != null) {
            hotSpotTransfer.tearDown();
        }
        if (wifiManager != null) {
            wifiManager.disConnect();
            wifiManager.clearMemory();
        }
        cancelSearchTimer();
        unregisterScanStateReceiver();
        // The nulls here are the markers that async callbacks and DEVICE_DISCONNECTED handling
        // check before acting.
        handler = null;
        wifiManager = null;
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
        // History is saved after the release; if the last file already triggered a save, this call
        // does nothing.
        saveTransferHistory(this);
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||. Back goes straight through when the transfer is complete, the
        // transfer view is absent or hidden, or the link is closed. Otherwise it asks
        // for confirmation first.
        if (transferAdapter != null && transferAdapter.isComplete() || transferLayout == null || transferLayout.getVisibility() != View.VISIBLE || hotSpotTransfer.isClosed()) {
            super.onBackPressed();
        } else {
            showConfirmDialog(R.string.cancel_transfer, android.R.string.yes, android.R.string.no, new DialogCallback() {
                @Override
                public void onConfirm() {
                    // Tells the sender that the receiver cancelled, then closes the screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    bundle.putBoolean("SENDER_CANCEL", false);
                    hotSpotTransfer.sendBundle(bundle);
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });

        }
    }

    private void setupAdBanner() {
        adsHelper = new AdHandler();
        LinearLayout layout = findViewById(R.id.adsbanner);
        // The banner is added only when a network is available and the layout exists.
        if (FileUtils.isNetworkAvailable(this) && layout != null) {
            layout.setVisibility(View.VISIBLE);
            View adView = adsHelper.getBannerView(this);
            layout.addView(adView);
        }
    }

    private void showSuccessDialog(int filesCount) {
        // filesCount is passed twice: once to choose the plural form and once as the format
        // argument.
        new AlertDialog.Builder(this)
                .setMessage(getResources()
                        .getQuantityString(R.plurals.receive_success_message,
                                filesCount, filesCount))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private void addTransferredPath(String path) {
        // The list is created lazily and nulled again by each save.
        if (transferredPaths == null) {
            transferredPaths = new ArrayList();
        }
        transferredPaths.add(path);
    }

    private void saveTransferHistory(Context context) {
        if (transferredPaths != null) {
            // The progress total is in hundredths of a byte (see updateTransferProgress); history keeps bytes.
            Utils.saveTransferHistory(context, false, deviceName, devicePicPath, totalProgress / 100, transferredPaths);
            // Clearing the list makes a second call a no-op, so onDestroy after a completed batch
            // does not record it twice.
            transferredPaths = null;
        }
    }

    private void loadUserProfile() {
        new AsyncTask<Context, Void, String>() {

            @Override
            protected String doInBackground(Context... params) {
                Context context = params[0];
                // Fields are written on the worker thread and read in onPostExecute on the UI
                // thread.
                userImage = Utils.getUserImage(context);
                userName = UserProfileManager.getInstance(context).getUserName();
                return null;
            }

            @Override
            protected void onPostExecute(String nothing) {
                onProfileLoaded(nothing);
            }


            protected void onProfileLoaded(String nothing) {
                super.onPostExecute(nothing);
                if (!TextUtils.isEmpty(userName)) {
                    profileNameText.setText(userName);
                }
                // The image is set even when it is null, which clears the avatar.
                avatarImage.setImageBitmap(userImage);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    /**
     * Static, with an explicit activity reference, and acts only on network-state changes while
     * the search view is showing.
     */
    private static class WifiStateReceiver extends BroadcastReceiver {
        private final ReceiverDeviceActivity receiverActivity;

        public WifiStateReceiver(ReceiverDeviceActivity receiverActivity) {
            this.receiverActivity = receiverActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("MyWifiConnectedReceiver", "Hello MyWifiConnectedReceiver.onReceive ");
            if (receiverActivity.transferLayout.getVisibility() != View.VISIBLE) {
                final String action = intent.getAction();
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    Log.d("MyWifiConnectedReceiver", "Hello MyWifiConnectedReceiver.onReceive " + state);
                    switch (state) {
                        case CONNECTED:
                            // Starts a check only when none is running and no transfer has
                            // started.
                            if (!receiverActivity.hotSpotPending && !(receiverActivity.connectedToHotSpot)) {
                                receiverActivity.checkHotSpotConnection();
                            }
                            break;
                        case DISCONNECTED:
                            // Disconnects during a connect attempt are ignored; otherwise the
                            // search is reset and scanning restarts.
                            if (!receiverActivity.connecting) {
                                receiverActivity.resetSearchState();
                                receiverActivity.startScan();
                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * Handles each scan-results broadcast; it stays registered until a connect succeeds, the timer
     * is cancelled or resources are released.
     */
    private static class WifiScanReceiver extends BroadcastReceiver {
        private final ReceiverDeviceActivity receiverActivity;

        public WifiScanReceiver(ReceiverDeviceActivity receiverActivity) {
            this.receiverActivity = receiverActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("MyWifiScanReceiver", "Hello MyWifiScanReceiver.onReceive " + intent.getAction());
            if (receiverActivity.transferLayout.getVisibility() != View.VISIBLE) {
                // The state receiver is registered lazily on the first scan result and kept for
                // the rest of the search.
                if (receiverActivity.scanStateReceiver == null) {
                    receiverActivity.scanStateReceiver = new WifiStateReceiver(receiverActivity);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    receiverActivity.registerReceiver(receiverActivity.scanStateReceiver, intentFilter);
                }
                //Connect to HotSpot
                if (!receiverActivity.connecting) {
                    // Skipped while a connect or hotspot check is already in flight.
                    receiverActivity.connectToHotSpot();
                }
            }
        }
    }
}
