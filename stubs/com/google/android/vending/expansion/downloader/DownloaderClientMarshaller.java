package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Stand-in for the expansion-file downloader's client marshaller: there are no expansion files
 * to fetch here, so no download is ever required.
 */
public final class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws NameNotFoundException {
        return NO_DOWNLOAD_REQUIRED;
    }
}
