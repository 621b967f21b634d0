package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for the Play services API task runner: submit runs a call and hands back its task,
 * completed with the call's result or failure.
 */
public final class TaskExecutor {
    public static Task submit(ResultComputer call) {
        TaskCompletionSource source = new TaskCompletionSource();
        new TaskRunnable(call, 18, source).run();
        return source.getTask();
    }
}
