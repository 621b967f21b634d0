package F1;

import android.os.Build;

import java.io.File;

/**
 * Stand-in for the root-detection library class the program names {@code F1.i_2}: {@link #x()}
 * tells whether the device looks rooted, by simple checks: a build signed with test keys, or a
 * su binary (or Superuser app) on one of the known paths.
 */
public class i_2 {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    public static boolean x() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
