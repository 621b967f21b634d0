/*
 * Packs a deferred action as a Runnable: kind picks a branch in run, and obj and arg carry the two
 * inputs that the branch casts to its own types. Branches complete futures and task sources,
 * advance a serial runner, and hand a provider to a deferred value or collection. Others record
 * crash-report metadata and non-fatal errors, set thread priority and policy before running a
 * task, finish a scheduled job, or forward to static helpers of other classes. Each run call
 * executes one branch and keeps no state between calls.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.A9;
import com.ironsource.Ae;
import com.ironsource.D5;
import com.ironsource.Fa;
import com.ironsource.Nd;
import com.ironsource.O9;
import com.ironsource.Pd;
import com.ironsource.Qf;
import com.ironsource.Rd;
import com.ironsource.environment.thread.IronSourceThreadManager;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.internal.services.InlineStoreActivity;
import com.unity3d.ironsourceads.interstitial.InterstitialAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import io.appmetrica.analytics.impl.L0;
import io.appmetrica.analytics.impl.Pb;
import io.appmetrica.analytics.impl.V;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicMarkableReference;

/** Runs one of several small tasks, chosen by {@code kind}, on the two stored objects. */
public final class TaskRunnable implements Runnable {
    public final Object obj;
    public final Object arg;
    /**
     * Each kind must match the objects passed in; a mismatch shows up only inside run, as a
     * ClassCastException.
     */
    public final int kind;

    public TaskRunnable(CrashReporter reporter, Throwable error) {
        this.kind = 11;
        this.obj = reporter;
        this.arg = error;
    }

    /**
     * Always builds kind 3, the chained-future branch.
     */
    public TaskRunnable(ChainedFuture future, ListenableFuture source, int i) {
        this.kind = 3;
        this.obj = future;
        this.arg = source;
    }

    public TaskRunnable(Object obj, int kind, Object arg) {
        this.kind = kind;
        this.obj = obj;
        this.arg = arg;
    }

