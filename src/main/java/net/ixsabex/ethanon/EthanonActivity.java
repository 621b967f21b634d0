/*
 * Base activity that, on creation, reads the app's version name and build number from the package
 * manager, caches them in static fields and queues them as secured shared data for the native
 * side, then applies a screen orientation derived from the manifest. The orientation is applied
 * again after every configuration change. Because the values go through GS2DJNI's queued setter,
 * they reach native code only when that queue is resolved.
 */
package net.ixsabex.ethanon;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import net.ixsabex.gs2d.GS2DActivity;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.io.KeyEventListener;

import unnamed.VersionCodeReader;

abstract public class EthanonActivity extends GS2DActivity {

    public final static String SD_APP_VERSION_NAME = "com.obrerex.versionName";
    public final static String SD_APP_BUILD_NUMBER = "com.obrerex.buildNumber";

    /**
     * Defaults kept if the package lookup fails before assignment; static, so every instance
     * shares them and the static getters read them.
     */
    private static String versionName = "0.0.0";
    private static long buildNumber = 0;

    private void fillVersionSharedData() {
        PackageInfo pinfo;
        try {
            String package_name = getPackageName();
            pinfo = getPackageManager().getPackageInfo(package_name, 0);
            versionName = pinfo.versionName;
            // API 28 and later read the version code through the helper; older releases use the
            // int versionCode, widened to long.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                buildNumber = VersionCodeReader.getLongVersionCode(pinfo);
            }
            else {
                buildNumber = pinfo.versionCode;
            }

        } catch (Exception e) {
            KeyEventListener.logException(e);
            e.printStackTrace();
        }
        // Runs even after a failed lookup, so the defaults, or a half-filled pair, are still
        // published; a null versionName is queued as an empty string.
        GS2DJNI.setSecuredSharedData_safe(SD_APP_VERSION_NAME, versionName);
        GS2DJNI.setSecuredSharedData_safe(SD_APP_BUILD_NUMBER, Long.toString(buildNumber));
    }

    public static Long getBuildNumber() {
        return buildNumber;
    }

    public static String getVersionName() {
        return versionName;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the version data is queued before the base activity's
        // own startup runs.
        fillVersionSharedData();
        super.onCreate(savedInstanceState);
        setScreenOrientation();
    }

	public void setScreenOrientation() {
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), 0);
            final int orientation = ai.screenOrientation;

            // Fixed landscape/portrait from the manifest are widened to their sensor variants
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            else if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else if(orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                setRequestedOrientation(orientation);
            }
        }
        catch (Exception e) {
            KeyEventListener.logException(e);
            e.printStackTrace();
        }
    }

}
