package unnamed;

import android.content.Intent;

/** Stand-in for an intent handler: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public interface IntentHandler {
    void handleIntent(Intent intent);
}
