/*
 * Wraps the com.weather.v360.utils downloader. setListener adapts that downloader's callback to
 * DownloadListener, and download turns its false result into a DownloadException. Set a listener
 * before downloading if job names should be reported.
 */
package com.selnedor.lib.download;

import java.io.FileOutputStream;

/**
 * The library's face of com.weather.v360.utils.FileDownloader, which does the download: a
 * listener per job, and a failed download thrown as DownloadException.
 */
public class FileDownloader {

    public static String UPGRADE_FILE = "BitUpgrade.json";

    private com.weather.v360.utils.FileDownloader downloader = new com.weather.v360.utils.FileDownloader();

    public void setListener(final DownloadListener listener) {
        // The adapter forwards only the job name, so the listener learns which job finished and
        // nothing else.
        downloader.setCallback(new com.weather.v360.utils.FileDownloader.DownloadCallback() {
            @Override
            public void onDownloaded(String jobName) {
                listener.onJobDone(jobName);
            }
        });
    }

    /**
     * Writes the response of url into fos. The listener runs on the calling thread before this
     * returns.
     */
    public void download(String jobName, String url, FileOutputStream fos) throws DownloadException {
        // The failure appears only as an exception that names the URL, and fos is not closed here
        // in either case.
        if (!downloader.download(jobName, url, fos)) {
            throw new DownloadException("Download failed: " + url);
        }
    }

    public interface DownloadListener {
        void onJobDone(String jobName);
    }

    public static class DownloadException extends Exception {
        public DownloadException(String message) {
            super(message);
        }
    }
}
