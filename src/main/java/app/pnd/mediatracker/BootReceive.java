/*
 * Starts the MediaTracker service on every broadcast this receiver gets, without checking the
 * intent's action.
 */
package app.pnd.mediatracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("phone rebooted");
        //start your service here

       context.startService(new Intent(context, MediaTracker.class));
    }
}
