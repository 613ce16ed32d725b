/* Stand-in for the promo feed library, which is not served: one promo entry. */
package com.telrevan.filetransfer.promo.model;

public class PromoItem {
    public String title;
    public String type;
    public String imageUrl;
    public String url;
    public String deeplink;
}
