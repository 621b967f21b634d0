/*
 * Robolectric tests of the engine's server commands getDataFromUrl, postDataToUrl, clearStaleData,
 * toggleBaseApiUrl and findFriend, run against the local game server, which answers each request
 * with a JSON echo of its method, path, query and form. A command reads parameters from the key
 * named prefix plus Params and writes the body under the prefix, with the outcome under Status and
 * ErrorResult. setUp blanks all such keys and saves the API base URL; tearDown restores it and
 * restarts the server if a test stopped it. Volley answers land on the main looper, so tests poll
 * with await.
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

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    /**
     * Prefixes used by the tests; setUp blanks each with all four suffixes so no leftover status
     * satisfies an await early.
     */
    private static final String[] PREFIXES = {"news", "buy", "shop", "broken", "gone", "query"};
    private static final String FRIEND = "com.obrerex.magicrampage.findFriend";

    private File engineLog;
    private String apiUrl;
    private String savedBaseUrl;
    /**
     * Set by stopServer so tearDown knows to restart the server.
     */
    private boolean serverStopped;

    @Before
    public void setUp() throws Exception {
        engineLog = newEngineLog();
        System.clearProperty("gs2d.script");
        FirebaseCrashlytics.getInstance().reset();
        // Saved because toggleBaseApiUrl changes this static, which would otherwise carry into
        // later tests.
        savedBaseUrl = MagicRampageBaseActivity.API_BASE_URL;
        apiUrl = apiServer();
        for (String prefix : PREFIXES) {
            for (String suffix : new String[] {"", "Status", "Params", "ErrorResult"}) {
                engineWrites(prefix + suffix, "");
            }
        }
        engineWrites(FRIEND + "Result", "");
        engineWrites(FRIEND + "ResultStatus", "");
    }

    @After
    public void tearDown() throws Exception {
        MagicRampageBaseActivity.API_BASE_URL = savedBaseUrl;
        if (serverStopped) {
            // The port comes from the URL apiServer returned, so later tests reach the same
            // address.
            GameServerStandIn.start(URI.create(apiUrl).getPort());
        }
        System.clearProperty("gs2d.script");
    }

    private MagicRampageActivity start(String... commands) throws Exception {
        script(commands);
        MagicRampageActivity activity = Robolectric.buildActivity(MagicRampageActivity.class).setup().get();
        // One frame per scripted command, plus one more.
        frames(commands.length + 1);
        return activity;
    }

    /** Lets Volley's answers reach the main looper until key reads expected (at most 5 s). */
    private static String await(String key, String expected) throws InterruptedException {
        // 250 rounds of 20 ms, about 5 s; on timeout the current value is returned so assertEquals
        // shows it.
        for (int i = 0; i < 250 && !shared(key).equals(expected); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shared(key);
    }

    private static JSONObject echo(String key) throws Exception {
        return new JSONObject(shared(key));
    }

    private void stopServer() {
        serverStopped = true;
        GameServerStandIn.stop();
    }

    @Test
    public void getAndPostWriteBodyStatusAndErrorUnderThePrefix() throws Exception {
        // The number 3 is sent and comes back as the string "3" in the form.
        engineWrites("newsParams", "{\"page\":\"2\"}");
        engineWrites("buyParams", "{\"sku\":\"chest_aa\",\"count\":3}");
        // The GET puts its params in the query; %NO_URL% posts to the bare /api/ path with params
        // in the form.
        start("getDataFromUrl news news/", "postDataToUrl buy %NO_URL%");

        assertEquals("success", await("newsStatus", "success"));
        assertEquals("{\"method\":\"GET\",\"path\":\"/api/news/\",\"query\":{\"page\":\"2\"},\"form\":{}}", shared("news"));
        assertEquals("", shared("newsErrorResult"));
        assertEquals("success", await("buyStatus", "success"));
        JSONObject buy = echo("buy");
        assertEquals("POST", buy.getString("method"));
        assertEquals("/api/", buy.getString("path"));
        assertEquals("chest_aa", buy.getJSONObject("form").getString("sku"));
        assertEquals("3", buy.getJSONObject("form").getString("count"));
        assertEquals(0, buy.getJSONObject("query").length());
    }

    @Test
    public void staleDataStandsInForAFailedRequestUntilCleared() throws Exception {
        // The first good body is kept as stale data.
        start("getDataFromUrl shop shop/ useStaleData");
        assertEquals("success", await("shopStatus", "success"));
        String good = shared("shop");

        // A 503 with useStaleData keeps the earlier body and success status; only ErrorResult
        // reads "stale".
        script("getDataFromUrl shop status/503/ useStaleData");
        frames(2);
        assertEquals("stale", await("shopErrorResult", "stale"));
        assertEquals(good, shared("shop"));
        assertEquals("success", shared("shopStatus"));

        // After clearStaleData there is nothing to fall back on, so the same 503 ends in error.
        script("clearStaleData shop", "getDataFromUrl shop status/503/ useStaleData");
        frames(3);
        assertEquals("error", await("shopStatus", "error"));
        assertTrue(shared("shopErrorResult"), shared("shopErrorResult").endsWith("com.android.volley.ServerError"));
    }

    @Test
    public void toggleBaseApiUrlSwitchesSavesAndPublishes() throws Exception {
        // From the loopback URL the first toggle lands on production; the second goes to homolog,
        // saved in MRRequestReceiverPrefs as well.
        MagicRampageActivity activity = start("toggleBaseApiUrl x");
        assertEquals(MagicRampageBaseActivity.API_PRODUCTION_URL, shared("com.magicrampage.baseApiUrl"));
        script("toggleBaseApiUrl x");
        frames(2);
        assertEquals(MagicRampageBaseActivity.API_HOMOLOG_URL, shared("com.magicrampage.baseApiUrl"));
        assertEquals(MagicRampageBaseActivity.API_HOMOLOG_URL, MagicRampageBaseActivity.API_BASE_URL);
        assertEquals(MagicRampageBaseActivity.API_HOMOLOG_URL, activity.getSharedPreferences("MRRequestReceiverPrefs",
                Context.MODE_PRIVATE).getString("magicrampage_api_url", ""));
    }

    @Test
    public void findFriendSearchesOnOkAndLeavesAnEmptySuccessOnCancelAndAnErrorOnFailure() throws Exception {
        // The search URL is fixed once per JVM, when the class is first used: a test class that made
        // the activity without apiServer() left it off loopback, and nothing may be sent there.
        Field searchUrl = FriendSearchCommandListener.class.getDeclaredField("searchUrl");
        // A private static field, read by reflection to confirm it points at the local server.
        searchUrl.setAccessible(true);
        start("findFriend");
        assertEquals(apiUrl + "player/friends/search/", searchUrl.get(null));
        // Written after the dialog opened yet found in the query, so they are read when OK is
        // pressed.
        engineWrites("com.obrerex.magicrampage.login.networkId", "N-7");
        engineWrites("com.obrerex.magicrampage.login.sessionTicket", "T-9");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ana Maria");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("success", await(FRIEND + "ResultStatus", "success"));
        JSONObject search = echo(FRIEND + "Result");
        assertEquals("/api/player/friends/search/", search.getString("path"));
        JSONObject query = search.getJSONObject("query");
        // Exactly three query parameters: network id, session ticket and the typed text.
        assertEquals(3, query.length());
        assertEquals("N-7", query.getString("network_id"));
        assertEquals("T-9", query.getString("session_ticket"));
        assertEquals("Ana Maria", query.getString("text"));
        assertEquals("Ana Maria", shared("com.obrerex.magicrampage.friendSearchString"));

        script("findFriend");
        frames(2);
        // The negative button leaves an empty result with status success.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("", await(FRIEND + "Result", ""));
        assertEquals("success", shared(FRIEND + "ResultStatus"));

        // With the server down the search ends in error and an empty result.
        stopServer();
        script("findFriend");
        frames(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("error", await(FRIEND + "ResultStatus", "error"));
        assertEquals("", shared(FRIEND + "Result"));
        // The search cleared the earlier success before its own answer came.
        List<String> lines = engineLines(engineLog, null);
        // The last blank status write must fall between the last success and the error.
        int cleared = lines.lastIndexOf("setSecuredSharedData " + FRIEND + "ResultStatus=");
        assertTrue(lines.lastIndexOf("setSecuredSharedData " + FRIEND + "ResultStatus=success") < cleared);
        assertTrue(cleared < lines.lastIndexOf("setSecuredSharedData " + FRIEND + "ResultStatus=error"));

        // Dismissed by Back after a failure: the error is not left behind.
        script("findFriend");
        frames(2);
        // cancel() acts like Back; the status returns to success.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("success", await(FRIEND + "ResultStatus", "success"));
    }

    @Test
    public void getParamsAreUrlEncodedIntoTheQuery() throws Exception {
        // Values and a key holding &, =, /, +, ?, a space and a literal %20 come back unchanged,
        // so each is encoded exactly once.
        engineWrites("queryParams", "{\"text\":\"Ana & Bo=1/\u00e9+?\",\"a b\":\"%20\"}");
        start("getDataFromUrl query player/search/");
        assertEquals("success", await("queryStatus", "success"));
        JSONObject query = echo("query").getJSONObject("query");
        assertEquals(2, query.length());
        assertEquals("Ana & Bo=1/\u00e9+?", query.getString("text"));
        assertEquals("%20", query.getString("a b"));
        assertEquals("/api/player/search/", echo("query").getString("path"));
    }

    @Test
    public void serverErrorsAndAnUnreachableServerEndInStatusError() throws Exception {
        // With useStaleData but nothing kept yet there is nothing to fall back on.
        start("getDataFromUrl broken status/500/ useStaleData");
        assertEquals("error", await("brokenStatus", "error"));
        assertEquals("", shared("broken"));
        assertTrue(shared("brokenErrorResult"), shared("brokenErrorResult").endsWith("com.android.volley.ServerError"));

        // With the server down Volley reports NoConnectionError wrapping ConnectException.
        stopServer();
        script("postDataToUrl gone player/suspect/");
        frames(2);
        assertEquals("error", await("goneStatus", "error"));
        assertTrue(shared("goneErrorResult"), shared("goneErrorResult").contains("NoConnectionError: java.net.ConnectException"));
    }

    @Test
    public void malformedParamsAreLoggedAndTheRequestGoesWithoutThem() throws Exception {
        // Truncated JSON: the request still goes with an empty query, and a JSONException is
        // logged to Crashlytics.
        engineWrites("newsParams", "{\"page\":\"2\",");
        start("getDataFromUrl news news/");
        assertEquals("success", await("newsStatus", "success"));
        assertEquals(0, echo("news").getJSONObject("query").length());
        assertTrue(FirebaseCrashlytics.getInstance().getLogs().stream().anyMatch(log -> log.contains("JSONException")));
    }

    @Test
    public void commandsWithTooFewArgumentsDoNothing() throws Exception {
        // Each command is one argument short: no status is written, the base URL stays on
        // loopback, and no exception is recorded.
        start("getDataFromUrl news", "postDataToUrl", "toggleBaseApiUrl", "clearStaleData", "getDataFromUrl");
        // Extra frames and an idle looper give any late request time to land.
        frames(10);
        ShadowLooper.idleMainLooper();
        assertEquals("", shared("newsStatus"));
        assertEquals(apiUrl, MagicRampageBaseActivity.API_BASE_URL);
        assertEquals(apiUrl, shared("com.magicrampage.baseApiUrl"));
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().toString(),
                FirebaseCrashlytics.getInstance().getRecordedExceptions().isEmpty());
    }
}
