package unnamed;

import android.content.Context;
import android.util.Log;

import com.talvofen.magicrampage.MagicRampageActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AgeSignals {

    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static final CountDownLatch readyLatch = new CountDownLatch(1);

    public static volatile boolean personalizedAdsOff = false;
    public static volatile boolean childUnder13 = false;

    // Queries the age signals service synchronously and records whether the user is a minor.
    public static void checkAgeSignals(final MagicRampageActivity activity) throws InterruptedException, ExecutionException, TimeoutException {
        String tag = "MRAgeSignals";
        Context ctx = activity.getApplicationContext();
        AgeSignalsManager manager = new AgeSignalsManager(ctx);
        RequirementRequest map = new RequirementRequest();
        AgeSignalsService executor = manager.service;
        Task preferenceManager;
        Task checkAgeSignalsTask;
        Integer cal;
        if (executor != null) {
            if (!manager.supportsVersion(85410000)) {
                checkAgeSignalsTask = AgeSignalsManager.failedTask(-6);
            } else {
                TaskCompletionSource source = new TaskCompletionSource();
                ServiceCall internalListener = new ServiceCall(manager, source, source, map, 2);
                ServiceCall resultListener = new ServiceCall(executor, source, source, internalListener, 3);
                executor.getHandler().post(resultListener);
                checkAgeSignalsTask = source.getTask();
            }
        } else {
            checkAgeSignalsTask = AgeSignalsManager.failedTask(-2);
        }
        RequirementResult bf = (RequirementResult) Tasks.await(checkAgeSignalsTask, 15000L, TimeUnit.MILLISECONDS);
        Set subManager = null;
        if (bf != null) {
            subManager = bf.requirements;
        }
        if (subManager != null && subManager.contains(Integer.valueOf(1))) {
            StatusRequest statusRequest = new StatusRequest(activity);
            AgeSignalsService gstream = manager.service;
            if (gstream != null) {
                if (!manager.supportsVersion(85222500)) {
                    preferenceManager = AgeSignalsManager.failedTask(-6);
                } else {
                    TaskCompletionSource source1 = new TaskCompletionSource();
                    ServiceCall cooldown1 = new ServiceCall(manager, source1, source1, statusRequest, 1);
                    ServiceCall cooldown2 = new ServiceCall(gstream, source1, source1, cooldown1, 3);
                    gstream.getHandler().post(cooldown2);
                    preferenceManager = source1.getTask();
                }
            } else {
                preferenceManager = AgeSignalsManager.failedTask(-2);
            }
            StatusResult muff = (StatusResult) Tasks.await(preferenceManager, 60000L, TimeUnit.MILLISECONDS);
            Integer sub = null;
            if (muff != null) {
                sub = muff.status;
            }
            Integer bytes = sub;
            if (bytes != null && bytes == 1) {
                AgeRangeRequest inBufferedStream = new AgeRangeRequest();
                executor = manager.service;
                Task task;
                if (executor != null) {
                    if (!manager.supportsVersion(85222500)) {
                        task = AgeSignalsManager.failedTask(-6);
                    } else {
                        TaskCompletionSource source4 = new TaskCompletionSource();
                        ServiceCall cooldown4 = new ServiceCall(manager, source4, source4, inBufferedStream, 0);
                        ServiceCall cooldown5 = new ServiceCall(executor, source4, source4, cooldown4, 3);
                        executor.getHandler().post(cooldown5);
                        task = source4.getTask();
                    }
                } else {
                    task = AgeSignalsManager.failedTask(-2);
                }
                AgeRangeResult om = (AgeRangeResult) Tasks.await(task, 15000L, TimeUnit.MILLISECONDS);
                if (om != null) {
                    cal = om.ageLower;
                } else {
                    cal = null;
                }
                childUnder13 = cal != null && cal.intValue() < 13;
                personalizedAdsOff = cal != null && cal.intValue() < 18;
                logAgeSignal("mandatory, status " + bytes);
                Log.i(tag, "Personalized ads " + (personalizedAdsOff ? "off" : "unchanged"));
            } else {
                logAgeSignal("mandatory, status " + bytes);
            }
        } else {
            logAgeSignal("not_mandatory");
        }
    }

    public static void logAgeSignal(String data) {
        Log.i("MRAgeSignals", "Age signals: " + data);
        try {
            FirebaseCrashlytics.getInstance().log("Age signals: " + data);
            FirebaseCrashlytics.getInstance().setCustomKey("age_signals", data);
        } catch (Exception ignored) {
            // Crashlytics logging is best-effort; failures are ignored
        }
    }
}
