package unnamed;

import androidx.datastore.core.CorruptionException;

/**
 * Stand-in for Jetpack DataStore's CorruptionHandler (the app's name for it): what a read does
 * with a corrupt file.
 */
public interface CorruptionHandler {
    Object handleCorruption(CorruptionException exception) throws CorruptionException;
}
