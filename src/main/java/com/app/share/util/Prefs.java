/*
 * Wraps Android SharedPreferences in static helpers over three kinds of storage. Plain boolean,
 * int and string values live in the PREF file. Objects are turned into JSON with Gson and kept in
 * the PREF_TRANSFER file, which getDeviceTransferInfoList reads back whole as DeviceHistory
 * records. Lists get a file of their own, named PREF plus the key, and are read back through
 * ListParameterizeType, which gives Gson the element type that erasure removes.
 */
package com.app.share.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.share.model.DeviceHistory;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Prefs {

    public static final String PREF = "prefs_share_it";

    /**
     * Each getter returns default_value when the key is absent, and each helper opens the file by
     * name, so the class keeps no state of its own.
     */
    public static boolean getBooleanPref(Context context, String key, boolean default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, default_value);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns, unlike the apply
     * used by the object and list savers.
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static int getIntegerPref(Context context, String key, int default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return prefs.getInt(key, default_value);
    }


    public static void setIntegerPref(Context context, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static String getStringPref(Context context, String key, String default_value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return prefs.getString(key, default_value);
    }

    /**
     * Same as the three-argument form, but reads from the file named pref instead of PREF.
     */
    public static String getStringPref(Context context, String pref, String key, String default_value) {
        SharedPreferences prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        return prefs.getString(key, default_value);
    }

    public static void setStringPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public interface TransferData {
        public static final String DEVICE_INFO = "TransferData_deviceInfo";
    }

    /**
     * Key names for the password, recovery question and answer, and data-dialog settings.
     */
    public interface SETTINGS {
        String PREF_SAVE_PASSWORD = "PREF_SAVE_PASSWORD";
        String PREF_PASSWORD_RECOVERY_ENABLE = "PREF_PASSWORD_RECOVERY_ENABLE";
        String PREF_SECURITY_QUESTION = "PREF_SECURITY_QUESTION";
        String PREF_SECURITY_ANSWER = "PREF_SECURITY_ANSWER";
        String PREF_SHOW_PASSWORD = "PREF_SHOW_PASSWORD";
        String TO_SHOW_DATA_DIALOG = "TO_SHOW_DATA_DIALOG";
    }

    public static final String PREF_TRANSFER = "prefs_share_it_transfer";

    /**
     * saves the transfer data to prefs
     */
    public static void saveObject(Context con, Object object, String key) {
        // The object is stored as one JSON string under key; a Gson failure is printed and nothing
        // is saved.
        SharedPreferences.Editor edit = con.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        try {
            String json = gson.toJson(object);
            edit.putString(key, json);
            edit.apply();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeObject(Context con, String key) {
        SharedPreferences.Editor edit = con.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE).edit();
        try {
            edit.remove(key);
            edit.apply();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns saved transfer data, Otherwise returns null
     */
    public static <T> T getSavedObject(Context con, String key, Class<T> c) {
        Gson gson = new Gson();
        SharedPreferences prefs = con.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE);
        T t = null;
        // Gives null both when the key is missing and when the JSON cannot be parsed into c.
        if (prefs.contains(key)) {
            String tString = prefs.getString(key, null);
            try {
                t = gson.fromJson(tString, c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static List<DeviceHistory> getDeviceTransferInfoList(Context con) {
        List<DeviceHistory> infoList;
        SharedPreferences prefs = con.getSharedPreferences(PREF_TRANSFER, Context.MODE_PRIVATE);
        // Takes every entry in PREF_TRANSFER, whatever its key, and parses each value as a
        // DeviceHistory; an empty file gives an empty list, and the order follows the map's
        // iteration, not the order of saving.
        Map<String, String> datas = (Map<String, String>) prefs.getAll();
        if (datas == null) {
            infoList = null;
        } else {
            Collection<String> values = datas.values();
            infoList = new ArrayList<>();
            Gson gson = new Gson();
            for (String value : values) {
                DeviceHistory history = gson.fromJson(value, DeviceHistory.class);
                infoList.add(history);
            }
        }
        return infoList;
    }

    public static<T> void saveList(Context context, String key, List<T> dataList) {

        // Each key gets its own file holding one entry under that same key: key "history" uses the
        // file "prefs_share_ithistory".
        SharedPreferences.Editor edit = context.getSharedPreferences(Prefs.PREF + key, Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();

        String infoListString = gson.toJson(dataList);

        edit.putString(key, infoListString);
        edit.apply();
    }

    public static<T> List<T> getList(Context context, String key, Class<T> t) {
        SharedPreferences prefs = context.getSharedPreferences(Prefs.PREF + key, Context.MODE_PRIVATE);
        // If nothing was saved, savedList is null and Gson returns null rather than an empty list.
        String savedList = prefs.getString(key, null);

        return new Gson().fromJson(savedList, new ListParameterizeType(t));
    }

    /**
     * Describes the type ArrayList<T> at runtime, since a Class object alone cannot carry a type
     * argument.
     */
    private static class ListParameterizeType implements ParameterizedType{

        private Type type;

        private ListParameterizeType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            // Gson creates the collection from this raw type, so lists always come back as
            // ArrayList.
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            // Null because ArrayList is a top-level class, not a nested one.
            return null;
        }
    }
}
