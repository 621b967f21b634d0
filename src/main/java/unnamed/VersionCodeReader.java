package unnamed;

import android.content.pm.PackageInfo;

/**
 * Reads the long version code, which PackageInfo has from API 28 on.
 */
public final class VersionCodeReader {

    private VersionCodeReader() {
    }

    public static long getLongVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }
}
