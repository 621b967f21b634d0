package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a Play services API of ServiceClient. No such service exists here: a call fails.
 */
public final class ServiceApi {
    public Task<Object> call(ServiceRequest request) {
        return Tasks.forException(new UnsupportedOperationException("Service not available: " + request.name));
    }
}
