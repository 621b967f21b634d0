/*
 * Bundles many unrelated callback implementations into one class, where the mode given at
 * construction selects the behaviour of stack-trace trimming, profile-installer logging and HTTP
 * result handling. Billing responses and generic log or exception calls go to Firebase Crashlytics
 * whatever the mode. Menu and scroll callbacks do nothing, and the corruption handler rethrows.
 * The companion holds stateless helpers: a file lock with exponential backoff, length-prefixed
 * protocol encoding, a binary search over a newline-separated byte list, and a VM-name check. The
 * only state touched is mode and the static PurchaseManager.billingCountryCode, which the
 * billing-config callback writes.
 */
package unnamed

import android.util.Log
import android.view.MenuItem
import androidx.datastore.core.CorruptionException
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.EOFException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileLock
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.delay
import net.ixsabex.gs2d.ExceptionLogger
import net.ixsabex.gs2d.GS2DJNI
import net.ixsabex.gs2d.HttpPostResultListener
import org.json.JSONObject

/**
 * mode is read by compressStackTrace, logDiagnostic, onInstallResult, onResult and onError; the
 * other overrides ignore it.
 */
class MultiLogger(@JvmField val mode: Int) : ExceptionLogger, HttpPostResultListener, StackTraceTrimmer, CorruptionHandler, MenuCallback, DiagnosticsCallback, BillingConfigResponseListener, AcknowledgePurchaseResponseListener, ScrollCallback, SettingsJsonParser {

    /**
     * The argument is ignored and mode becomes 10, which falls into the else branch of every mode
     * switch below.
     */
    constructor(source: ProfileInstallSource) : this(10)

    private fun onEvent(code: Int, data: Any?) {
    }

    /**
     * Nothing is recovered here: the caller receives the original CorruptionException, and no
     * value is ever returned.
     */
    override fun handleCorruption(exception: CorruptionException): Any? {
        throw exception
    }

    private fun doNothing() {
    }

