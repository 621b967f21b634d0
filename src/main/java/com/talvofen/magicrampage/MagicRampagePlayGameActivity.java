package com.talvofen.magicrampage;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.KeyEventListener;

import unnamed.ActivitySetup;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.MultiLogger;
import unnamed.OpenSettingsListener;
import unnamed.PlayServicesSync;
import unnamed.PurchaseManager;
import unnamed.ResultContract;
import unnamed.ResultHandler;
import unnamed.ResultLauncher;
import unnamed.ServiceRegistry;
import unnamed.SignInAttempt;
import unnamed.SilentSignInClient;
import unnamed.StatusCodeNames;

/**
 * Main activity. It writes feature flags, starts a silent sign-in and collects diagnostics on
 * create, and registers the command listeners on every start.
 */
public class MagicRampagePlayGameActivity extends MagicRampageBaseActivity implements HttpRequester.SyncAdapter
{
    public static boolean signedIn;

    public GameCommandHandler gameCommandHandler;

    public PurchaseManager vendingHelper;

    public FriendSearchCommandListener signInHelper;

    public RequestReceiver requestReceiver;
    public ResultLauncher activityResultLauncher;

    /**
     * Set in the constructor, so key event exceptions are logged from before any lifecycle
     * callback.
     */
    public MagicRampagePlayGameActivity() {
        KeyEventListener.setExceptionLogger(new MultiLogger(2));
    }

    /**
     * Any exception that is not an ApiException goes through String.valueOf, so null gives "null".
     * For an ApiException the text includes the status code, its name and the message.
     */
    public static String describeException(Exception e) {
        if (!(e instanceof ApiException)) {
            return String.valueOf(e);
        }
        ApiException apiException = (ApiException) e;
        return "ApiException statusCode=" + apiException.getStatusCode()
            +" (" + StatusCodeNames.getName(apiException.getStatusCode()) + ") message=" + apiException.getMessage();
    }


