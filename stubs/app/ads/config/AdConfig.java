/*
 * Stand-in for the ad network's configuration, which is not served: only the id the app passes on.
 */
package app.ads.config;

public class AdConfig {
    public static final String APP_ID = "";
}
