package androidx.datastore.core;

import java.io.IOException;

/**
 * Stand-in for androidx.datastore.core.CorruptionException (Jetpack DataStore): a data file that
 * cannot be read back.
 */
public class CorruptionException extends IOException {
}
