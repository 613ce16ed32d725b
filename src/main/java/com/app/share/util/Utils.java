/*
 * Static helpers for a local file-sharing app. They turn Wi-Fi and interface data into dotted IPv4
 * strings, find the gateway address of a hotspot by name, and report whether mobile data is up.
 * The storage helpers build folders under external storage, pick a subfolder from a file's MIME
 * type, save the profile picture, and write and read serialized file lists in the same hidden
 * profiles folder. The image helpers downscale bitmaps and choose the user's avatar.
 * saveTransferHistory uses the date helpers and Prefs to file each finished transfer under the
 * peer's name and the current day's date string, and nested interfaces hold the shared folder
 * names, MIME fragments and message keys.
 */
package com.app.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.app.share.model.DeviceHistory;
import com.app.share.model.FileInfo;
import com.app.share.model.TransferRecord;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.ProfileImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * Matched as a substring of the SSID, not compared for equality, so any network whose name
     * contains this text counts as the hotspot.
     */
    public static final String HOT_SPOT_NAME = "SHAREAall_app";
    public static final String TAG = "Utils" ;
    /**
     * Read once when the class loads, so every path built by getDirectory shares this root.
     */
    private static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() ;
    private static final char EXTENSION_SEPARATOR = '.';
    /**
     * One mebibyte, 1024 * 1024 = 1,048,576 bytes.
     */
    public static final long MB = 1024L*1024L ;

    /**
     * One shared formatter for dd-MM-yyyy strings. SimpleDateFormat is not thread-safe, so it is
     * only touched inside the two synchronized date methods.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

    public static String getIpString(int ip) {

        StringBuilder builder = new StringBuilder();

        // Each shift is masked with 0xff, so the sign-extending >> cannot leak high bits into the
        // top octet.
        builder.append( ( ip & 0xff ) )
                .append( "." )
                .append( ( ( ip >> 8 ) & 0xff ) )
                .append( "." )
                .append( ( ( ip >> 16 ) & 0xff ) )
                .append( "." )
                .append( ( ( ip >> 24 ) & 0xff ) );

        Log.d(TAG, "got ip: " + builder.toString());

        return builder.toString();
    }

    /**
     * Returns the first IPv4 address found on the first interface that passes the filter, or null
     * if no interface qualifies. Which interface wins depends on the order in which the platform
     * enumerates them.
     */
    public static String getHotSpotIp() throws SocketException {

        Enumeration<NetworkInterface> interfaces =
                NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface current = interfaces.nextElement();

            // Skips loopback, virtual, down and point-to-point interfaces, and any interface
            // without a MAC, which leaves real Wi-Fi or Ethernet style interfaces.
            if (current.isLoopback() || current.isVirtual() || !current.isUp() ||
                    current.isPointToPoint() || current.getHardwareAddress() == null) continue;

            Enumeration<InetAddress> addresses = current.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress current_addr = addresses.nextElement();
                // A 4-byte raw address is IPv4. IPv6 addresses (16 bytes) are passed over.
                if (current_addr.getAddress().length != 4)
                    continue;
                return current_addr.getHostAddress();
            }
        }
        return null;
    }

    /**
     * Despite the name, returns the hotspot owner's address as a string, or null. It returns
     * non-null only when Wi-Fi is connected or obtaining an address, the SSID contains
     * HOT_SPOT_NAME, and DHCP reports a nonzero server address, which is the device running the
     * hotspot.
     */
    public synchronized static String isConnectedToHotSpot(Context mContext) {

        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        // From Lollipop onward, the first network of type Wi-Fi among all networks is used. Older
        // releases ask for the Wi-Fi NetworkInfo directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] lAllNetworks = cm.getAllNetworks();
            for (Network lNetwork : lAllNetworks) {
                NetworkInfo info = cm.getNetworkInfo(lNetwork);
                if (info != null) {
                    Log.d(TAG, "Hello Utils.isConnectedToHotSpot " + (info.getTypeName()));
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkInfo = info;
                        break;
                    }
                }
            }
        } else {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        boolean isWifi = networkInfo != null && networkInfo.isConnectedOrConnecting();

        String ip = null;

        if (isWifi) {
            Log.d(TAG, "Hello Utils.isConnectedToHotSpot 2 ");
            isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

            if (isWifi) {
                Log.d(TAG, "Hello Utils.isConnectedToHotSpot 3 ");
                if ( networkInfo.isAvailable() &&
                        networkInfo.getState() != NetworkInfo.State.DISCONNECTED &&
                                    networkInfo.getState() != NetworkInfo.State.DISCONNECTING &&
                                            networkInfo.isConnectedOrConnecting() ) {
                    Log.d(TAG, "Hello WIFI connected");
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                        Log.d(TAG, "Hello Utils.isConnectedToHotSpot " + state + " " + wifiInfo.getSSID() );

                        // OBTAINING_IPADDR is accepted as well as CONNECTED, so a caller can get
                        // the server address before the local IP is fully assigned.
                        if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {

                            String lSSID = wifiInfo.getSSID();
                            String lBSSID = wifiInfo.getBSSID();

                            // Falls back to the BSSID for the variable, but the check below still
                            // needs a non-null SSID, so a BSSID alone never matches.
                            String ssid = lSSID != null ? lSSID : lBSSID;

                            if (lSSID != null && ssid.contains(HOT_SPOT_NAME)) {
                                // On a hotspot client, the DHCP server is the hotspot device
                                // itself, so its address is the peer to connect to. A value of 0
                                // means DHCP has not supplied it yet, and null is returned.
                                int serverAddress = wifiManager.getDhcpInfo().serverAddress;

                                if (serverAddress != 0) {

                                    Log.d(TAG, "Hello Utils.isConnectedToHotSpot Local = " + Utils.getIpString(wifiInfo.getIpAddress()));

                                    ip = getIpString(serverAddress);
                                }
                            }

                        } else {
                            Log.d(TAG, "Hello Utils.updateNetworkSettings not connected to "+ HOT_SPOT_NAME + " " + state);
                        }
                    }
                } else {
                    Log.d(TAG, "Hello WIFI not connected ");
                }

            }
        }
        return ip;
    }

    /**
     * Builds ROOT_DIRECTORY/SHAREall/<fileType> and creates any missing parent folders first. For
     * example, "Images" gives <root>/SHAREall/Images.
     */
    public static File getDirectory(String fileType) {

        File directory = new File(Utils.ROOT_DIRECTORY + File.separator +
                                                        STORAGE_PATHS.DIR_MAIN + File.separator + fileType);

        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }


    /**
     * Chooses the receive subfolder from the MIME type looked up by extension. The checks are
     * substring tests in a fixed order: "photo.jpg" (image/jpeg) goes to Images, "notes.txt"
     * (text/plain) and "report.pdf" (application/pdf) go to Documents, and an unknown extension
     * yields a null type and Other.
     */
    public static String getFolderName(File file) {

        String mimeType = getMimeType(file);
        if (mimeType != null) {
            if (mimeType.contains(MIME_TYPES.IMAGE)) {
                return STORAGE_PATHS.DIR_IMAGE;
            } else if (mimeType.contains(MIME_TYPES.VIDEO)) {
                return STORAGE_PATHS.DIR_VIDEO;
            } else if (mimeType.contains(MIME_TYPES.AUDIO)) {
                return STORAGE_PATHS.DIR_AUDIO;
            } else if (mimeType.contains(MIME_TYPES.APK)) {
                return STORAGE_PATHS.DIR_APPS;
            } else if (mimeType.contains(MIME_TYPES.DOC)) {
                return STORAGE_PATHS.DIR_DOC;
            } else if (mimeType.contains(MIME_TYPES.PDF)) {
                return STORAGE_PATHS.DIR_DOC;
            }
        }
        return STORAGE_PATHS.DIR_OTHER;
    }

    /**
     * Checks both '/' and '\\' so names from either path style split correctly. Returns -1 when
     * neither separator is present.
     */
    private static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }
    private static final char UNIX_SEPARATOR = '/';
    private static final char WINDOWS_SEPARATOR = '\\';
    /**
     * A dot counts as the extension start only if it comes after the last separator. For "a.b/c"
     * the dot is at 1 and the separator at 3, so the result is -1.
     */
    private static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the text after the last dot, so "archive.tar.gz" gives "gz". A name with no dot
     * gives "", and a null name gives null.
     */
    private static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    private static String getMimeType(File file) {

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));

    }

    /**
     * Decodes only the bounds first, then decodes the pixels with a power-of-two inSampleSize.
     * Returns null if the file cannot be read or memory runs out.
     */
    public static Bitmap decodeFile(File pathName, int targetImageViewWidth) {
        Bitmap bitmap = null;
        int IMAGE_MAX_SIZE = targetImageViewWidth;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(pathName);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            int width = o.outWidth;
            int height = o.outHeight;
            // Halves both sides while each half still reaches the target. For 4000x3000 with a
            // target of 500: it goes to 2000x1500 (scale 2), then to 1000x750 (scale 4), then
            // stops because 750/2 is 375, which is below 500.
            while (true) {
                if (width / 2 < IMAGE_MAX_SIZE
                        || height / 2 < IMAGE_MAX_SIZE)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Steps back one halving, so the image is decoded at up to twice the size the loop
            // reached. In the example above, scale 4 becomes 2 and the image decodes at 2000x1500.
            if (scale >= 2) {
                scale = scale / 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream stream2 = new FileInputStream(pathName)) {
                bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            System.out.println("<<<checking RegUtility.decodeFile() "+err);

        }
        return bitmap;
    }


    /**
     * Chooses the avatar from the stored icon id. "" or "NA" gives the share_user_icon_1 drawable.
     * An id longer than one character means a custom picture, loaded by ProfileImageLoader and
     * falling back to icon 1 if it returns null. A single character selects a built-in icon, so
     * "3" gives share_user_icon_3.
     */
    public static Bitmap getUserImage(Context mContext) {

        String iconId = UserProfileManager.getInstance(mContext).getIconId();
        int defResId;
        Bitmap bitmap ;

        if (iconId.equals("") || iconId.equals("NA")) {
            defResId = mContext.getResources().getIdentifier("share_user_icon" + "_" + "1", "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), defResId);
            return bitmap;
        }


        if (iconId.length() > 1) {
            bitmap = new ProfileImageLoader(mContext).loadImage();
            if (bitmap != null) {
                return bitmap;
            }
            defResId = mContext.getResources().getIdentifier("share_user_icon" + "_" + "1", "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), defResId);
            return bitmap;

        } else {
            defResId = mContext.getResources().getIdentifier("share_user_icon" + "_" + iconId, "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), defResId);
            return bitmap;
        }

    }

    /**
     * Writes the bitmap as <root>/SHAREall/.Profiles/profile.png, deleting any old file first.
     * Returns the file, or null if writing threw an exception.
     */
    public static File saveProfilePic(Bitmap finalBitmap) {
        String imgName = "profile.png";

        File myDir = getDirectory(Utils.STORAGE_PATHS.DIR_PROFILES);

        File imageFile = new File(myDir, imgName);
        if (imageFile.exists()) {
            imageFile.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
            imageFile = null;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageFile;
    }


    /**
     * Serializes the whole list with Java object serialization into the profiles folder under the
     * given name, replacing any existing file. Returns the file on success and null on any
     * exception. readTransferList reads this format back.
     */
    public static File saveTransferList(ArrayList<FileInfo> fileList, String fileName) {

        File tmpFile = null;
        try {
            File file = new File(getDirectory(STORAGE_PATHS.DIR_PROFILES), fileName);

            if (file.exists()) {
                file.delete();
            }

            try (FileOutputStream fOut = new FileOutputStream(file)) {
                ObjectOutputStream of = new ObjectOutputStream(fOut);
                of.writeObject(fileList);
                of.close();
            }
            tmpFile = file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpFile;
    }

    /**
     * Reads back what saveTransferList wrote. Returns null if the file is missing, the stream is
     * corrupt, or any class fails the name check below.
     */
    public static ArrayList<FileInfo> readTransferList(File file) {

        ArrayList<FileInfo> fileList;
        try (FileInputStream fs = new FileInputStream(file)) {

            ObjectInputStream os = new ObjectInputStream(fs) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Each class named in the stream is checked by name before it is loaded. A
                    // class that fails the check aborts the whole read with InvalidClassException.
                    if (!isTransferListClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transfer list");
                    }
                    return super.resolveClass(desc);
                }
            };
            fileList = (ArrayList<FileInfo>) os.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            fileList = null;
        }
        return fileList;
    }

    /**
     * Allows classes whose name starts with java.lang., java.util. or FileInfo's own package.
     * Array names are unwrapped first: "[B" is a primitive array and is allowed at once, while
     * "[Ljava.lang.Object;" becomes "java.lang.Object" and is then matched by prefix.
     */
    private static boolean isTransferListClass(String name) {
        String type = name;
        boolean isArray = false;
        while (type.startsWith("[")) {
            type = type.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (type.length() == 1) {
                return true;
            }
            if (type.startsWith("L") && type.endsWith(";")) {
                type = type.substring(1, type.length() - 1);
            }
        }
        String modelName = FileInfo.class.getName();
        // Keeps the trailing dot. For a class com.app.share.model.FileInfo this gives
        // "com.app.share.model.", so a sibling package that merely shares the name prefix does not
        // match.
        String modelPackage = modelName.substring(0, modelName.lastIndexOf('.') + 1);
        return type.startsWith("java.lang.") || type.startsWith("java.util.") || type.startsWith(modelPackage);
    }

    /**
     * Returns true only when a network of mobile type is found and reports itself connected. From
     * Lollipop onward, the first mobile network among all networks is checked.
     */
    public static boolean isMobileDataConnected(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork=null;
        NetworkInfo mobileNetwork=null;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Network[] lAllNetworks = cm.getAllNetworks();
            for (Network lNetwork : lAllNetworks){
                activeNetwork = cm.getNetworkInfo(lNetwork);
                if (activeNetwork != null){
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                        mobileNetwork = activeNetwork;
                        break;
                    }
                }
            }
        } else{
            activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            mobileNetwork = activeNetwork;
        }

        boolean isConnected = mobileNetwork != null &&
                mobileNetwork.isConnected();

        return isConnected;
    }

    /**
     * Formats a duration as HH:MM:SS:mmm, with hours wrapping at 24. For 3,723,004 ms this is 1 h,
     * 2 min, 3 s and 4 ms, which gives "01:02:03:004". 90,000,000 ms (25 h) shows as
     * "01:00:00:000".
     */
    public static String convertMillisToHMmSs(long millis) {

        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;
        long msc = millis % 1000;

        return String.format("%02d:%02d:%02d:%03d", hour, minute, second, msc);
    }


    /**
     * Removes the path recursively by running the shell rm -r and blocking until it exits. Nothing
     * happens if the path does not exist, and exec or interrupt errors are ignored, so the caller
     * gets no signal of failure.
     */
    public static void deleteFolder(File fileOrDirectory) {

        if(fileOrDirectory.exists()) {
            String[] deleteCmd = {"rm", "-r", fileOrDirectory.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd).waitFor();
            } catch (IOException | InterruptedException e) {
            }
        }
    }

    /**
     * Synchronized on the class so that the shared DATE_FORMAT is never used by two threads at
     * once.
     */
    public static synchronized String getStringFromDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Parses dd-MM-yyyy text and returns null when the text does not parse.
     */
    public static synchronized Date getDateFromString(String dateString) {
        Date date = null;
        try {
            date = DATE_FORMAT.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Records one finished transfer in the peer's stored DeviceHistory on a background thread. The
     * record is filed under today's date string, and the history's name, picture and date are
     * overwritten with the latest values.
     */
    public static void saveTransferHistory(final Context context, final boolean isSender,
                                           final String otherDeviceName,
                                    final String senderPicPath,
                                    final long totalFileReceivedSize,
                                    final List<String> mTransferHistoryList) {

        new AsyncTask<Context, Void , String>() {

            @Override
            protected String doInBackground(Context... params) {

                Context mContext = params[0];

                //get username
                String selfDeviceName = UserProfileManager.getInstance(mContext).getUserName();
                String mSenderName, mReceiverName;
                // Whether this device sent or received decides which side gets the local user name
                // and which gets the peer's name.
                if (isSender) {
                    mSenderName = selfDeviceName;
                    mReceiverName = otherDeviceName;
                } else {
                    mSenderName = otherDeviceName;
                    mReceiverName = selfDeviceName;
                }

                // Histories are stored in Prefs keyed by the peer's device name, so two peers with
                // the same name share one history.
                DeviceHistory deviceHistory = Prefs.getSavedObject(mContext, otherDeviceName, DeviceHistory.class);

                if (deviceHistory == null) {
                    deviceHistory = new DeviceHistory();
                }

                // The date is computed once so that the history date, the record date and the map
                // key always agree. Records from the same day land in one list.
                String date = Utils.getStringFromDate(Calendar.getInstance().getTime());
                deviceHistory.setDeviceName(otherDeviceName);
                deviceHistory.setPicPath(senderPicPath);
                deviceHistory.setDate(date);

                Map<String, List<TransferRecord>> transferMap = deviceHistory.getTransferMap();

                List<TransferRecord> transferRecordsForDate = null;
                if (transferMap == null) {
                    transferMap = new HashMap<String, List<TransferRecord>>();
                } else {
                    transferRecordsForDate = transferMap.get(date);
                }

                if (transferRecordsForDate == null) {
                    transferRecordsForDate = new ArrayList<TransferRecord>();
                }

                TransferRecord record = new TransferRecord();
                record.setFileList(mTransferHistoryList);
                record.setTotalSize(totalFileReceivedSize);
                record.setDate(date);
                record.setSenderName(mSenderName);
                record.setReceiverName(mReceiverName);
                record.setPicPath(senderPicPath);
                record.setFileCount(mTransferHistoryList.size());
                // The millisecond timestamp orders records within a day, since the map key only
                // carries the day.
                record.setTime(System.currentTimeMillis());

                transferRecordsForDate.add(record);

                transferMap.put(date, transferRecordsForDate);
                deviceHistory.setTransferMap(transferMap);

                Prefs.saveObject(mContext, deviceHistory, otherDeviceName);
                // Sets a static flag so that screens reading this history know to reload. It is
                // set only after the save.
                com.app.share.fragment.FragmentProvider.needsReload = true;

                return null;
            }

            // One save at a time, so two saves for one device never read the same old history.
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
    }

    /**
     * Fragments matched with contains() against full MIME types by getFolderName. PDF is matched
     * separately because its type is application/pdf, not text.
     */
    private interface MIME_TYPES {
        String IMAGE = "image";
        String VIDEO = "video";
        String AUDIO = "audio";
        String APK = "application/vnd.android.package-archive";
        String DOC = "text";
        String PDF = "pdf";
    }

    /**
     * Folder names under the external storage root. The leading dot in .Profiles follows the Unix
     * convention for a hidden folder.
     */
    public interface STORAGE_PATHS{
        String DIR_MAIN = "SHAREall";
        String DIR_VIDEO = "Videos";
        String DIR_IMAGE = "Images";
        String DIR_AUDIO = "Audios";
        String DIR_APPS = "Apps";
        String DIR_DOC = "Documents";
        String DIR_OTHER = "Other";
        String DIR_PROFILES = ".Profiles";
        String DIR_ARCHIVED_APPS = "Archived" ;
    }
    /**
     * Three status codes from 0 to 2.
     */
    public interface HOT_SPOT_STATUS {
        int NOT_EXISTS = 0;
        int NOT_CONNECTED = 1;
        int CONNECTED = 2;
    }

    public interface TRANSFER_EXTRA{
        String FILE_PATH = "FILE_PATH";
        String POSITION = "POSITION";
        String FILE_PROGRESS = "FILE_PROGRESS";
        String FILE_PROGRESS_TXT = "FILE_PROGRESS_TXT";
        String FILE_PROGRESS_TOTAL = "FILE_PROGRESS_TOTAL";
        String FILE_PROGRESS_TOTAL_TXT = "FILE_PROGRESS_TOTAL_TXT";
        String FILE_TIME_TXT = "FILE_TIME_TXT";
    }

    public interface EXTRA_PARAM{
        String FILES_LIST = "files_list";
    }

    public interface INFO_EXTRA{
        String NAME = "name";
        String IP = "ip";
        String MAC = "mac";
        String PIC = "pic";
    }

    public interface MSG_TYPE{
        String TYPE = "TYPE";
        String LIST_TRANSFER = "LIST_TRANSFER";
        String FILE_TRANSFER = "FILE_TRANSFER";
        String FILE_TRANSFER_PROGRESS = "FILE_TRANSFER_PROGRESS";
        String FILE_TRANSFER_COMPLETE = "FILE_TRANSFER_COMPLETE";
        String FILE_TRANSFER_CANCELED = "FILE_TRANSFER_CANCELED";
        String SENDER_CANCEL = "SENDER_CANCEL";
        String DEVICE_DISCONNECTED = "DEVICE_DISCONNECTED";
        String DEVICE_LOW_MEMORY = "DEVICE_LOW_MEMORY";
        String DEVICE_CONNECTED = "DEVICE_CONNECTED";
        String DEVICE_INFO = "DEVICE_INFO";
    }
}
