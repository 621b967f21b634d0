package unnamed;

import android.content.Context;

/** Saves a string in MRRequestReceiverPrefs, where RequestReceiver reads its saved values. */
public final class PreferenceWriter {
    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
