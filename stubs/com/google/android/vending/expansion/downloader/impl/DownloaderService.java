package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the expansion-file downloader's service base: a service that downloads nothing.
 * Subclasses name their alarm receiver, licence key and salt.
 */
public abstract class DownloaderService extends Service {

    public abstract String getAlarmReceiverClassName();

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
