/*
 * Configures the expansion-file downloader service by returning its alarm receiver class name,
 * public key and salt to the base service.
 */
package com.obrerex.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class EEDownloaderService extends DownloaderService {

    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	
	@Override
	public String getAlarmReceiverClassName() {
		// Given by name rather than as a class object.
		return EEAlarmReceiver.class.getName();
	}
	
	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}
}
