/*
 * Copies the body of a URL connection as text into a file stream the caller supplies, then passes
 * the job name to an optional callback so the caller can act once the file is written. The method
 * blocks the calling thread until the whole body has been read.
 */
package com.weather.v360.utils;

import android.util.Log;

import com.selnedor.lib.SdkCore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    private static String TAG = "BITBROWSER";


    public static String localizeFileName = "BitLocalize.json";

    /**
     * Returns true only when the whole copy finished; fos is closed both on success, through the
     * writer, and on an I/O failure, in the catch block.
     */
    public boolean download(String jobName, String url, FileOutputStream fos) {
        boolean result = false;
        try {
            SdkCore.log("ServiceDownloader", "Download Start");
            URL myUrl = new URL(url);
            long start = System.currentTimeMillis();

            URLConnection connection = myUrl.openConnection();
            connection.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
            InputStream in = connection.getInputStream();

            InputStreamReader reader = new InputStreamReader(in);
            // Input is decoded with the platform default charset and written out as UTF-8.
            OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");

            final char[] buffer = new char[1024];
            try {
                int read = 0;
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the characters actually read, at most 1024.
                while ((read = reader.read(buffer)) > 0) {
                    writer.write(buffer, 0, read);
                }
                writer.flush();
            } finally {
                reader.close();
                writer.close();
            }

            SdkCore.log(TAG, "download ready in "
                    + (System.currentTimeMillis() - start)
                    + " milisec");
            result = true;
            // The callback runs on the downloading thread after the writer is closed, so the file
            // is complete when the callback reads it.
            if(callback != null) {
                callback.onDownloaded(jobName);
            }
        } catch (IOException exception) {
            // An IOException is logged and fos is closed; the result stays false and the callback
            // is not called.
            Log.d(TAG, "Error: " + exception);
            try {
                fos.close();
            } catch (IOException closeException) {
                // the download has failed already
            }
        }
        return result;
    }

    DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public interface DownloadCallback {
        void onDownloaded(String jobName);
    }
}
