/*
 * Runs one link on its own daemon thread: accept or connect, wrap the socket in buffered data
 * streams, queue this side's DEVICE_INFO, then read frames until the stream fails. Every outgoing
 * frame goes through a single-thread executor, so commands, file chunks and tearDown's socket
 * close are written one at a time in submission order, while the reader thread writes received
 * files to disk and answers the sender by queueing replies on that same executor. The volatile
 * closed and abortSending flags, read across threads, stop the retry loops, the chunk loop and
 * posting. A received file that is cut off is deleted.
 */
package com.app.share.connection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.app.share.model.FileInfo;
import com.app.share.util.Utils;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP link between the sender and one receiver. The receiver's side listens (start() with no
 * ip set); the sender's side connects to the receiver's address on the hotspot (setIp, then
 * start()), retrying until the receiver listens. Both sides first report themselves (DEVICE_INFO:
 * name, ip, mac and picture), then exchange frames. What the peer does is posted to the handler as
 * Bundles keyed by Utils.MSG_TYPE.TYPE, Utils.INFO_EXTRA and Utils.TRANSFER_EXTRA.
 * <p>
 * A frame is its TYPE followed by typed fields. The file list travels as the bytes of the list
 * file; a file as a FILE_TRANSFER header (position, name, size), FILE_DATA chunks and FILE_END. The
 * receiver answers the list with FILE_TRANSFER_COMPLETE at position -1 (or DEVICE_LOW_MEMORY) and
 * each file with FILE_TRANSFER_COMPLETE at its position, which makes the sender go on. Progress
 * values are bytes times 100, so dividing by a size gives the percent the screens show.
 */
public class DeviceConnection {

    private static final String TAG = "DeviceConnection";

    /**
     * Both sides use this fixed port: accept binds it and connect dials it on the peer's ip.
     */
    public static final int PORT = 52050;
    /** System property: the address the receiving side listens on; every address when unset. */
    public static final String LISTEN_ADDRESS_PROPERTY = "share.listen.address";

    private static final String FILE_DATA = "FILE_DATA";
    private static final String FILE_END = "FILE_END";
    private static final String DATA = "data";
    private static final String SIZE = "size";
    /**
     * Largest FILE_DATA payload; the stream buffers are CHUNK plus 1024 bytes, so a whole chunk
     * frame with its few header bytes fits in one buffer.
     */
    private static final int CHUNK = 64 * 1024;
    /**
     * Minimum milliseconds between progress messages, so a fast link does not flood the handler.
     */
    private static final long PROGRESS_INTERVAL = 100;

    private final Handler handler;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Set once by tearDown; volatile so the reader, the writer and the retry loops all see it.
     */
    private volatile boolean closed;
    /**
     * Once set by a local or peer cancel or a lost link, it stays set for the rest of this
     * object's life, so any later sendFile returns at once.
     */
    private volatile boolean abortSending;
    private String ip;
    private String userName;
    private Bitmap userImage;
    /**
     * Published so tearDown can close it, which makes a blocked accept throw and return.
     */
    private volatile ServerSocket serverSocket;
    /**
     * Assigned only after out exists, so a non-null socket means frames can be written.
     */
    private volatile Socket socket;
    private volatile DataOutputStream out;

    // Sending state, used on the writer thread only.
    private long sentTotal;
    /**
     * Set by the first file sent and then kept, so the time shown counts from the start of the
     * whole batch; sentTotal likewise grows across files.
     */
    private long sendStartTime;

    // Receiving state, used on the reader thread only.
    private File currentFile;
    /**
     * Non-null only between a FILE_TRANSFER header and its FILE_END; FILE_DATA outside that window
     * is ignored.
     */
    private FileOutputStream currentOut;
    private int currentPosition;
    private long currentDone;
    private long receivedTotal;
    private long receiveStartTime;
    /**
     * Reset to 0 for each file, so the first chunk of every file posts progress.
     */
    private long lastReceiveProgress;

