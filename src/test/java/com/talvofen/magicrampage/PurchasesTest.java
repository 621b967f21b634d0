/*
 * Robolectric tests that start MagicRampageActivity with scripted engine commands and check how
 * purchases reach the engine's shared data. Each test first seeds shared keys and system
 * properties. It then starts the activity and runs frames until the expected keys appear, and
 * asserts on prices, statuses, messages, the stored order list and the posts the local server
 * received. setUp puts the static fields of PurchaseManager, the activity and the billing and Play
 * Games hooks back to fixed values, because statics outlive a single test. A few tests call
 * PurchaseManager's static helpers or a ConsumeCallback directly instead of going through a
 * purchase flow.
 */
package com.talvofen.magicrampage;

import static net.ixsabex.gs2d.EngineTestSupport.apiServer;
import static net.ixsabex.gs2d.EngineTestSupport.engineLines;
import static net.ixsabex.gs2d.EngineTestSupport.engineWrites;
import static net.ixsabex.gs2d.EngineTestSupport.frames;
import static net.ixsabex.gs2d.EngineTestSupport.newEngineLog;
import static net.ixsabex.gs2d.EngineTestSupport.script;
import static net.ixsabex.gs2d.EngineTestSupport.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingTestHook;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServerStandIn;
import unnamed.ConsumeCallback;
import unnamed.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Key prefixes: the product id is appended, so STATUS + "chest_bb" is the status key of that
     * product.
     */
    private static final String STATUS = "com.obrerex.transactionstatus.";
    private static final String MESSAGE = "com.obrerex.transactionmessage.";

    /**
     * A new log for each test; engineLines reads it back so a test can check the order of
     * setSecuredSharedData writes.
     */
    private File engineLog;

    @Before
    public void setUp() throws Exception {
        engineLog = newEngineLog();
        // Cleared so that no script set by an earlier test runs in the new activity.
        System.clearProperty("gs2d.script");
        BillingTestHook.reset();
        PlayGamesStandIn.reset();
        FirebaseCrashlytics.getInstance().reset();
        // These statics survive between tests in the same JVM, so each is reset before the
        // activity is built.
        MagicRampagePlayGameActivity.signedIn = false;
        PurchaseManager.purchasesEnabled = false;
        PurchaseManager.connectedTasks = null;
        PurchaseManager.subscriptionSupport = -1;
        PurchaseManager.billingCountryCode = "";
        MagicRampageActivity.webshopUrl = "";
        // The field is private, so reflection clears it; otherwise a webshop URL taken up by an
        // earlier test could still count as updated.
        Field webshopUrlUpdated = MagicRampageActivity.class.getDeclaredField("webshopUrlUpdated");
        webshopUrlUpdated.setAccessible(true);
        webshopUrlUpdated.setBoolean(null, false);
        // Blank values mean the later checks that these keys read "true" can only pass through
        // this test's own run.
        engineWrites("com.magicrampage.playPassEnabled", "");
        engineWrites("com.obrerex.magicrampage.forcePremium", "");
        // Puts the API base URL on the local server whose received requests posts() scans.
        apiServer();
    }

    @After
    public void tearDown() {
        BillingTestHook.reset();
        // These are the properties the tests set; clearing them keeps the next test from seeing
        // this test's products, country or player.
        for (String property : new String[] {"gs2d.script", "billing.products", "billing.country", "billing.setup.response",
                PlayGamesStandIn.PROPERTY_PLAYER_ID, PlayGamesStandIn.PROPERTY_PLAYER_NAME}) {
            System.clearProperty(property);
        }
    }

    private static MagicRampageActivity start() {
        // setup() drives the activity through create, start and resume before it is returned, so
        // its startup work has begun.
        return Robolectric.buildActivity(MagicRampageActivity.class).setup().get();
    }

    /** Frames until done holds (billing answers on the main looper, its work on own threads). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of one frame plus a 5 ms sleep; on timeout it returns quietly and the
        // assertions that follow report what is missing.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(5);
        }
    }

    /**
     * served is the request count taken before the test acted, so only later requests are scanned,
     * and of those only ones with the purchase API path are kept.
     */
    private static List<String> posts(int served) {
        List<String> all = GameServerStandIn.received();
        List<String> found = new ArrayList<>();
        for (String request : all.subList(served, all.size())) {
            if (request.contains("\"path\":\"/api/player/purchase/\"")) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void atCreatePricesReachTheEngineAZeroPriceSwitchesPlayPassAndOwnedPurchasesAreConsumed() throws Exception {
        // Two products, chest_aa at zero priceMicros and chest_bb at 990000, given through the
        // billing.products property.
        File products = File.createTempFile("products", ".json");
        Files.write(products.toPath(), ("[{\"productId\":\"chest_aa\",\"type\":\"inapp\",\"priceMicros\":0,\"currency\":\"RUB\",\"formattedPrice\":\"0 RUB\"},"
                + "{\"productId\":\"chest_bb\",\"type\":\"inapp\",\"priceMicros\":990000,\"currency\":\"EUR\",\"formattedPrice\":\"0,99 EUR\"}]")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("billing.products", products.getAbsolutePath());
        // Both statuses are blanked first so the until condition cannot be met by values left over
        // from another test.
        engineWrites(STATUS + "chest_bb", "");
        engineWrites(STATUS + "chest_aa", "");
        script("", "", "", "requestConsumablePurchase chest_aa");
        // chest_bb is already owned when the activity starts; it must end consumed (the owned list
        // empties) and recorded with its order id and a success status.
        BillingTestHook.own(new Purchase("{\"orderId\":\"GPA.1234-5678\",\"productId\":\"chest_bb\",\"purchaseToken\":\"t-1\",\"purchaseState\":0}", ""));
        start();
        // Waits for all three outcomes together, not one after another.
        until(() -> "success".equals(shared(STATUS + "chest_bb")) && "true".equals(shared("com.magicrampage.playPassEnabled"))
                && "failed".equals(shared(STATUS + "chest_aa")));

        assertEquals("0 RUB", shared("com.magicrampage.formattedPrice.chest_aa"));
        // The zero price turns the special-font flag on; 990000 micros leaves it "false".
        assertEquals("true", shared("com.magicrampage.formattedPriceShouldUseSpecialFont.chest_aa"));
        assertEquals("0,99 EUR", shared("com.magicrampage.formattedPrice.chest_bb"));
        assertEquals("false", shared("com.magicrampage.formattedPriceShouldUseSpecialFont.chest_bb"));
        assertEquals("true", shared("com.magicrampage.playPassEnabled"));
        // The zero price also sets force-premium along with Play Pass.
        assertEquals("true", shared("com.obrerex.magicrampage.forcePremium"));
        assertEquals("success", shared(STATUS + "chest_bb"));
        assertEquals("GPA.1234-5678", shared("com.obrerex.orderId.chest_bb"));
        assertTrue(BillingTestHook.owned().isEmpty());
        // No purchase at a zero price (Play Pass mode).
        assertEquals("billBillingUnavailable", shared(MESSAGE + "chest_aa"));
    }

    @Test
    public void anUnpaidPurchaseWaitsThenFailsWithTheResponseCodesName() throws Exception {
        engineWrites(STATUS + "chest_aa", "");
        // No BillingTestHook.pay call here, so the flow ends without a purchase.
        script("", "", "requestConsumablePurchase chest_aa");
        start();
        until(() -> "failed".equals(shared(STATUS + "chest_aa")));
        List<String> lines = engineLines(engineLog, null);
        // indexOf gives -1 when a line is absent, so the check requires "waiting" to be written
        // and to come before "failed".
        int waiting = lines.indexOf("setSecuredSharedData " + STATUS + "chest_aa=waiting");
        assertTrue(waiting >= 0 && waiting < lines.indexOf("setSecuredSharedData " + STATUS + "chest_aa=failed"));
        assertEquals("billUserCanceled", shared(MESSAGE + "chest_aa"));
    }

    @Test
    public void aPaidPurchaseIsConsumedRecordedAndPostedAndPremiumIsAcknowledged() throws Exception {
        // pay(PURCHASED) makes the next purchase flow complete as paid.
        BillingTestHook.pay(Purchase.PurchaseState.PURCHASED);
        System.setProperty(PlayGamesStandIn.PROPERTY_PLAYER_ID, "p-7");
        System.setProperty(PlayGamesStandIn.PROPERTY_PLAYER_NAME, "Bob");
        engineWrites(STATUS + "chest_cc", "");
        // Slot 3 shows up as the third field of the stored order line.
        engineWrites("com.obrerex.transactionSlot.chest_cc", "3");
        engineWrites("com.obrerex.magicrampage.login.magicId", "MAGIC-9");
        int served = GameServerStandIn.received().size();
        // A stored list with one older entry; the new purchase is appended after a newline, giving
        // fields order id, product, slot, magic id.
        RuntimeEnvironment.getApplication().getSharedPreferences("MagicRampageCloudPrefs", 0).edit()
                .putString("purchases-purchasesListOrderIdAndSku-v2", "\nGPA.old,chest_aa,1,MAGIC-9").commit();
        // chest_cc is consumed, while premium_activation stays owned and acknowledged, so exactly
        // one owned purchase remains.
        script("", "", "requestConsumablePurchase chest_cc", "requestConsumablePurchase premium_activation");
        MagicRampageActivity activity = start();
        // Polls until the premium purchase is acknowledged and exactly one purchase post has
        // reached the server.
        until(() -> BillingTestHook.owned().size() == 1 && BillingTestHook.owned().get(0).isAcknowledged() && posts(served).size() == 1);

        String orderId = shared("com.obrerex.orderId.chest_cc");
        assertEquals("success", shared(STATUS + "chest_cc"));
        String list = "\nGPA.old,chest_aa,1,MAGIC-9\n" + orderId + ",chest_cc,3,MAGIC-9";
        assertEquals(list, activity.getSharedPreferences("MagicRampageCloudPrefs", 0).getString("purchases-purchasesListOrderIdAndSku-v2", ""));
        // The same list is mirrored into engine shared data.
        assertEquals(list, shared("com.obrerex.magicrampage.purchasesListOrderIdSku"));
        String post = posts(served).get(0);
        // network_id comes from the Play Games player id set above.
        assertTrue(post, post.contains("\"path\":\"/api/player/purchase/\"") && post.contains("\"order_id\":\"" + orderId + "\"")
                && post.contains("\"product_id\":\"chest_cc\"") && post.contains("\"network_id\":\"p-7\""));
        assertEquals("premium_activation", BillingTestHook.owned().get(0).getProducts().get(0));
        assertEquals("true", shared("com.magicrampage.playPassEnabled"));
    }

    @Test
    public void aPendingPurchaseWaitsForASlowCreditCard() throws Exception {
        // PENDING: the status ends "failed", but the message tells the engine to wait for the
        // card.
        BillingTestHook.pay(Purchase.PurchaseState.PENDING);
        engineWrites(MESSAGE + "chest_dd", "");
        script("", "", "requestConsumablePurchase chest_dd");
        start();
        until(() -> "waitingSlowCreditCard".equals(shared(MESSAGE + "chest_dd")));
        assertEquals("waitingSlowCreditCard", shared(MESSAGE + "chest_dd"));
        assertEquals("failed", shared(STATUS + "chest_dd"));
    }

    @Test
    public void aBlockedBillingCountryWithAWebshopOffersTheWebshop() throws Exception {
        // Country read as blocked with a webshop URL present, so the request is canceled and the
        // webshop dialog is shown.
        System.setProperty("billing.country", "RU");
        engineWrites(MagicRampageActivity.SD_WEBSHOP_URL, "https://shop.example/?id=MAGIC_ID");
        engineWrites("com.obrerex.magicrampage.login.magicId", "MAGIC-5");
        engineWrites(STATUS + "chest_ee", "");
        script("", "", "", "requestConsumablePurchase chest_ee");
        MagicRampageActivity activity = start();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("canceled", shared(STATUS + "chest_ee"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The magic id is on the clipboard before any dialog button is pressed.
        assertEquals("MAGIC-5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
        // The MAGIC_ID token in the stored URL is replaced by the player's magic id before the
        // view intent starts.
        assertEquals("https://shop.example/?id=MAGIC-5", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(activity.getString(R.string.dialog_webshop_magic_id_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void responseCodeAndPurchaseStateNames() {
        // Indexed by code + 2: -2 maps to names[0] and 9 to names[11]; code 1 gives names[3],
        // billUserCanceled.
        String[] names = {"billFeatureNotSupported", "billServiceDisconnected", "billOk", "billUserCanceled", "billServiceUnavailable",
                "billBillingUnavailable", "billItemUnavailable", "developerError", "transactionCancelled", "billItemAlreadyOwned",
                "billItemNotOwned", "billUnknownPurchaseResponse"};
        for (int code = -2; code <= 9; code++) {
            assertEquals(names[code + 2], PurchaseManager.getBillingResponseName(code));
        }
        // A code below the table falls back to the unknown-response name.
        assertEquals("billUnknownPurchaseResponse", PurchaseManager.getBillingResponseName(-3));
        assertEquals("UNSPECIFIED_STATE", PurchaseManager.getPurchaseStateName(0));
        assertEquals("PURCHASED", PurchaseManager.getPurchaseStateName(1));
        assertEquals("PENDING", PurchaseManager.getPurchaseStateName(2));
        // An unknown purchase state comes back as its number in text.
        assertEquals("4", PurchaseManager.getPurchaseStateName(4));
    }

    @Test
    public void priceMicrosOfOneTimeAndSubscriptionOffers() {
        // One-time (inapp) and subscription (subs) offers both give back the micros they were
        // built with.
        assertEquals(990000L, PurchaseManager.getPriceMicros(BillingTestHook.product("chest_aa", "inapp", 990000L)));
        assertEquals(2990000L, PurchaseManager.getPriceMicros(BillingTestHook.product("monthly_pass", "subs", 2990000L)));
        assertEquals(0L, PurchaseManager.getPriceMicros(BillingTestHook.product("chest_00", "inapp", 0L)));
    }

    @Test
    public void anEmptyOrTooShortOrderIdFailsTheConsumedPurchase() throws Exception {
        // vendingHelper is the activity's PurchaseManager; the callbacks below are built by hand,
        // so no billing flow runs.
        PurchaseManager manager = start().vendingHelper;
        // Pairs of order id and expected message, null meaning success: lengths 0 and 2 fail,
        // length 3 passes.
        String[][] cases = {{"", "billBillingUnavailable"}, {"AB", "billBillingUnavailable"}, {"ABC", null}};
        for (String[] c : cases) {
            engineWrites(STATUS + "chest_ff", "");
            Purchase purchase = new Purchase("{\"orderId\":\"" + c[0] + "\",\"productId\":\"chest_ff\",\"purchaseToken\":\"t\"}", "");
            // result(0) is the OK response, so the order id alone decides the outcome.
            new ConsumeCallback(manager, purchase, 22, false).onConsumeResponse(BillingTestHook.result(0), "t");
            // The order id is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] == null ? "success" : "failed", shared(STATUS + "chest_ff"));
            if (c[1] != null) {
                assertEquals(c[1], shared(MESSAGE + "chest_ff"));
            }
        }
        // Only the accepted id is stored.
        assertEquals("ABC", shared("com.obrerex.orderId.chest_ff"));
        // Response code 8 maps to names[10], billItemNotOwned, in the table above.
        new ConsumeCallback(manager, new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"chest_ff\"}", ""), 22, false)
                .onConsumeResponse(BillingTestHook.result(8), "t");
        assertEquals("billItemNotOwned", shared(MESSAGE + "chest_ff"));
    }
}
