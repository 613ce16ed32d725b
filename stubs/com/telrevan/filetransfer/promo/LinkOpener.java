/* Stand-in for the promo feed library, which is not served: opens a promo's link in a viewer. */
package com.telrevan.filetransfer.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {

    public LinkOpener(Context context) {
    }

    public void openDeepLink(Context context, String deeplink) {
        openUrl(context, deeplink);
    }

    public void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