    public DeviceConnection(Handler handler) {
        this.handler = handler;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImage(Bitmap userImage) {
        this.userImage = userImage;
    }

    /** The peer to connect to; without one the connection listens for the peer. */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Each call starts a new thread, and ip decides listen or connect, so setIp must come before
     * start.
     */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink();
            }
        }, "DeviceConnection " + (ip == null ? "listen" : ip));
        thread.setDaemon(true);
        thread.start();
    }

    /** True when there is no open link to the peer (not yet connected, lost or torn down). */
    public boolean isClosed() {
        Socket current = socket;
        // closed is checked first because tearDown sets it before the socket is actually closed on
        // the writer thread.
        return closed || current == null || current.isClosed();
    }

    /** Sends a command to the peer in order, off the caller's thread. */
    public void sendBundle(final Bundle bundle) {
        // Flagged on the caller's thread, not in the queue, so a file already being sent stops at
        // its next chunk; the cancel frame itself is written after that.
        if (Utils.MSG_TYPE.FILE_TRANSFER_CANCELED.equals(bundle.getString(Utils.MSG_TYPE.TYPE)))
            abortSending = true;
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    send(bundle);
                } catch (IOException e) {
                    Log.d(TAG, "send failed " + e);
                    // Closing the socket makes the reader's blocking read fail, which ends runLink
                    // and reports DEVICE_DISCONNECTED.
                    closeQuietly(socket);
                }
            }
        });
    }

    /**
     * Ends the link. Commands already queued still go out first; the file being sent stops. No
     * message is posted after this.
     */
    public void tearDown() {
        // Only the first call acts.
        if (closed) return;
        closed = true;
        // Unblocks a pending accept; the socket is closed on the writer so commands queued earlier
        // are written first.
        closeQuietly(serverSocket);
        submit(new Runnable() {
            @Override
            public void run() {
                closeQuietly(socket);
            }
        });
        // Queued tasks still run but new ones are refused; a later submit lands in its catch and
        // the task is dropped.
        writer.shutdown();
    }

    private void submit(Runnable task) {
        try {
            // After tearDown the executor rejects new work; the task is logged and dropped rather
            // than throwing to the caller.
            writer.execute(task);
        } catch (Exception e) {
            Log.d(TAG, "link already closed " + e);
        }
    }

    private void runLink() {
        // Blocks until a peer is linked; both loops return null once tearDown sets closed.
        Socket s = ip == null ? accept() : connect();
        if (s == null) return;
        DataInputStream in;
        // closed is checked after the socket exists, so a tearDown that ran during accept or
        // connect makes this close the new socket instead of using it.
        synchronized (this) {
            if (closed) {
                closeQuietly(s);
                return;
            }
            try {
                // Disables Nagle's algorithm so small command frames leave at once.
                s.setTcpNoDelay(true);
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream(), CHUNK + 1024));
                in = new DataInputStream(new BufferedInputStream(s.getInputStream(), CHUNK + 1024));
            } catch (IOException e) {
                closeQuietly(s);
                return;
            }
            // Published last, after out, so isClosed reports an open link only when frames can be
            // written.
            socket = s;
        }
        // Used for DEVICE_INFO and the disconnect message, so both report the address the peer was
        // reached at, not the one it sends.
        final String peerIp = s.getInetAddress().getHostAddress();
        // Queued on the writer so it goes out before any later command and never interleaves with
        // a file chunk.
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    sendDeviceInfo();
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            }
        });
        // Loops until readFrame or a frame handler throws; a closed socket and end of stream both
        // surface as an IOException.
        try {
            while (true) onFrame(readFrame(in), peerIp);
        } catch (IOException e) {
            Log.d(TAG, "link ended " + e);
        } finally {
            // Stops a send in progress and any later one, and removes a half-received file, before
            // the socket is closed.
            abortSending = true;
            dropCurrentFile();
            closeQuietly(s);
            // A tearDown stays silent; only a link lost while open posts DEVICE_DISCONNECTED.
            if (!closed) {
                Bundle bundle = message(Utils.MSG_TYPE.DEVICE_DISCONNECTED);
                bundle.putString(Utils.INFO_EXTRA.IP, peerIp);
                post(bundle);
            }
        }
    }

    private Socket accept() {
        while (!closed) {
            ServerSocket server = null;
            try {
                server = new ServerSocket();
                // Lets the port be bound again right after a previous link on it closed.
                server.setReuseAddress(true);
                // The property is read on each attempt; without it the bind covers every local
                // address.
                String address = System.getProperty(LISTEN_ADDRESS_PROPERTY);
                server.bind(address == null ? new InetSocketAddress(PORT)
                        : new InetSocketAddress(InetAddress.getByName(address), PORT));
                serverSocket = server;
                // This check covers a tearDown that ran before serverSocket was set; one that runs
                // after closes this server, which makes accept throw.
                if (closed) break;
                Socket s = server.accept();
                // One peer per link: the listener is closed as soon as a connection arrives.
                closeQuietly(server);
                return s;
            } catch (IOException e) {
                closeQuietly(server);
                // Retries after a 500 ms pause, for example while the port is still held.
                if (!closed) pause();
            }
        }
        return null;
    }

    private Socket connect() {
        while (!closed) {
            Socket s = new Socket();
            try {
                // Two-second connect timeout, then a 500 ms pause, so the sender retries at most
                // about every 2.5 s until the receiver listens.
                s.connect(new InetSocketAddress(ip, PORT), 2000);
                return s;
            } catch (IOException e) {
                closeQuietly(s);
                pause();
            }
        }
        return null;
    }

    private void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Keeps the thread's interrupt status set instead of clearing it.
            Thread.currentThread().interrupt();
        }
    }

    // ---- sending (writer thread) ----

    private void send(Bundle bundle) throws IOException {
        String type = bundle.getString(Utils.MSG_TYPE.TYPE);
        // The File's whole content is read into memory and sent as one byte field, together with
        // the sender's name.
        if (Utils.MSG_TYPE.LIST_TRANSFER.equals(type)) {
            File list = (File) bundle.getSerializable(Utils.TRANSFER_EXTRA.FILE_PATH);
            Bundle frame = message(type);
            frame.putString(Utils.INFO_EXTRA.NAME, bundle.getString(Utils.INFO_EXTRA.NAME));
            frame.putByteArray(DATA, readAll(list));
            writeFrame(frame);
        } else if (Utils.MSG_TYPE.FILE_TRANSFER.equals(type)) {
            // A file is streamed by sendFile as header, chunks and end, not as one frame.
            sendFile(bundle.getInt(Utils.TRANSFER_EXTRA.POSITION),
                    (File) bundle.getSerializable(Utils.TRANSFER_EXTRA.FILE_PATH));
        } else {
            writeFrame(bundle);
        }
    }

    private void sendDeviceInfo() throws IOException {
        Bundle frame = message(Utils.MSG_TYPE.DEVICE_INFO);
        // The local address of this socket is the one the peer reached; the MAC is that of the
        // interface holding it.
        InetAddress local = socket.getLocalAddress();
        frame.putString(Utils.INFO_EXTRA.NAME, userName);
        frame.putString(Utils.INFO_EXTRA.IP, local.getHostAddress());
        frame.putString(Utils.INFO_EXTRA.MAC, macOf(local));
        if (userImage != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The picture travels as lossless PNG bytes; without a picture the DATA field is left
            // out and the peer posts no PIC.
            userImage.compress(Bitmap.CompressFormat.PNG, 100, png);
            frame.putByteArray(DATA, png.toByteArray());
        }
        writeFrame(frame);
    }

    private void sendFile(int position, File file) throws IOException {
        // After a cancel, a lost link or tearDown no header is written, so the peer sees nothing
        // for this position.
        if (abortSending || closed) return;
        if (sendStartTime == 0) sendStartTime = System.currentTimeMillis();
        Bundle header = message(Utils.MSG_TYPE.FILE_TRANSFER);
        header.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        header.putString(Utils.INFO_EXTRA.NAME, file.getName());
        // The size is only told to the peer; the chunks that follow carry whatever the file holds
        // as it is read.
        header.putLong(SIZE, file.length());
        writeFrame(header);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[CHUNK];
            long done = 0;
            long lastPost = 0;
            int n;
            // Checked before each read, so a cancel stops the file within one chunk; a read of 0
            // or -1 ends the loop.
            while (!abortSending && !closed && (n = in.read(buffer)) > 0) {
                Bundle chunk = message(FILE_DATA);
                // Trimmed to the bytes read, since the last chunk is usually shorter than the
                // buffer.
                chunk.putByteArray(DATA, Arrays.copyOf(buffer, n));
                writeFrame(chunk);
                done += n;
                sentTotal += n;
                long now = System.currentTimeMillis();
                // At most one post per 100 ms plus one at the end: a 204800-byte file goes as
                // 65536, 65536, 65536 and 8192 bytes and, at full speed, posts on the first chunk
                // and on the last, when done reaches 204800.
                if (now - lastPost >= PROGRESS_INTERVAL || done >= file.length()) {
                    lastPost = now;
                    post(progress(position, done, sentTotal, sendStartTime));
                }
            }
        } finally {
            in.close();
        }
        // A stopped file gets no FILE_END; the receiver deletes the partial file when the cancel
        // arrives or the link drops.
        if (abortSending || closed) return;
        Bundle end = message(FILE_END);
        end.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        writeFrame(end);
    }

    /** Writes the TYPE, then each String, int, long, boolean or byte[] field; others stay local. */
    private void writeFrame(Bundle bundle) throws IOException {
        // Read once; null means runLink has not set up the streams yet.
        DataOutputStream stream = out;
        if (stream == null) throw new IOException("not connected");
        // Only fields this method can encode are counted, so the count written matches the fields
        // that follow; a File or other value stays local.
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!Utils.MSG_TYPE.TYPE.equals(key) && (value instanceof String || value instanceof Integer
                    || value instanceof Long || value instanceof Boolean || value instanceof byte[]))
                keys.add(key);
        }
        stream.writeUTF(bundle.getString(Utils.MSG_TYPE.TYPE));
        stream.writeInt(keys.size());
        for (String key : keys) {
            Object value = bundle.get(key);
            stream.writeUTF(key);
            if (value instanceof String) {
                // Each field is its key, a one-letter kind and the value in DataOutputStream form;
                // readFrame accepts the same five letters.
                stream.writeByte('S');
                stream.writeUTF((String) value);
            } else if (value instanceof Integer) {
                stream.writeByte('I');
                stream.writeInt((Integer) value);
            } else if (value instanceof Long) {
                stream.writeByte('J');
                stream.writeLong((Long) value);
            } else if (value instanceof Boolean) {
                stream.writeByte('Z');
                stream.writeBoolean((Boolean) value);
            } else {
                byte[] bytes = (byte[]) value;
                stream.writeByte('B');
                // Byte arrays are length-prefixed so the reader knows how many bytes to read.
                stream.writeInt(bytes.length);
                stream.write(bytes);
            }
        }
        // Flushed after every frame so the buffer never holds a command back.
        stream.flush();
    }

    // ---- receiving (reader thread) ----

    private static Bundle readFrame(DataInputStream in) throws IOException {
        // Mirrors writeFrame: type, field count, then key, kind and value for each field; an
        // unknown kind ends the link through the IOException.
        Bundle bundle = message(in.readUTF());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            int kind = in.readByte();
            if (kind == 'S') bundle.putString(key, in.readUTF());
            else if (kind == 'I') bundle.putInt(key, in.readInt());
            else if (kind == 'J') bundle.putLong(key, in.readLong());
            else if (kind == 'Z') bundle.putBoolean(key, in.readBoolean());
            else if (kind == 'B') {
                byte[] bytes = new byte[in.readInt()];
                // readFully waits for every byte, so a chunk split across TCP segments arrives
                // whole.
                in.readFully(bytes);
                bundle.putByteArray(key, bytes);
            } else throw new IOException("bad frame field " + kind);
        }
        return bundle;
    }

    private void onFrame(Bundle frame, String peerIp) throws IOException {
        String type = frame.getString(Utils.MSG_TYPE.TYPE);
        if (Utils.MSG_TYPE.DEVICE_INFO.equals(type)) {
            String name = frame.getString(Utils.INFO_EXTRA.NAME);
            Bundle bundle = message(type);
            bundle.putString(Utils.INFO_EXTRA.NAME, name);
            bundle.putString(Utils.INFO_EXTRA.IP, peerIp);
            bundle.putString(Utils.INFO_EXTRA.MAC, frame.getString(Utils.INFO_EXTRA.MAC));
            byte[] picture = frame.getByteArray(DATA);
            if (picture != null) {
                // Each character outside A-Z, a-z and 0-9 becomes _, so a peer named My phone-2 is
                // saved as peer_My_phone_2.png; a null name gives peer_null.png, and the same name
                // overwrites its earlier picture.
                File pic = new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_PROFILES),
                        "peer_" + String.valueOf(name).replaceAll("[^A-Za-z0-9]", "_") + ".png");
                writeAll(pic, picture);
                bundle.putString(Utils.INFO_EXTRA.PIC, pic.getAbsolutePath());
            }
            post(bundle);
        } else if (Utils.MSG_TYPE.LIST_TRANSFER.equals(type)) {
            onList(frame);
        } else if (Utils.MSG_TYPE.FILE_TRANSFER.equals(type)) {
            onFileStart(frame);
        } else if (FILE_DATA.equals(type)) {
            onFileData(frame);
        } else if (FILE_END.equals(type)) {
            onFileEnd(frame.getInt(Utils.TRANSFER_EXTRA.POSITION));
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_CANCELED.equals(type)) {
            // A cancel from the peer stops this side's own sending and drops a file being
            // received, then reaches the screen.
            abortSending = true;
            dropCurrentFile();
            post(frame);
        } else {
            // FILE_TRANSFER_COMPLETE and DEVICE_LOW_MEMORY from the peer go to the screen as they are.
            post(frame);
        }
    }

    /** Saves the list, tells the screen where it is, and answers the sender. */
    private void onList(Bundle frame) throws IOException {
        // Each list that arrives overwrites the same file.
        File list = new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_PROFILES), "receivedList.txt");
        writeAll(list, frame.getByteArray(DATA));
        Bundle bundle = message(Utils.MSG_TYPE.LIST_TRANSFER);
        bundle.putString(Utils.INFO_EXTRA.PIC, list.getAbsolutePath());
        bundle.putString(Utils.INFO_EXTRA.NAME, frame.getString(Utils.INFO_EXTRA.NAME));
        post(bundle);

        ArrayList<FileInfo> files = Utils.readTransferList(list);
        // The needed space comes from the first entry's getTotalSize; a null or empty list counts
        // as 0, which always passes the check.
        long needed = files != null && files.size() > 0 ? files.get(0).getTotalSize() : 0;
        long available = new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        // Low space is reported to this screen and to the sender; otherwise FILE_TRANSFER_COMPLETE
        // at -1 acknowledges the list so the sender starts the first file.
        if (needed > available) {
            post(message(Utils.MSG_TYPE.DEVICE_LOW_MEMORY));
            sendBundle(message(Utils.MSG_TYPE.DEVICE_LOW_MEMORY));
        } else {
            Bundle answer = message(Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE);
            answer.putInt(Utils.TRANSFER_EXTRA.POSITION, -1);
            sendBundle(answer);
        }
    }

    private void onFileStart(Bundle frame) throws IOException {
        // A header that arrives while a file is still open discards that partial file first.
        dropCurrentFile();
        if (receiveStartTime == 0) receiveStartTime = System.currentTimeMillis();
        // getName keeps only the last part of the sent name, so any folders in it are ignored and
        // the file lands directly in the chosen folder.
        String name = new File(frame.getString(Utils.INFO_EXTRA.NAME)).getName();
        File folder = Utils.getDirectory(Utils.getFolderName(new File(name)));
        File target = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        // A taken name gets a counter before the extension: photo.jpg becomes photo (1).jpg, then
        // photo (2).jpg; a name with no dot or only a leading dot gets it at the end, as in
        // .nomedia (1).
        for (int i = 1; target.exists(); i++) target = new File(folder, base + " (" + i + ")" + extension);
        currentFile = target;
        currentOut = new FileOutputStream(target);
        // Per-file counters restart, while receivedTotal and receiveStartTime carry over so totals
        // and time cover the whole batch.
        currentDone = 0;
        lastReceiveProgress = 0;
        currentPosition = frame.getInt(Utils.TRANSFER_EXTRA.POSITION);
    }

    private void onFileData(Bundle frame) throws IOException {
        // Data with no open file, for example after a cancel dropped it, is skipped.
        if (currentOut == null) return;
        byte[] data = frame.getByteArray(DATA);
        currentOut.write(data);
        currentDone += data.length;
        receivedTotal += data.length;
        long now = System.currentTimeMillis();
        if (now - lastReceiveProgress >= PROGRESS_INTERVAL) {
            lastReceiveProgress = now;
            post(progress(currentPosition, currentDone, receivedTotal, receiveStartTime));
        }
    }

    private void onFileEnd(int position) throws IOException {
        // An end with no open file, such as after a cancel, is ignored and not acknowledged.
        if (currentOut == null) return;
        currentOut.close();
        currentOut = null;
        File done = currentFile;
        currentFile = null;
        // A last progress message brings the screen to the full size, since the final chunk may
        // have fallen inside the 100 ms gap; an empty file posts none.
        if (currentDone > 0) post(progress(position, currentDone, receivedTotal, receiveStartTime));
        Bundle bundle = message(Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE);
        bundle.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_PATH, done.getAbsolutePath());
        post(bundle);
        // The same completion sent back lets the sender go on to the next file.
        Bundle answer = message(Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE);
        answer.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        sendBundle(answer);
    }

    /** A file cut off by a cancel or a lost link is removed. */
    private void dropCurrentFile() {
        // Only an open stream marks a file as partial; a finished file already has currentOut null
        // and is kept.
        if (currentOut != null) {
            closeQuietly(currentOut);
            currentOut = null;
            if (currentFile != null) currentFile.delete();
        }
        currentFile = null;
    }

    // ---- helpers ----

    private static Bundle progress(int position, long done, long total, long startTime) {
        Bundle bundle = message(Utils.MSG_TYPE.FILE_TRANSFER_PROGRESS);
        bundle.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        // Times 100 so a screen dividing by the byte size gets a percent: 32768 of 65536 bytes
        // gives 3276800 / 65536 = 50.
        bundle.putLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS, done * 100);
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TXT, FileUtils.formatSize(done));
        bundle.putLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL, total * 100);
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL_TXT, FileUtils.formatSize(total));
        // Elapsed time since the first file of the batch on this side.
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_TIME_TXT,
                Utils.convertMillisToHMmSs(System.currentTimeMillis() - startTime));
        return bundle;
    }

    private static Bundle message(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(Utils.MSG_TYPE.TYPE, type);
        return bundle;
    }

    private void post(Bundle bundle) {
        // Nothing reaches the screen after tearDown, even from a reader or writer still finishing.
        if (closed || handler == null) return;
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private static String macOf(InetAddress address) {
        try {
            NetworkInterface network = NetworkInterface.getByInetAddress(address);
            byte[] mac = network == null ? null : network.getHardwareAddress();
            // No matching interface or no hardware address gives an empty string.
            if (mac == null) return "";
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                if (text.length() > 0) text.append(':');
                // Each byte as two lowercase hex digits, joined by colons; Formatter prints a
                // negative byte in hex as its unsigned value.
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Loads the whole file into memory; used for the list file.
     */
    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Creates the file or replaces its content.
     */
    private static void writeAll(File file, byte[] data) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // Null is allowed, so callers need not check whether a stream or socket was ever opened.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
