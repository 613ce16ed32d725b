/*
 * Stand-in for the publisher's more-apps library, which is not served: it opens the publisher's
 * apps page with whichever app handles ACTION_VIEW.
 */
package app.moreapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class MoreAppsOpener {

    public static final String MORE_APPS_URL = "http://publisher.example/more-apps";

    public void showMoreApps(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_URL)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
