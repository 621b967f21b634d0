package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the age signals manager: its service (null when unavailable), the store version
 * check, and failed tasks carrying an error code (-2 service unavailable, -6 store too old).
 */
public final class AgeSignalsManager {
    public final Context context;
    public final AgeSignalsService service;

    public AgeSignalsManager(Context context) {
        this.context = context;
        this.service = AgeSignalsService.available ? new AgeSignalsService() : null;
    }

    public boolean supportsVersion(int version) {
        return AgeSignalsService.playStoreVersion >= version;
    }

    public static Task failedTask(int errorCode) {
        return Tasks.forException(new Exception("Age signals error " + errorCode));
    }
}
