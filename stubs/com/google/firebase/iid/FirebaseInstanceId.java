/*
 * Stand-in for Firebase's instance-id library, which is not served: the token is a random id made
 * on this device and kept in its own preferences file. The instance-id service gives it its context.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    static synchronized void init(Context context) {
        instance = new FirebaseInstanceId(context.getApplicationContext());
    }

    public static synchronized FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
