/* Stand-in for the promo feed library, which is not served: hears that the promos are loaded. */
package com.telrevan.filetransfer.promo;

public interface PromoListener {
    void onPromosLoaded();
}