    @Suppress("UNCHECKED_CAST")
    override fun compressStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Mode 4 caps the trace length; every other mode collapses repeated runs of frames
        // instead.
        when (mode) {
            4 -> {
                // Traces of 1024 frames or fewer come back unchanged. For 2000 frames, indices
                // 0–511 and 1488–1999 are kept.
                if (elements.size > 1024) {
                    // Keep the first and the last 512 frames.
                    val trimmed = arrayOfNulls<StackTraceElement>(1024)
                    System.arraycopy(elements, 0, trimmed, 0, 512)
                    System.arraycopy(elements, elements.size - 512, trimmed, 512, 512)
                    // All 1024 slots were filled by the two copies, so the unchecked cast yields
                    // no null entries.
                    return trimmed as Array<StackTraceElement>
                }
                return elements
            }
            else -> {
                // Collapses repeated frame sequences (recursion), keeping at most 10 repetitions.
                val collectedStackTraceElements: HashMap<StackTraceElement, Int> = hashMapOf()
                // Collapsing can only shrink the trace, so an array the size of the input is
                // enough.
                val output = arrayOfNulls<StackTraceElement>(elements.size)
                var outputIndex: Int = 0
                // Counts consecutive copies of the current run, starting with the first
                // occurrence.
                var currentStreak: Int = 1
                var i: Int = 0
                while (i < elements.size) {
                    val el: StackTraceElement = elements[i]
                    val previousIndex: Int? = collectedStackTraceElements.get(el)
                    var isLoop: Boolean = false
                    var streak: Int = 0
                    if (previousIndex != null) {
                        // streak is the distance back to the earlier occurrence. The run is
                        // compared only if a whole second copy fits before the array ends.
                        streak = i - previousIndex
                        if (i + streak <= elements.size) {
                            isLoop = true
                            var j: Int = 0
                            while (j < streak) {
                                // A single differing frame means this is not a repeat, and the
                                // frame is handled as an ordinary one.
                                if (elements[previousIndex + j] != elements[i + j]) {
                                    isLoop = false
                                    break
                                }
                                ++j
                            }
                        }
                    }

                    val lastIndex: Int
                    if (isLoop) {
                        // For example, A,B recursing 15 times (30 frames) writes the first A,B
                        // normally and then 9 repeats, giving 20 frames; the last 5 copies are
                        // skipped.
                        if (currentStreak < 10) {
                            System.arraycopy(elements, i, output, outputIndex, streak)
                            outputIndex += streak
                            currentStreak++
                        }
                        // Skipped or copied, the whole run is stepped over, so its frames are
                        // never examined one by one.
                        lastIndex = (streak - 1) + i
                    } else {
                        output[outputIndex] = elements[i]
                        outputIndex++
                        currentStreak = 1
                        lastIndex = i
                    }

                    // Records only the run's first frame at its new index, so the next copy is
                    // found at the same distance.
                    collectedStackTraceElements.put(el, i)
                    i = lastIndex + 1
                }

                val compressed = arrayOfNulls<StackTraceElement>(outputIndex)
                System.arraycopy(output, 0, compressed, 0, outputIndex)
                // The input array itself is returned when nothing collapsed.
                return if (outputIndex < elements.size) compressed as Array<StackTraceElement> else elements
            }
        }
    }

    override fun logDiagnostic() {
        // Mode 11 suppresses this debug line.
        when (mode) {
            11 -> {
            }
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    override fun onInstallResult(code: Int, data: Any?) {
        when (mode) {
            11 -> {
            }
            else -> {
                // Unlisted codes, such as 9, log an empty message.
                val message: String = when (code) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // For codes 6, 7 and 8, data is cast to Throwable for the error log, so it must
                // then be a Throwable or null.
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message)
                } else {
                    Log.e("ProfileInstaller", message, data as Throwable?)
                }
            }
        }
    }

    override fun onResult(result: String) {
        // Mode 1 logs to logcat, mode 9 adds a Crashlytics breadcrumb. Other modes also store the
        // result through GS2DJNI under a result key and a status key set to "success".
        when (mode) {
            1 -> Log.i("mr_update_user_token", result)
            9 -> FirebaseCrashlytics.getInstance().log("mr_suspect $result")
            else -> {
                FirebaseCrashlytics.getInstance().log("mr_friend_search $result")
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResult", result)
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "success")
            }
        }
    }

    override fun onBillingConfigResponse(result: BillingResult, billingConfig: BillingConfig?) {
        // The country code is written only when the call succeeded and a config came back;
        // otherwise the earlier static value remains.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
            PurchaseManager.billingCountryCode = billingConfig.countryCode
            FirebaseCrashlytics.getInstance().log("Billing country code: ${PurchaseManager.billingCountryCode}")
        } else {
            FirebaseCrashlytics.getInstance().log("Billing getBillingConfigParams failed: ${result.responseCode}")
        }
    }

    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        // Only failures are reported: to logcat and as a recorded exception carrying the code and
        // debug message.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            val message = result.debugMessage
            Log.d("BillingError", "Response Code: ${result.responseCode} Message: $message")
            FirebaseCrashlytics.getInstance().recordException(BillingException("Response code: ${result.responseCode} ($message)"))
        }
    }

    override fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun onError(error: Throwable) {
        // Mirrors onResult. Other modes store an empty result with status "error", so a reader of
        // the status key can tell failure from success.
        when (mode) {
            1 -> Log.i("mr_update_user_token", "${error.message} / $error")
            9 -> FirebaseCrashlytics.getInstance().log("mr_suspect ${error.message} / $error")
            else -> {
                FirebaseCrashlytics.getInstance().log("mr_friend_search ${error.message} / $error")
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResult", "")
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.findFriendResultStatus", "error")
            }
        }
    }

    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        // Returning false reports the item as not handled.
        return false
    }

    override fun onPanelClosed(menu: MenuModel) {
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        public suspend fun lockChannelWithRetry(stream: FileOutputStream): FileLock {
            // Waits double from 10 ms while at most 60,000 ms: 10, 20, …, 40,960. That makes 13
            // retries, about 82 seconds of waiting in total, before the final attempt.
            var retryIntervalMs: Long = 10L
            val maxRetryDelayMs: Long = 60_000L // 60 seconds as max delay
            while (retryIntervalMs <= maxRetryDelayMs) {
                try {
                    // Requests an exclusive lock over the whole file; the call blocks the thread
                    // until the lock is granted or throws.
                    return stream.channel.lock(0L, Long.MAX_VALUE, false)
                } catch (exception: IOException) {
                    val message: String = exception.message.orEmpty()
                    // Any other IOException propagates at once; only the deadlock message is
                    // retried.
                    if (!message.contains("Resource deadlock would occur")) throw exception
                    delay(retryIntervalMs)
                    retryIntervalMs *= 2
                }
            }
            // Final fallback: try once more
            return stream.channel.lock(0L, Long.MAX_VALUE, false)
        }

        /**
         * Drops HTTP_1_0 and keeps the remaining protocolName values in input order.
         */
        @JvmStatic
        public fun filterProtocolNames(protocols: List<HttpProtocol>): ArrayList<String> { return protocols.filter { it != HttpProtocol.HTTP_1_0 }.mapTo(ArrayList<String>()) { it.protocolName } }

        @JvmStatic
        @Throws(EOFException::class)
        public fun encodeProtocols(protocols: List<HttpProtocol>): ByteArray {
            val result = WriteBuffer()
            val protocolNames: List<String> = filterProtocolNames(protocols)
            for (protocolName: String in protocolNames) {
                // Each name becomes one length byte followed by its bytes, e.g. "http/1.1" becomes
                // 8 then its 8 characters.
                result.writeByte(protocolName.length)
                result.writeUtf8(protocolName)
            }

            return result.readByteArray(result.size)
        }

        // Binary search over newline-separated entries, comparing them with the labels joined by dots.
        @JvmStatic
        public fun binarySearchDomain(publicSuffixListBytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // low and high are byte offsets into the list, not entry numbers.
            var low: Int = 0
            var high: Int = publicSuffixListBytes.size
            while (low < high) {
                var mid: Int = (low + high) / 2
                // Backs up to the preceding newline (byte 10), or to -1 at the start of the data,
                // so mid points at an entry start after the increment.
                while (mid > -1 && publicSuffixListBytes[mid] != 10.toByte()) {
                    mid--
                }

                val previousNewline: Int = mid
                mid++
                var end: Int = 1
                // Scans to the entry's closing newline, leaving end as the entry's length in
                // bytes.
                while (publicSuffixListBytes[mid + end] != 10.toByte()) {
                    end++
                }

                val publicSuffixLength: Int = (mid + end) - mid
                var i: Int = labelIndex
                var j: Int = 0
                var localI: Int = 0
                var offset: Int = 0
                var compareResult: Int
                // Compares label bytes from labelIndex on, inserting '.' (46) between labels.
                // Stops at the first difference, at the entry's end, or at the end of the last
                // label.
                while (true) {
                    val expectedByte: Int
                    if (offset != 0) {
                        expectedByte = 46
                        offset = 0
                    } else {
                        // Masking with 0xff compares bytes as unsigned values, matching how the
                        // list is ordered.
                        expectedByte = labels[i][j].toInt() and 0xff
                    }

                    val b: Int = publicSuffixListBytes[mid + localI].toInt() and 0xff
                    compareResult = expectedByte - b
                    if (compareResult != 0) break
                    localI++
                    j++
                    if (localI == publicSuffixLength) break
                    if (labels[i].size != j) continue
                    if (i == labels.size - 1) break
                    i++
                    j = -1
                    offset = 1
                }

                // A positive difference means the labels sort after this entry, so the search
                // resumes past its newline; a negative one continues before it.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = mid + end + 1
                        continue
                    } else {
                        // On a full prefix match, the remaining byte counts decide. For labels co,
                        // uk and the entry "co.uk", both counts are 0, so "co.uk" is returned.
                        val publicSuffixBytesLeft: Int = publicSuffixLength - localI
                        var labelBytesLeft: Int = labels[i].size - j
                        for (nextLabel: Int in i + 1 until labels.size) {
                            labelBytesLeft += labels[nextLabel].size
                        }

                        if (labelBytesLeft < publicSuffixBytesLeft) {
                            high = previousNewline
                        } else if (labelBytesLeft > publicSuffixBytesLeft) {
                            low = mid + end + 1
                        } else {
                            val charset = StandardCharsets.UTF_8
                            return String(publicSuffixListBytes, mid, publicSuffixLength, charset)
                        }
                    }
                } else {
                    high = previousNewline
                }
            }

            // Reached when the range empties without an exact match.
            return null
        }

        @JvmStatic
        public fun isDalvik(): Boolean {
            // A missing property yields false.
            val vmName: String? = System.getProperty("java.vm.name")
            return "Dalvik" == vmName
        }
    }

    public override fun onScrollLimit(position: Int, limit: Int, delta: Int, reachedEnd: Boolean) {
    }

    public override fun onScrollProgress(position: Int, total: Int, delta: Int, extra: Int) {
    }

    public override fun parseSettings(timeProvider: TimeProvider, json: JSONObject): Settings {
        json.optInt("settings_version", 0)
        // Absent keys fall back to the defaults given in each opt call.
        val cacheDuration: Int = json.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute: Double = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase: Double = json.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDurationSeconds: Int = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        val rateLimitSettings: SessionData
        // Without a session object the same default of 8 applies, so both branches build
        // SessionData(value, 2).
        if (json.has("session")) {
            val sessionJson: JSONObject = json.getJSONObject("session")
            val maxCustomExceptionEvents: Int = sessionJson.optInt("max_custom_exception_events", 8)
            rateLimitSettings = SessionData(maxCustomExceptionEvents, 2)
        } else {
            val emptyJson: JSONObject = JSONObject()
            val maxCustomExceptionEvents: Int = emptyJson.optInt("max_custom_exception_events", 8)
            rateLimitSettings = SessionData(maxCustomExceptionEvents, 2)
        }

        // Unlike the opt reads, features is required: getJSONObject throws JSONException when it
        // is missing.
        val features: JSONObject = json.getJSONObject("features")
        val collectReports: Boolean = features.optBoolean("collect_reports", true)
        val collectAnrs: Boolean = features.optBoolean("collect_anrs", false)
        val collectBuildIds: Boolean = features.optBoolean("collect_build_ids", false)
        val featureFlags: FeatureFlags = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        // "expires_at" is used as given; otherwise the time provider's now plus cache_duration seconds. For example,
        // the default 3600 gives now + 3,600,000 ms.
        val expiresAtMillis: Long = if (json.has("expires_at")) json.optLong("expires_at") else (cacheDuration * 1000L) + timeProvider.getCurrentTimeMillis()
        return Settings(expiresAtMillis, rateLimitSettings, featureFlags, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds)
    }
}
