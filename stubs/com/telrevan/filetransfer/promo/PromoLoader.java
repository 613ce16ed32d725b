/*
 * Stand-in for the promo feed library, which is not served. No outside host is asked: it
 * reports loaded at once, with no promos, so the slots keep their own text and open more apps.
 */
package com.telrevan.filetransfer.promo;

import android.content.Context;

import com.telrevan.filetransfer.promo.model.PromoItem;

import java.util.ArrayList;

public class PromoLoader {
    private final ArrayList<PromoItem> promos = new ArrayList<PromoItem>();

    public PromoLoader(Context context) {
    }

    public void setPromoListener(PromoListener listener) {
        listener.onPromosLoaded();
    }

    public ArrayList<PromoItem> getPromos() {
        return promos;
    }
}
