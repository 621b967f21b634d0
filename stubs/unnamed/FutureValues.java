package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Stand-in for Guava Futures.getDone: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public final class FutureValues {
    /** The value of a future that is done; throws IllegalStateException when it is not. */
    public static Object getDone(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
