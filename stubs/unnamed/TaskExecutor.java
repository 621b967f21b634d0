package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for the Play services API task runner: submit runs a call and hands back its task,
 * completed with the call's result or failure. A DeferredCall (the interactive sign-in, which in
 * the real service waits for the player's choice) runs later, posted to the main looper; other
 * calls run at once.
 */
public final class TaskExecutor {
    public static Task submit(ResultComputer call) {
        TaskCompletionSource source = new TaskCompletionSource();
        Runnable run = new TaskRunnable(call, 18, source);
        if (call instanceof DeferredCall) {
            new Handler(Looper.getMainLooper()).post(run);
        } else {
            run.run();
        }
        return source.getTask();
    }
}
