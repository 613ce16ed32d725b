/*
 * Stand-in for the ad network's handler library, which is not served. Ads are not rebuilt: the
 * banner is an empty view that takes no room, the full-screen ad and the init calls do nothing.
 */
package app.pnd.adshandler;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Space;

public class AdHandler {

    public void init(Activity activity, String appId) {
    }

    public void initAds(Context context) {
    }

    public View getBannerView(Context context) {
        return new Space(context);
    }

    public void showFullAds(Activity activity, boolean onExit) {
    }

    public void onDestroyAd(Activity activity, boolean finishing) {
    }
}
