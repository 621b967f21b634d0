package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Crashlytics' SettingsJsonTransform (the app's name for it): builds the
 * settings from the server's JSON.
 */
public interface SettingsJsonParser {
    Settings parseSettings(TimeProvider timeProvider, JSONObject json) throws JSONException;
}
