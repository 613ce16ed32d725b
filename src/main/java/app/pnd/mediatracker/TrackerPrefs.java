package app.pnd.mediatracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The media alert settings: one switch per media type and one for new apps (all on until the
 * user turns them off), and the last media file the tracker noticed, which the landing screens
 * show.
 */
public class TrackerPrefs {

    private static final String PREFS_NAME = "media_tracker";
    private static final String KEY_IMAGE_ALERT = "image_alert";
    private static final String KEY_VIDEO_ALERT = "video_alert";
    private static final String KEY_AUDIO_ALERT = "audio_alert";
    private static final String KEY_APP_ALERT = "app_alert";
    private static final String KEY_MEDIA_PATH = "media_path";
    private static final String KEY_MEDIA_NAME = "media_name";

    private final SharedPreferences prefs;

    public TrackerPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isImageAlertEnabled() {
        return prefs.getBoolean(KEY_IMAGE_ALERT, true);
    }

    public void setImageAlertEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_IMAGE_ALERT, enabled).apply();
    }

    public boolean isVideoAlertEnabled() {
        return prefs.getBoolean(KEY_VIDEO_ALERT, true);
    }

    public void setVideoAlertEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIDEO_ALERT, enabled).apply();
    }

    public boolean isAudioAlertEnabled() {
        return prefs.getBoolean(KEY_AUDIO_ALERT, true);
    }

    public void setAudioAlertEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUDIO_ALERT, enabled).apply();
    }

    public boolean isAppAlertEnabled() {
        return prefs.getBoolean(KEY_APP_ALERT, true);
    }

    public void setAppAlertEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_APP_ALERT, enabled).apply();
    }

    /** Records the path of the newest image, audio or video file. */
    public void saveLastPath(String path) {
        prefs.edit().putString(KEY_MEDIA_PATH, path).apply();
    }

    /** The path saved last, or "" before any media was noticed (a file that does not exist). */
    public String getMediaPath() {
        return prefs.getString(KEY_MEDIA_PATH, "");
    }

    /** Records the name of the newest audio file. */
    public void saveAudioName(String name) {
        prefs.edit().putString(KEY_MEDIA_NAME, name).apply();
    }

    public String getMediaName() {
        return prefs.getString(KEY_MEDIA_NAME, "");
    }
}
