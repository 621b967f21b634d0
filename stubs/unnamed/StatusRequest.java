package unnamed;

import android.app.Activity;

/**
 * Stand-in for the age signals status request, made for an activity.
 */
public final class StatusRequest {
    public final Activity activity;

    public StatusRequest(Activity activity) {
        this.activity = activity;
    }
}
