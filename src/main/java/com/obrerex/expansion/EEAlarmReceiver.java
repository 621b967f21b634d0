package com.obrerex.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import net.ixsabex.gs2d.io.KeyEventListener;

/**
 * Receives the downloader's alarms and starts EEDownloaderService again if the download still
 * needs it.
 */
public class EEAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, EEDownloaderService.class);
		} catch (NameNotFoundException e) {
			KeyEventListener.logException(e);
		}
	}
}
