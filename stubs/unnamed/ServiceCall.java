package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for an age signals service call. Kind 3 runs the call it wraps on the service; kinds
 * 2, 1 and 0 answer a requirement, status and age range request from AgeSignalsService's
 * settings into the task source.
 */
public final class ServiceCall implements Runnable {
    public final Object target;
    public final TaskCompletionSource source;
    public final TaskCompletionSource errorSource;
    public final Object request;
    public final int kind;

    public ServiceCall(Object target, TaskCompletionSource source, TaskCompletionSource errorSource, Object request, int kind) {
        this.target = target;
        this.source = source;
        this.errorSource = errorSource;
        this.request = request;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            switch (kind) {
                case 3:
                    ((Runnable) request).run();
                    return;
                case 2:
                    source.trySetResult(new RequirementResult(AgeSignalsService.requirements));
                    return;
                case 1:
                    source.trySetResult(new StatusResult(AgeSignalsService.userStatus));
                    return;
                default:
                    source.trySetResult(new AgeRangeResult(AgeSignalsService.ageLower));
            }
        } catch (RuntimeException e) {
            errorSource.trySetException(e);
        }
    }
}
