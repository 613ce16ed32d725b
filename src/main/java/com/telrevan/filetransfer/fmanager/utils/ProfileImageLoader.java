package com.telrevan.filetransfer.fmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.share.util.Utils;

import java.io.File;

/**
 * Reads the user's own profile picture, the one Utils.saveProfilePic stores.
 */
public class ProfileImageLoader {

    public ProfileImageLoader(Context context) {
    }

    /** The saved picture, or null when there is none or it cannot be decoded. */
    public Bitmap loadImage() {
        File imageFile = new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_PROFILES), "profile.png");
        if (!imageFile.exists())
            return null;
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }
}
