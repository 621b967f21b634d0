package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK's store: the consent state lives in these SharedPreferences
 * ("consent_status", "privacy_options_requirement_status", "is_pub_misconfigured").
 */
public final class ConsentStore {
    public final SharedPreferences preferences;

    public ConsentStore(Context context) {
        this.preferences = context.getSharedPreferences("__GOOGLE_FUNDING_CHOICE_SDK_INTERNAL__", Context.MODE_PRIVATE);
    }
}
