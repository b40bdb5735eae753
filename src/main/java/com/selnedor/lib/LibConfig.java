/*
 * A single mutable static holding the library's data folder.
 */
package com.selnedor.lib;

public class LibConfig {

    /**
     * Folder for the library's data files, relative to external storage like
     * UserPrefs.getFolderDownloadSettings.
     */
    public static String basePath = "BitBrowser/Config/";
}
