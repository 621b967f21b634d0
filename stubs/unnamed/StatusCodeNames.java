package unnamed;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Stand-in for the Play Games status code names (GamesStatusCodes.getStatusCodeString). */
public final class StatusCodeNames {
    public static String getName(int statusCode) {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
