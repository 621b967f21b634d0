/*
 * Serves as many unrelated callbacks and validators, with kind choosing the behavior inside each
 * method that switches on it. Depending on the interface it is called through, it validates parsed
 * values, logs task and parsing failures, or reports whether a crash report was enqueued. It can
 * also encode a report to bytes or read transport contexts from a database. Methods that do not
 * switch on kind behave the same for every instance. The static helpers build a message by string
 * concatenation and always throw.
 */
package unnamed;

import android.adservices.measurement.MeasurementManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.talvofen.magicrampage.MagicRampagePlayGameActivity;
import com.caverock.androidsvg.SVGParseException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.DependencyException;
import com.yandex.div.internal.Assert;
import com.yandex.div.internal.Log;
import com.yandex.div.internal.parser.JsonParsers;
import com.yandex.div.internal.parser.JsonTopologicalSorting;
import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div.json.ParsingErrorLogger;

import io.appmetrica.analytics.impl.G0;
import io.appmetrica.analytics.impl.Td;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class ResultHandler implements ListValidator, ValueValidator, OnFailureListener, androidx.activity.result.ActivityResultCallback, ApplyFunction, ProviderHandler, ParsingErrorLogger, MappingFunction, Continuation, io.appmetrica.analytics.impl.ce {
    /**
     * Selects the branch in isValid, onFailure, logError and apply; each switch names one case and
     * sends every other value to its default.
     */
    public final int kind;

    public ResultHandler(int kind) {
        super();
        this.kind = kind;
    }

    public ResultHandler(EventPersister persister) {
        super();
        // Kind 26 matches none of the named cases, so every switching method takes its default
        // branch for this instance.
        this.kind = 26;
    }

    @Override
    public boolean isValid(Object param) {
        switch (kind) {
            case 1:
                return JsonTopologicalSorting.a((String) param);
            default:
                // The default accepts zero and positive longs, so 0 and 5 pass and -1 fails; a
                // non-Long parameter throws ClassCastException.
                return ((Long) param).longValue() >= 0;
        }
    }

    @Override
    public boolean isValid(List list) {
        // Same check for every kind.
        return JsonParsers.c(list);
    }

    @Override
    public void handle(ValueProvider provider) {}

    @Override
    public void onFailure(Exception param) {
        switch (kind) {
            case 4:
                // Both branches log through the activity's static helpers and differ only in the
                // message prefix.
                MagicRampagePlayGameActivity.logInfo("signIn() failure: ".concat(MagicRampagePlayGameActivity.describeException(param)));
                break;
            default:
                MagicRampagePlayGameActivity.logInfo("isAuthenticated() failure: ".concat(MagicRampagePlayGameActivity.describeException(param)));
                break;
        }
    }

    @Override
    public Object then(Task task) {
        // The boolean is boxed as the task's result and is false only when enqueueing failed.
        boolean reported = true;
        boolean successful = task.isSuccessful();
        if (!successful) {
            android.util.Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
            reported = false;
        } else {
            // getResult is read only after isSuccessful returned true; the result carries the
            // report id and the file that was sent.
            ReportSendResult leResult = (ReportSendResult) task.getResult();
            CrashLogger logger = CrashLogger.DEFAULT;
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + leResult.reportId);
            File file = leResult.file;
            // Failing to delete the file only logs a warning; the result stays true because the
            // report was already enqueued.
            boolean deleted = file.delete();
            if (deleted) {
                logger.debug("Deleted report file: " + file.getPath());
            } else {
                logger.warn(null, "Crashlytics could not delete report file: " + file.getPath());
            }
        }
        return reported;
    }

    @Override
    public io.appmetrica.analytics.impl.kl a(G0 target) {
        return Td.b(target);
    }

    /**
     * These static accessors let callers reach the platform MeasurementManager type through this
     * class.
     */
    public static MeasurementManager castToMeasurementManager(Object param) {
        return (MeasurementManager) param;
    }

    public static Class measurementManagerClass() {
        return MeasurementManager.class;
    }

    @Override
    public void logError(Exception param) {
        switch (kind) {
            case 14:
                // Kind 14 logs only when logging is enabled. Every other kind hands the exception
                // to Assert.fail when assertions are enabled and ignores it when they are
                // disabled.
                boolean enabled = Log.isEnabled();
                if (enabled) {
                    Log.e("ParsingErrorLogger", "An error occurred during parsing process", param);
                }
                break;
            default:
                boolean enabled2 = Assert.isEnabled();
                if (enabled2) {
                    Assert.fail(param.getMessage(), param);
                }
                break;
        }
    }

    @Override
    public void logTemplateError(Exception param1, String param2) {
        // Template errors go through the same kind-based logging as plain errors.
        logError(param1);
    }

    @Override
    public void onActivityResult(Object activityResult) {
        // Only casts the result; an object of another type throws ClassCastException.
        ActivityResultData result = (ActivityResultData) activityResult;
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    /**
     * For spanCount 3 and arraySize 2 the message ends with "Expected:3, array size:2".
     */
    public static void throwSpanCountError(int spanCount, int arraySize) {
        String errorMessage = "Provided int[]'s size must be more than or equal to span count. Expected:" + spanCount + ", array size:" + arraySize;
        throw new IllegalArgumentException(errorMessage);
    }

    public static void throwIllegalStateWithInt(int position, String message) {
        // The caller's text comes first, so throwIllegalStateWithInt(7, "bad position ") reports
        // "bad position 7".
        throw new IllegalStateException(message + position);
    }

    public static void throwIllegalStateWithCause(Object originalValue, Object replacementValue, Object indexString, Throwable cause) {
        String errorMessage = originalValue + "" + replacementValue + indexString;
        throw new IllegalStateException(errorMessage, cause);
    }

    public static void throwIllegalStateWithObject(Object key, String keyString) {
        throw new IllegalStateException(keyString + key);
    }

    public static void throwIllegalStateWithTwoObjects(Object key, String keyString, Object value) {
        throw new IllegalStateException(keyString + key + value);
    }

    public static void throwSvgParseError(String message) throws SVGParseException {
        throw new SVGParseException(message);
    }

    public static void throwIllegalStateWithFour(String message, Object originalValue, Object lastId, Object replacementIdIfFound, Object clearParents) {
        throw new IllegalStateException(message + originalValue + lastId + replacementIdIfFound + clearParents);
    }

    public static void throwRuntimeWithCause(String message, Object id, Throwable cause) {
        throw new RuntimeException(message + id, cause);
    }

    public static void throwRuntimeWithMessage(String errorMessage, Throwable cause) {
        throw new RuntimeException(errorMessage, cause);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalStateMessage(Object message, String messageString) {
        throw new IllegalStateException(messageString + message);
    }

    public static void throwDependencyError(Object errorMessage, String errorMessageString, Object exceptionString) {
        throw new DependencyException(errorMessageString + errorMessage + exceptionString);
    }

    public static void throwNoSuchElementWithMessage(String message) {
        throw new NoSuchElementException(message);
    }


    @Override
    public Object apply(Object param) {
        switch (kind) {
            case 9:
                // Kind 9 encodes the report into an in-memory stream and returns the stream's
                // bytes.
                EncodableReport report = (EncodableReport) param;
                report.getClass();
                ReportEncoder schema = ReportEncoders.ENCODER;
                schema.getClass();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    schema.encode(report, stream);
                } catch (IOException e) {
                }
                return stream.toByteArray();
            default:
                SQLiteDatabase database = (SQLiteDatabase) param;
                // DISTINCT with the join keeps one row per transport context that has at least one
                // event, however many events it has.
                Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    Cursor cursorCopy = cursor;
                    ArrayList transportContext = new ArrayList();
                    while (true) {
                        boolean moveToNext = cursorCopy.moveToNext();
                        if (!moveToNext) {
                            break;
                        } else {
                            ProviderHub providerHub = TransportContexts.builder();
                            // Columns are read by position, matching the SELECT order: 1 is
                            // backend_name, 2 is priority and 3 is extras.
                            String backendName = cursorCopy.getString(1);
                            providerHub.setBackendName(backendName);
                            int priorityValue = cursorCopy.getInt(2);
                            providerHub.priority = PriorityMapping.fromValue(priorityValue);
                            String encodedExtras = cursorCopy.getString(3);
                            // Extras are stored Base64-encoded. A NULL column stays null, and
                            // malformed text makes Base64.decode throw IllegalArgumentException.
                            byte[] extras = encodedExtras == null ? null : Base64.decode(encodedExtras, Base64.DEFAULT);
                            providerHub.payload = extras;
                            transportContext.add(providerHub.build());
                        }
                    }
                    return transportContext;
                } finally {
                    // Closing in finally releases the cursor even when decoding or building a
                    // context throws.
                    cursor.close();
                }
        }
    }
}