    /**
     * Resets login data to logged-out values: an empty name and network id, and "0" counters.
     * playerInternalId reuses the empty network id.
     */
    public static void onAccountChanged(final MagicRampagePlayGameActivity activity) {
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.loggedIn", "false");

        final String displayName = "";
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.playerName", displayName);

        logInfo("Player display name: " + displayName);

        final String networkId = "";
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.networkId", networkId);

        final String defaultRank = Integer.toString(0);
        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.player.rank", defaultRank);

        final String defaultPendingChallenges = Integer.toString(0);
        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.pendingChallenges", defaultPendingChallenges);

        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.newFriends", "0");
        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.newChallengeResults", "0");

        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.playerInternalId", networkId);

        final String purchasesListOrderIdAndSkuPrefId = "purchases-purchasesListOrderIdAndSku-v2";
        final String playerPurchasesListOrderIdSkuId = "com.obrerex.magicrampage.purchasesListOrderIdSku";
        SharedPreferences sp = activity.getSharedPreferences("MagicRampageCloudPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(purchasesListOrderIdAndSkuPrefId, "");
        editor.apply();
        // apply() updates the in-memory preferences at once, so this read already returns the ""
        // written above.
        SharedPreferences sp2 = activity.getSharedPreferences("MagicRampageCloudPrefs", MODE_PRIVATE);
        String orderIdAndSkuHopeFullyEmpty = sp2.getString(purchasesListOrderIdAndSkuPrefId, "");
        GS2DJNI.setSecuredSharedData_safe(playerPurchasesListOrderIdSkuId, orderIdAndSkuHopeFullyEmpty);

        Log.i("MR-orderId", orderIdAndSkuHopeFullyEmpty);

        logInfo("onAccountChanged");
    }

    /**
     * Writes to logcat and to the Crashlytics breadcrumb log.
     */
    public static void logInfo(final String message) {
        Log.i("PGSInfo", message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * The signed-in player's network id from shared data, "" when none is stored.
     */
    public static String getNetworkId() {
        return GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.networkId", "");
    }

    /**
     * Unset name or id values show up as empty lines, because "" is passed as the fallback.
     */
    @Override
    public final String getLogExceptionExtraData() {
        return "\nPlayer display name: " + GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.playerName", "") +
                "\nPlayer network id: " + GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.networkId", "") +
                "\n" +
                super.getLogExceptionExtraData();
    }

    /**
     * Both limits are fixed at 9999999 and isLimited is always false.
     */
    public long getFirstLimit() {
        return 9999999L;
    }

    public long getSecondLimit() {
        return 9999999L;
    }

    public boolean isLimited() {
        return false;
    }

    /**
     * These flags are written before super.onCreate, so they are already set when the base
     * activity's setup runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        FirebaseCrashlytics.getInstance().log("Creating activity...");

        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.competitiveModeEnabled", "true");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.challengeFriendEnabled", "true");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.shouldHighlightMoreGoldButton", "true");

        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.login.blockLoggingOut", "true");

        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.shouldHighlightAdPath", "true");

        GS2DJNI.setSecuredSharedData_safe("com.magicrampage.socialPlatformName", "googleplaygame");

        super.onCreate(savedInstanceState);

        ActivitySetup.apply(this);

        // create the request receiver and use the stored API url, if any
        RequestReceiver receiver = new RequestReceiver();
        receiver.activity = this;
        String defaultApiUrl = MagicRampageBaseActivity.API_BASE_URL;
        // The stored URL, or the current default, replaces API_BASE_URL, and that same value goes
        // into secured data.
        GS2DJNI.setSecuredSharedData_safe("com.magicrampage.baseApiUrl",
                MagicRampageBaseActivity.API_BASE_URL = getSharedPreferences("MRRequestReceiverPrefs", MODE_PRIVATE)
                        .getString("magicrampage_api_url", defaultApiUrl));
        requestReceiver = receiver;

        // Collect Play services versions, install source and signing certificate in the background
        final Context appCtx = getApplicationContext();
        // Package-manager queries and certificate hashing run on their own thread, off the UI
        // thread.
        new Thread(() -> SignInDiagnostics.collectDiagnostics(appCtx),
                "SignInDeviceFacts").start();

        logInfo("silentSignIn");
        SilentSignInClient signInClient = ((SilentSignInClient) ServiceRegistry.getInstance().signInClient);
        // The completion listener gets this activity. A failure also reaches ResultHandler(6).
        Task task = SilentSignInClient.signIn(
                signInClient.client, signInClient.sourceHolder.get());
        task
            .addOnCompleteListener(new SignInResultListener(this, null))
            .addOnFailureListener(new ResultHandler(6));

        // If construction throws, vendingHelper stays null and onStart skips registering it.
        try {
            vendingHelper = new PurchaseManager(this);
        }
        catch (Exception e) {
            vendingHelper = null;

            String logMsg = "Magic rampage vending failed: " + e.getMessage() + " / " + e;

            FirebaseCrashlytics.getInstance().log(logMsg);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        FirebaseCrashlytics.getInstance().log("Activity created.");

        // AndroidX requires result launchers to be registered before the activity is started, so
        // this stays in onCreate.
        activityResultLauncher = registerForActivityResult(new ResultContract(2), new ResultHandler(5));
    }

    @Override
    public final void onDestroy() {
        FirebaseCrashlytics.getInstance().log("Destroying activity");
        super.onDestroy();
    }

    @Override
    public void onPause() {

        FirebaseCrashlytics.getInstance().log("Pausing activity");

        // flag a sign-in check that is still pending as paused (the picker covered the activity)
        SignInAttempt signInCheck = SignInDiagnostics.signInCheck;
        // Only a check that has not completed is marked as paused.
        if (signInCheck != null && !signInCheck.finished) {
            signInCheck.pickerShown = true;
        }

        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // only the storage permission result is handled here
        if (grantResults.length >= 1 && requestCode == GameCommandHandler.PERMISSION_REQUEST_STORAGE_CODE) {
            boolean granted = false;

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // user accepted
                granted = true;
                // A grant clears the never-ask flag, so a later denial is judged afresh.
                setupExternalStorageDirectories();

                SharedPreferences sp = getSharedPreferences("MagicRampageCloudPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("flagExternalStorageNeverAskAgain", false);
                editor.apply();
            }
            else {
                granted = false;
            }

            if (!granted) {
                boolean doNotAskAgain;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // never taken: the two permission names differ
                    doNotAskAgain = true;
                }
                else {
                    // After a denial, a false rationale result is taken to mean the user chose not
                    // to be asked again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                        doNotAskAgain = !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                        try {
                            // on API 31 ask the package manager through reflection
                            Method shouldShowRequestPermissionRationaleMethod = PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class);
                            doNotAskAgain = !(boolean) shouldShowRequestPermissionRationaleMethod.invoke(getApplication().getPackageManager(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                            // fall back to the activity's check
                            doNotAskAgain = !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        doNotAskAgain = !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                // The same listener handles the positive button, cancel and dismiss, so every way
                // out of the dialog reaches it.
                if (doNotAskAgain) {
                    SharedPreferences sp = getSharedPreferences("MagicRampageCloudPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("flagExternalStorageNeverAskAgain", true);
                    editor.apply();

                    // explain the denial and offer to open the settings
                    String deniedMessage =
                            getString(R.string.write_storage_message) + "\n\n" +
                            getString(R.string.open_settings_message);
                    String settingsString = getString(R.string.go_to_settings);
                    OpenSettingsListener positiveButtonActionAndCancelAction = new OpenSettingsListener(this);

                    DialogBuilder builder = new DialogBuilder(this, R.style.MRDialogTheme);
                    DialogParams params = (DialogParams) builder.params;
                    params.message = deniedMessage;
                    params.positiveButtonText = settingsString;
                    params.positiveButtonListener = positiveButtonActionAndCancelAction;
                    params.cancelListener = positiveButtonActionAndCancelAction;
                    params.dismissListener = positiveButtonActionAndCancelAction;
                    builder.create().show();

                } else {
                    // Only a toast is shown here, since the permission can still be requested
                    // again.
                    Toast.makeText(this, R.string.write_storage_message, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Always called, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onRestart() {
        FirebaseCrashlytics.getInstance().log("Restarting activity");
        super.onRestart();
    }

    @Override
    public void onResume() {
        FirebaseCrashlytics.getInstance().log("Resuming activity");
        super.onResume();
    }

    @Override
    public void onStart() {
        FirebaseCrashlytics.getInstance().log("Starting activity...");

        super.onStart();

        // The handler and helper are created once and reused across restarts. They are passed to
        // insertCommandListener on every start.
        if (gameCommandHandler == null) {
            gameCommandHandler = new GameCommandHandler(this);
        }
        insertCommandListener(gameCommandHandler);

        if (signInHelper == null) {
            FriendSearchCommandListener helper = new FriendSearchCommandListener();
            helper.activity = this;
            signInHelper = helper;
        }
        insertCommandListener(signInHelper);

        if (vendingHelper != null) {
            insertCommandListener(vendingHelper);
        }

        // The purchase list is pushed into secured data on each start, as "" when nothing is
        // stored.
        final String sharedPreferenceKey = "purchases-purchasesListOrderIdAndSku-v2";
        final SharedPreferences prefs = getSharedPreferences("MagicRampageCloudPrefs", MODE_PRIVATE);
        final String orderIdAndSku = prefs.getString(sharedPreferenceKey, "");
        final String playerPurchasesListOrderIdSkuId = "com.obrerex.magicrampage.purchasesListOrderIdSku";
        GS2DJNI.setSecuredSharedData_safe(playerPurchasesListOrderIdSkuId, orderIdAndSku);
        Log.i("MR-orderId", orderIdAndSku);

        if (requestReceiver != null) {
            insertCommandListener(requestReceiver);
        }

        FirebaseCrashlytics.getInstance().log("Activity started");
    }

    @Override
    public final void onStop() {
        FirebaseCrashlytics.getInstance().log("Stopping activity");
        super.onStop();
    }

    /**
     * When no activity handles the intent the error is logged and recorded, not rethrown.
     */
    public final void openPlayGamesIntent(final Intent intent) {
        try {
            activityResultLauncher.launch(intent, null);
        } catch (ActivityNotFoundException e) {
            // no app on the device handles this intent
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("No activity can open the Play Games intent: " + intent);
            crashlytics.recordException(e);
        }
    }

    @Override
    public final void runSyncAdapter() {
        try {
            PlayServicesSync.run(this);
        }
        catch (GooglePlayServicesRepairableException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        catch (GooglePlayServicesNotAvailableException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
