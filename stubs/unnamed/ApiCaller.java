package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Play services GoogleApi (doRead/doWrite): call runs the call against the games
 * stand-in at once and hands back its completed task.
 */
public final class ApiCaller {
    public final int kind;
    public final Object api;

    public ApiCaller(int kind, Object api) {
        this.kind = kind;
        this.api = api;
    }

    public Task call(ResultComputer call) {
        return TaskExecutor.submit(call);
    }
}
