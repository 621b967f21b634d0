package unnamed;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's reference to the activity a form is shown over.
 */
public final class ActivityHolder {
    public Activity activity;
}
