package unnamed;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for ProviderInstaller.installIfNeeded (Play services): makes sure a TLS provider is
 * there for HTTPS; none gives GooglePlayServicesNotAvailableException.
 */
public final class PlayServicesSync {
    public static void run(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        try {
            SSLContext.getInstance("TLS");
        } catch (Exception e) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
    }
}
