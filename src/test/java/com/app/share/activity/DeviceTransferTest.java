/*
 * Runs a sender screen and a receiver screen in one Robolectric process and drives whole transfers
 * between them. setUp points the ARP-file and listen-address system properties at a random
 * loopback address, fakes free storage and writes two files of random bytes. tearDown destroys
 * whichever screens are still alive and puts the properties back. connect brings up both sides and
 * plays the platform's side of the receiver joining the hotspot, and tapReceiver starts the
 * transfer. waitFor then keeps the main looper, background tasks and the simulated clock moving
 * until the expected dialogs or views appear.
 */
package com.app.share.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.share.connection.DeviceConnection;
import com.app.share.model.DeviceHistory;
import com.app.share.model.TransferRecord;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.activity.SendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sender and receiver screens in one process, linked over loopback: the ARP table lists this
 * machine, the receiver listens on 127.0.0.1 and the test plays the receiver's Wi-Fi platform.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransferTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both screens share this one Wi-Fi manager, since they run in one process; its shadow is
     * where the test plants scan results, link details and DHCP info for the receiver.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * These stay null until connect runs, which is why tearDown skips null controllers.
     */
    private ActivityController<SenderDeviceActivity> senderScreen;
    private ActivityController<ReceiverDeviceActivity> receiverScreen;
    private SenderDeviceActivity sender;
    private ReceiverDeviceActivity receiver;
    /**
     * The file contents are random, so the byte-for-byte comparison after a transfer shows real
     * content arrived, not just a file of the right length.
     */
    private byte[] photo, song;
    private File photoFile, songFile;
    /**
     * hostArp and hostListen hold whatever the two properties were set to before this test (null
     * if unset), so that tearDown can restore them.
     */
    private String loopback, hostArp, hostListen;

    @Before
    public void setUp() throws Exception {
        // A loopback address of its own, so that test runs side by side do not meet on the port.
        Random random = new Random();
        // Each of the last two octets is nextInt(250)+1, so it lies in 1..250; for example, draws
        // of 16 and 202 give 127.0.17.203.
        loopback = "127.0." + (1 + random.nextInt(250)) + "." + (1 + random.nextInt(250));
        // The single ARP line lists the loopback address on wlan0, so the sender sees this machine
        // as the device that joined its hotspot.
        File arp = TestSupport.writeFile("arp", (loopback + " 0x1 0x2 02:00:00:00:00:01 * wlan0\n").getBytes());
        // System.setProperty returns the previous value, which is kept here for tearDown.
        hostArp = System.setProperty(WifiApManager.ARP_PATH_PROPERTY, arp.getPath());
        hostListen = System.setProperty(DeviceConnection.LISTEN_ADDRESS_PROPERTY, loopback);
        // 1L << 30 bytes (1 GiB) leaves room for both files; lowMemoryStopsBothSides lowers this
        // to 4096 bytes.
        freeSpace(1L << 30);
        // Registers the jpg and mp3 types with the test MIME map, so the shared files' extensions
        // resolve to an image type and an audio type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        photo = new byte[300000];
        song = new byte[150001];
        random.nextBytes(photo);
        random.nextBytes(song);
        photoFile = TestSupport.writeFile("DCIM/photo.jpg", photo);
        songFile = TestSupport.writeFile("Music/song.mp3", song);
    }

    @After
    public void tearDown() {
        // The cancel tests have already destroyed one screen; the isDestroyed check keeps that
        // screen from being driven through its lifecycle a second time.
        for (ActivityController<?> screen : Arrays.asList(senderScreen, receiverScreen))
            if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        // Lets the screens' background work wind down before the properties it reads are restored.
        TestSupport.settle();
        restore(WifiApManager.ARP_PATH_PROPERTY, hostArp);
        restore(DeviceConnection.LISTEN_ADDRESS_PROPERTY, hostListen);
    }

    private static void restore(String key, String value) {
        // This branch is needed because System.setProperty throws on a null value, so a property
        // that was unset before must be cleared instead.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    @Test
    public void filesGoFromSenderToReceiver() throws Exception {
        connect(SenderDeviceActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<Uri>(Arrays.asList(Uri.fromFile(photoFile), Uri.fromFile(songFile)))));
        tapReceiver();
        // Both dialogs must be showing at the same moment, one on each side.
        waitFor(() -> shownDialogs().contains("2 files sent successfully")
                && shownDialogs().contains("2 files received successfully"));
        File received = new File(Utils.getDirectory("Images"), "photo.jpg");
        assertTrue(received.getPath().endsWith("SHAREall/Images/photo.jpg"));
        assertArrayEquals(photo, Files.readAllBytes(received.toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(Utils.getDirectory("Audios"), "song.mp3").toPath()));
        for (BaseActivity side : Arrays.asList(sender, receiver)) {
            assertEquals(100, ((ProgressBar) side.findViewById(R.id.progressBar2)).getProgress());
            assertTrue(TestSupport.shownText(side.findViewById(R.id.list_view)).contains("song.mp3"));
        }
        // Both sides write to the same app preferences, so the list fills up to two entries, one
        // per side. The entries are written asynchronously, hence the wait.
        waitFor(() -> Prefs.getDeviceTransferInfoList(app).size() == 2);
        List<String> peers = new ArrayList<String>();
        for (DeviceHistory history : Prefs.getDeviceTransferInfoList(app)) {
            peers.add(history.getDeviceName());
            for (List<TransferRecord> records : history.getTransferMap().values())
                assertEquals(photo.length + song.length, records.get(0).getTotalSize());
        }
        // The order of the history entries is not fixed, so the names are sorted before they are
        // compared.
        Collections.sort(peers);
        assertEquals(Arrays.asList("Receiver", "Sender"), peers);
    }

    @Test
    public void senderCancelIsShownToReceiver() throws Exception {
        connectWithBigFile();
        // Back does not leave at once; it opens a confirmation, which confirm() accepts.
        sender.onBackPressed();
        confirm();
        assertTrue(sender.isFinishing());
        // The sender screen is destroyed explicitly, and only after that is the receiver expected
        // to show the cancel message.
        senderScreen.pause().stop().destroy();
        waitFor(() -> shownDialogs().contains(app.getString(R.string.canceled_receiver_msg)));
    }

    @Test
    public void receiverCancelDuringTheTransferAsksAndIsShownToSender() throws Exception {
        connectWithBigFile();
        // Waits until the receiver shows its transfer layout, so the cancel falls during the
        // transfer rather than before it.
        waitFor(() -> receiver.findViewById(R.id.ll_transfer_layout).getVisibility() == View.VISIBLE);
        receiver.onBackPressed();
        confirm();
        assertTrue(receiver.isFinishing());
        waitFor(() -> shownDialogs().contains(app.getString(R.string.canceled_sender_msg)));
    }

    /** A big first file keeps a cancel inside a file, where it is reported. */
    private void connectWithBigFile() throws Exception {
        // A 256 MiB sparse file (256L << 20) takes long enough to send that a cancel lands inside
        // it; photoFile follows as the second file.
        File big = TestSupport.sparseFile("Movies/big.mp4", 256L << 20);
        connect(SenderDeviceActivity.class,
                new Intent().putExtra("files_list", new ArrayList<File>(Arrays.asList(big, photoFile))));
        tapReceiver();
    }

    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    @Test
    public void lowMemoryStopsBothSides() throws Exception {
        // Free space of 4096 bytes is too little for the photo, so both sides stop with a
        // low-memory message.
        freeSpace(4096);
        // A dot-named file in the same folder; the picker must not list it, which the
        // entry(".hidden.jpg") == -1 check below confirms.
        TestSupport.writeFile("DCIM/.hidden.jpg", photo);
        // The static root path makes the picker open at external storage, where setUp wrote the
        // DCIM and Music folders.
        SendActivity.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A null intent lets TestSupport.launch build a plain intent for SendActivity.
        connect(SendActivity.class, null);
        pick("DCIM");
        assertEquals(-1, entry(".hidden.jpg"));
        pick("photo.jpg");
        sender.findViewById(R.id.btn_send).performClick();
        TestSupport.settle();
        tapReceiver();
        waitFor(() -> shownDialogs().contains(app.getString(R.string.low_memory))
                && shownDialogs().contains(app.getString(R.string.low_memory_sender)));
        for (BaseActivity side : Arrays.asList(sender, receiver)) {
            String files = TestSupport.shownText(side.findViewById(R.id.list_view));
            // Only the picked photo is listed, still marked Waiting on both sides, with nothing
            // marked Sent or Received.
            assertTrue(files, files.contains("photo.jpg") && !files.contains("song.mp3") && files.contains("Waiting")
                    && !files.contains("Sent") && !files.contains("Received"));
        }
    }

    @Test
    public void receiverScansAgainWhenSenderLeavesBeforeTheList() throws Exception {
        connect(SenderDeviceActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile)));
        // At this point the receiver has joined but has not yet had the file list.
        assertTrue(text(receiver, R.id.tv_text).contains("Please wait for Sender"));
        sender.onBackPressed();
        assertTrue(sender.isFinishing());
        senderScreen.pause().stop().destroy();
        // After the sender leaves, the receiver goes back to looking for the hotspot and shows its
        // radar again.
        waitFor(() -> text(receiver, R.id.tv_text).equals("Connecting to HotSpot(SHAREAall_app)..."));
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.rl_radar).getVisibility());
    }

    // ---- the two screens and the receiver's Wi-Fi ----

    /** Both screens up, the receiver on the hotspot, and the receiver's name on the sender's radar. */
    @SuppressWarnings("unchecked")
    private void connect(Class<? extends SenderDeviceActivity> type, Intent intent) throws Exception {
        // Both screens read the same profile preference, so each name is written just before its
        // own screen is launched.
        profileName("Sender");
        senderScreen = (ActivityController<SenderDeviceActivity>) TestSupport.launch(type, intent);
        sender = senderScreen.get();
        AlertDialog dataDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The data dialog may or may not appear; if it is showing, its OK button is clicked so the
        // sender goes on to create the hotspot.
        if (dataDialog != null && dataDialog.isShowing()) dataDialog.findViewById(R.id.btn_thats_ok).performClick();
        waitFor(() -> text(sender, R.id.tv_text).equals("Creating hotspot (SHAREAall_app) created"));

        profileName("Receiver");
        // A single scan result carrying the hotspot's SSID is what the receiver will find and try
        // to join.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                "SHAREAall_app", "02:00:00:00:00:09", "", -40, 2412)));
        receiverScreen = TestSupport.launch(ReceiverDeviceActivity.class, null);
        receiver = receiverScreen.get();
        // The last enabled network becomes non-null once the receiver has asked the Wi-Fi manager
        // to join a network.
        waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        joinHotspot();
        waitFor(() -> TestSupport.shownText(sender.findViewById(R.id.random_textview)).contains("Receiver"));
    }

    /** What the platform does once the receiver joins: link details, then the state broadcast. */
    private void joinHotspot() {
        // The link details are set before the broadcast is sent, so the receiver sees a completed
        // association with the hotspot's SSID and a DHCP server address when it reacts.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("SHAREAall_app");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Only networks that already exist with the Wi-Fi type are re-added, this time with
        // connected info.
        for (Network network : cm.getAllNetworks())
            if (cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI)
                shadowOf(cm).addNetwork(network, connected);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
    }

    private void tapReceiver() throws Exception {
        ViewGroup labels = sender.findViewById(R.id.random_textview);
        // Clicks the radar label whose text is exactly "Receiver"; if none matches, the assertion
        // below fails because the transfer layout stays hidden.
        for (int i = 0; i < labels.getChildCount(); i++)
            if ("Receiver".equals(((TextView) labels.getChildAt(i)).getText().toString()))
                labels.getChildAt(i).performClick();
        assertEquals(View.VISIBLE, sender.findViewById(R.id.ll_transfer_layout).getVisibility());
    }

    /** Taps the picker's entry of that name (a folder opens, a file is ticked). */
    private void pick(String name) {
        ListView list = sender.findViewById(R.id.lv_send_files);
        list.performItemClick(null, entry(name), 0);
    }

    private int entry(String name) {
        ListView list = sender.findViewById(R.id.lv_send_files);
        for (int i = 0; i < list.getCount(); i++)
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) return i;
        // -1 means no picker row has that file name.
        return -1;
    }

    private void profileName(String name) {
        app.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("user_name", name).commit();
    }

    private void freeSpace(long bytes) {
        // The size is turned into whole blocks, with the remainder dropped; the total, free and
        // available counts are all set to the same value.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shownDialogs() {
        StringBuilder text = new StringBuilder();
        // Text is collected only from dialogs that are still showing; dismissed dialogs remain in
        // the shown list.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) text.append(TestSupport.shownText(dialog.getWindow().getDecorView()));
        return text.toString();
    }

    /** Lets the screens, their connections and time run until the condition holds (15 s at most). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15-second deadline is wall-clock time. On failure, the error carries both screens'
        // visible text.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            TestSupport.settle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached; sender: "
                    + (sender == null ? "" : TestSupport.shownText(sender)) + "; receiver: "
                    + (receiver == null ? "" : TestSupport.shownText(receiver)));
            // Moves the main looper's clock on by 100 ms so delayed posts fire, and sleeps 20 ms
            // of real time so socket threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
