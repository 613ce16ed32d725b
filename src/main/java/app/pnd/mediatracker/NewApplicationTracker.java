/*
 * Receives package and boot broadcasts. When the broadcast's data names a package and app alerts
 * are enabled, it posts an install notification; a fresh install, as opposed to a replacement,
 * also opens the backup prompt activity; and boot completion starts the MediaTracker service so
 * its observers are registered again.
 */
package app.pnd.mediatracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telrevan.filetransfer.fmanager.appsbackup.NewAppInstalledPrompt;


//class which listens for boot completed and any new package installed

public class NewApplicationTracker extends BroadcastReceiver {

    /**
     * Reassigned on every onReceive, since a manifest receiver instance is not kept between
     * broadcasts.
     */
    private TrackerPrefs prefs;


    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new TrackerPrefs(context);


        // the boot broadcast carries no package data
        String pkgName = intent.getData() != null ? intent.getData().getEncodedSchemeSpecificPart() : null;
        //inform the user about the new installation
        if (pkgName != null && prefs.isAppAlertEnabled()) {
            // For a package: URI the scheme-specific part is the bare package name, so
            // package:org.sample.app yields org.sample.app.
            showInstallNotification(context, pkgName);
        }
        // A new app, not an update of an installed one, is offered for backup.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            context.startActivity(new Intent(context, NewAppInstalledPrompt.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


        // The action is compared ignoring case; only boot completion starts the service, which
        // keeps its observers if they are already registered.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {

            System.out.println("i am inside this boot");
            context.startService(new Intent(context, MediaTracker.class));
        }


    }


    private void showInstallNotification(Context context, String packageName) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            //passing the package name to the landing screen
            Intent intent = new Intent(context, ApkLanding.class);
            intent.putExtra("appPackage", packageName);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // tap opens ApkLanding with the latest package name rather than an earlier one.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification noti = new Notification.Builder(context)
                    .setContentTitle(getAppLabel(context, packageName) + " Installed Successfully")
                    .setContentText("Tap to open application")
                    .setSmallIcon(R.drawable.iv_android)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is shared with the media notifications, so this replaces whichever of them is
            // showing.
            notificationManager.notify(0, noti);
        }

    }


    /**
     * Looks up the user-visible label of an installed package, returning null after printing the
     * stack trace when the package is not found.
     */
    private String getAppLabel(Context context, String packageName) {

        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;

            e.printStackTrace();
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : null);
    }


}
