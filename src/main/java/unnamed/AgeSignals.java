/*
 * Checks, on the calling thread, whether age signals apply to the user and stores the outcome in
 * two static flags that other threads read. checkAgeSignals chains up to three service requests:
 * requirement, then status, then age range. Each request is built the same way: a ServiceCall
 * wrapped in a second ServiceCall is posted to the service's handler, and the caller blocks on the
 * resulting task with a timeout. A later step runs only if the earlier result allows it. Each
 * branch ends by logging its outcome through logAgeSignal to logcat and Crashlytics.
 */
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

    /**
     * Volatile so that values written by checkAgeSignals are seen by other threads without
     * locking; both stay false unless an age range result is obtained.
     */
    public static volatile boolean personalizedAdsOff = false;
    public static volatile boolean childUnder13 = false;

    // Queries the age signals service synchronously and records whether the user is a minor.
    public static void checkAgeSignals(final MagicRampageActivity activity) throws InterruptedException, ExecutionException, TimeoutException {
        String tag = "MRAgeSignals";
        Context ctx = activity.getApplicationContext();
        AgeSignalsManager manager = new AgeSignalsManager(ctx);
        RequirementRequest requirementRequest = new RequirementRequest();
        AgeSignalsService service = manager.service;
        Task statusTask;
        Task requirementTask;
        Integer ageLower;
        // With no service bound, the request is replaced by a task already failed with code -2. If
        // the service is too old for this call, code -6 is used instead.
        if (service != null) {
            if (!manager.supportsVersion(85410000)) {
                requirementTask = AgeSignalsManager.failedTask(-6);
            } else {
                TaskCompletionSource requirementSource = new TaskCompletionSource();
                // The inner call carries the request and operation code 2, and the outer call with
                // code 3 wraps it for posting to the service's handler. Both share
                // requirementSource, whose task is awaited below.
                ServiceCall requirementCall = new ServiceCall(manager, requirementSource, requirementSource, requirementRequest, 2);
                ServiceCall postedRequirementCall = new ServiceCall(service, requirementSource, requirementSource, requirementCall, 3);
                service.getHandler().post(postedRequirementCall);
                requirementTask = requirementSource.getTask();
            }
        } else {
            requirementTask = AgeSignalsManager.failedTask(-2);
        }
        // Tasks.await blocks for up to 15 s. A failed task, including the -2 and -6 cases,
        // surfaces as ExecutionException, and a slow one as TimeoutException; both are thrown to
        // the caller.
        RequirementResult requirementResult = (RequirementResult) Tasks.await(requirementTask, 15000L, TimeUnit.MILLISECONDS);
        Set requirements = null;
        if (requirementResult != null) {
            requirements = requirementResult.requirements;
        }
        // The user status is fetched only when the required set contains 1; a null result or set
        // ends here as not_mandatory.
        if (requirements != null && requirements.contains(Integer.valueOf(1))) {
            StatusRequest statusRequest = new StatusRequest(activity);
            AgeSignalsService statusService = manager.service;
            if (statusService != null) {
                if (!manager.supportsVersion(85222500)) {
                    statusTask = AgeSignalsManager.failedTask(-6);
                } else {
                    TaskCompletionSource statusSource = new TaskCompletionSource();
                    ServiceCall statusCall = new ServiceCall(manager, statusSource, statusSource, statusRequest, 1);
                    ServiceCall postedStatusCall = new ServiceCall(statusService, statusSource, statusSource, statusCall, 3);
                    statusService.getHandler().post(postedStatusCall);
                    statusTask = statusSource.getTask();
                }
            } else {
                statusTask = AgeSignalsManager.failedTask(-2);
            }
            // The status request gets a longer wait, 60 s, than the other two.
            StatusResult statusResult = (StatusResult) Tasks.await(statusTask, 60000L, TimeUnit.MILLISECONDS);
            Integer userStatus = null;
            if (statusResult != null) {
                userStatus = statusResult.status;
            }
            // Only status 1 goes on to the age range query; any other or null status is just
            // logged.
            if (userStatus != null && userStatus == 1) {
                AgeRangeRequest ageRangeRequest = new AgeRangeRequest();
                service = manager.service;
                Task ageRangeTask;
                if (service != null) {
                    if (!manager.supportsVersion(85222500)) {
                        ageRangeTask = AgeSignalsManager.failedTask(-6);
                    } else {
                        TaskCompletionSource ageRangeSource = new TaskCompletionSource();
                        ServiceCall ageRangeCall = new ServiceCall(manager, ageRangeSource, ageRangeSource, ageRangeRequest, 0);
                        ServiceCall postedAgeRangeCall = new ServiceCall(service, ageRangeSource, ageRangeSource, ageRangeCall, 3);
                        service.getHandler().post(postedAgeRangeCall);
                        ageRangeTask = ageRangeSource.getTask();
                    }
                } else {
                    ageRangeTask = AgeSignalsManager.failedTask(-2);
                }
                AgeRangeResult ageRangeResult = (AgeRangeResult) Tasks.await(ageRangeTask, 15000L, TimeUnit.MILLISECONDS);
                if (ageRangeResult != null) {
                    ageLower = ageRangeResult.ageLower;
                } else {
                    ageLower = null;
                }
                // For ageLower 15, childUnder13 becomes false and personalizedAdsOff true; for 10
                // both are true; with no result both are false.
                childUnder13 = ageLower != null && ageLower.intValue() < 13;
                personalizedAdsOff = ageLower != null && ageLower.intValue() < 18;
                logAgeSignal("mandatory, status " + userStatus);
                Log.i(tag, "Personalized ads " + (personalizedAdsOff ? "off" : "unchanged"));
            } else {
                logAgeSignal("mandatory, status " + userStatus);
            }
        } else {
            logAgeSignal("not_mandatory");
        }
    }

    /**
     * Writes the message to logcat under MRAgeSignals, then to the Crashlytics log and the
     * age_signals custom key, so the latest outcome is attached to crash reports.
     */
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