    /**
     * This constructor stores target in arg and error in obj, the reverse of the parameter order,
     * which is why the error-taking branches read the IronSourceError from obj.
     */
    public TaskRunnable(Object target, IronSourceError error, int kind) {
        this.kind = kind;
        this.arg = target;
        this.obj = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Cases 0 to 2, 14, 15, 19, 20 and 22 onward, including the default, only cast the
                // two fields and pass them to a static method of another class.
                A9.c((IronSourceError) this.obj, (A9) this.arg);
                return;
            case 1:
                A9.b((InterstitialAd) this.obj, (A9) this.arg);
                return;
            case 2:
                Ae.j((com.ironsource.re) this.arg, (IronSourceError) this.obj);
                return;
            case 3: {
                ChainedFuture future = (ChainedFuture) this.obj;
                ListenableFuture source = (ListenableFuture) this.arg;
                try {
                    // A cancelled source clears future.source and cancels the future without
                    // interrupting. Otherwise the source is read: an ExecutionException fails the
                    // future with its cause rather than the wrapper, and any other Throwable fails
                    // it as is.
                    if (source.isCancelled()) {
                        future.source = null;
                        future.cancel(false);
                    } else {
                        try {
                            FutureValues.getDone(source);
                        } catch (ExecutionException e) {
                            future.fail(e.getCause());
                        } catch (Throwable t) {
                            future.fail(t);
                        }
                    }
                    return;
                } finally {
                    // The finally block runs on every path, including after cancel or fail, so
                    // complete(null) is called once per run.
                    future.complete(null);
                }
            }
            case 4: {
                ChainedFuture future = (ChainedFuture) this.obj;
                PendingResult result = (PendingResult) this.arg;
                future.complete(result);
                return;
            }
            case 5: {
                SerialRunner runner = (SerialRunner) this.obj;
                Runnable r = (Runnable) this.arg;
                try {
                    // runNext sits in finally, so the runner moves on to its next task even when r
                    // throws; the exception still propagates to the caller.
                    r.run();
                } finally {
                    runner.runNext();
                }
                return;
            }
            case 6:
                ComponentActivity._access$addObserverForBackInvoker((ComponentActivity) this.obj, (BackDispatcher) this.arg);
                return;
            case 7: {
                DeferredValue deferred = (DeferredValue) this.obj;
                ValueProvider provider = (ValueProvider) this.arg;
                // The EMPTY check runs before taking the lock. Inside the lock, the pending
                // handler is taken and cleared and the delegate is set in one step.
                if (deferred.delegate == DeferredValue.EMPTY) {
                    ProviderHandler handler;
                    synchronized (deferred) {
                        handler = deferred.pendingHandler;
                        deferred.pendingHandler = null;
                        deferred.delegate = provider;
                    }
                    // The handler is called after leaving the monitor, so its code does not run
                    // while the deferred value's lock is held.
                    handler.handle(provider);
                } else {
                    // A second provide finds a delegate already set and reports a failure instead
                    // of replacing it.
                    Failures.fail("provide() can be called only once.");
                }
                return;
            }
            case 8: {
                DeferredCollection collection = (DeferredCollection) this.obj;
                ValueProvider provider = (ValueProvider) this.arg;
                synchronized (collection) {
                    // While values is still null, the provider is queued; once values exists, the
                    // provider is resolved at once. The lock keeps this check and the add together
                    // against other code that locks the collection.
                    if (collection.values == null) {
                        collection.pendingProviders.add(provider);
                    } else {
                        collection.values.add(provider.get());
                    }
                }
                return;
            }
            case 9: {
                ReportController controller = (ReportController) this.obj;
                String s = (String) this.arg;
                controller.updateEntry(s, Boolean.FALSE);
                return;
            }
            case 10: {
                ReportController controller = ((CrashReporter) this.obj).controller;
                String value = (String) this.arg;
                MetadataStore store = controller.metadata;
                // The new value passes through TextLimits.truncate with a limit of 1024 before the
                // comparison.
                String truncated = TextLimits.truncate(1024, value);
                AtomicMarkableReference reference = (AtomicMarkableReference) store.markedValue;
                synchronized (reference) {
                    String current = (String) reference.getReference();
                    // Equal strings, or both null, end the task with no write and nothing queued;
                    // for example, setting "abc" over "abc" does nothing.
                    if (truncated == null ? current == null : truncated.equals(current)) {
                        return;
                    }
                    ((AtomicMarkableReference) store.markedValue).set(truncated, true);
                }
                // After a change, which is also marked true above, an IndexedTask of kind 19 is
                // submitted to the WorkQueue held in the hub's payload, outside the reference's
                // lock.
                WorkQueue queue = (WorkQueue) ((ProviderHub) store.hub).payload;
                queue.submit(new IndexedTask(19, store));
                return;
            }
            case 11: {
                CrashReporter reporter = (CrashReporter) this.obj;
                Throwable th = (Throwable) this.arg;
                Map map = Collections.EMPTY_MAP;
                ReportController controller = reporter.controller;
                Thread thread = Thread.currentThread();
                long time = System.currentTimeMillis();
                UncaughtHandler handler = controller.crashHandler;
                // Nothing is recorded while the crash handler reports that it is already handling
                // a crash.
                if (handler == null || !handler.handling.get()) {
                    String sessionId = controller.currentSessionId();
                    if (sessionId != null) {
                        // Milliseconds become whole seconds by integer division, so 12,345 ms
                        // gives 12.
                        long timestampSeconds = time / 1000;
                        EventMetadata metadata = new EventMetadata(map, timestampSeconds, sessionId);
                        EventPersister persister = controller.eventPersister;
                        persister.getClass();
                        String message = "Persisting non-fatal event for session ".concat(sessionId);
                        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                            Log.v("FirebaseCrashlytics", message, null);
                        }
                        // The event is persisted with type "error", an empty map and the session
                        // id; without an open session only a warning is logged.
                        persister.persist(th, thread, "error", metadata, false);
                        return;
                    }
                    Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null);
                }
                return;
            }
            case 12: {
                PriorityThreadConfig config = (PriorityThreadConfig) this.obj;
                Runnable task = (Runnable) this.arg;
                int priority = config.priority;
                // Priority and StrictMode policy are set on the thread that runs this task and
                // stay on it after task.run returns; a null policy leaves the current policy in
                // place.
                android.os.Process.setThreadPriority(priority);
                StrictMode.ThreadPolicy threadPolicy = config.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                task.run();
                return;
            }
            case 13: {
                InvocationTimeTrackerChecker tracker = (InvocationTimeTrackerChecker) this.arg;
                CompletableResult result = (CallbackResult) tracker.result;
                Callable c = (Callable) this.obj;
                try {
                    // Any Exception from call is stored as the result's exception; Errors are not
                    // caught and escape run.
                    result.set(c.call());
                } catch (Exception e2) {
                    result.setException(e2);
                }
                return;
            }
            case 14:
                Fa.p((LevelPlayAdError) this.obj, (Fa) this.arg);
                return;
            case 15:
                Fa.n((Fa) this.obj, (LevelPlayBannerAdViewListener) this.arg);
                return;
            case 16:
                ((IntentHandler) this.obj).handleIntent((Intent) this.arg);
                return;
            case 17: {
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.obj;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.arg;
                try {
                    // Cases 17 and 18 complete the task source with the computed value, or with
                    // the Exception thrown while computing it.
                    taskCompletionSource.setResult(firebaseMessaging.a());
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                }
                return;
            }
            case 18: {
                ResultComputer computer = (ResultComputer) this.obj;
                TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) this.arg;
                try {
                    taskCompletionSource2.setResult(computer.compute());
                } catch (Exception e2) {
                    taskCompletionSource2.setException(e2);
                }
                return;
            }
            case 19: {
                Map map = (Map) this.obj;
                D5 d5 = (D5) this.arg;
                InlineStoreActivity.b(map, d5);
                return;
            }
            case 20:
                IronSourceThreadManager.b((Runnable) this.obj, (CountDownLatch) this.arg);
                return;
            case 21: {
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.obj;
                JobParameters jobParameters = (JobParameters) this.arg;
                // false tells the job scheduler that the job is finished and should not be
                // rescheduled.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            }
            case 22:
                L0.a((L0) this.obj, (PluginErrorDetails) this.arg);
                return;
            case 23:
                LevelPlayNativeAd.e((LevelPlayNativeAd) this.arg, (IronSourceError) this.obj);
                return;
            case 24:
                Nd.h((Nd) this.arg, (IronSourceError) this.obj);
                return;
            case 25:
                Pb.a((Pb) this.obj, (V) this.arg);
                return;
            case 26:
                Pd.b((Pd) this.obj, (O9) this.arg);
                return;
            case 27:
                Pd.c((Pd) this.arg, (IronSourceError) this.obj);
                return;
            case 28:
                Qf.g((Qf) this.obj, (String) this.arg);
                return;
            default:
                Rd.c((Rd) this.arg, (IronSourceError) this.obj);
                return;
        }
    }
}
