/*
 * When the stored download location equals the standard downloads directory name, picks a folder
 * on external storage and saves it under KEY_DOWNLOAD_LOCATION. It prefers a nested app folder and
 * falls back to the public downloads folder.
 */
package com.weather.v360.utils;

import android.content.Context;
import android.os.Environment;

import com.selnedor.lib.PrefsHelper;

import java.io.File;

public class DownloadFolder {

    public static void createDownloadFolder(Context context) {
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        // Any other stored value, including the empty default from UserPrefs, leaves the
        // preference untouched.
        if (UserPrefs.getInstance(context).getDownloadLocation()
                .equalsIgnoreCase(Environment.DIRECTORY_DOWNLOADS)) {

            // create folder if not exist
            String path = "BitBrowser/Download";
            File root = Environment.getExternalStorageDirectory();
            File dirs = new File(root.getAbsolutePath() + "/" + path);
            if (!dirs.isDirectory()) {
                dirs.mkdirs();
            }
            // mkdirs can fail, for example without storage permission, so the folder's existence
            // is checked again before the nested path is saved.
            if (dirs.exists()) {
                // set downlad location
                prefs.putString("KEY_DOWNLOAD_LOCATION", path);
            } else {
                dirs = new File(root.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS);
                if (!dirs.exists()) {
                    if (dirs.mkdirs()) {
                        path = Environment.DIRECTORY_DOWNLOADS;
                    }
                    // set downlad location
                    if (dirs.exists()) {
                        prefs.putString("KEY_DOWNLOAD_LOCATION", path);
                    } else {
                        // An empty string records that neither folder exists or could be created.
                        prefs.putString("KEY_DOWNLOAD_LOCATION", "");
                    }
                } else {
                    path = Environment.DIRECTORY_DOWNLOADS;
                    // set downlad location
                    prefs.putString("KEY_DOWNLOAD_LOCATION", path);
                }
            }
        }
    }


}
