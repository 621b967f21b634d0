package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.talvofen.magicrampage.MagicRampageActivity;
import com.talvofen.magicrampage.MagicRampageTVActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServerStandIn;

/**
 * Starts the program under Robolectric, its host here, on the engine stand-in: the game's server
 * stand-in comes up on loopback and the API setting points at it, then the launcher (or, with
 * -Dstart.activity=tv, the TV entry) is created, started and resumed, and frames are pumped while
 * the engine stand-in hands out the lines of the command script (-Dgs2d.script=FILE) and prints
 * what reaches it. Not part of the test run: the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        int port = GameServerStandIn.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE)
                .edit().putString("magicrampage_api_url", "http://127.0.0.1:" + port + "/api/").commit();
        Class<? extends Activity> entry = "tv".equals(System.getProperty("start.activity"))
                ? MagicRampageTVActivity.class : MagicRampageActivity.class;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(entry).setup();
        int frames = Integer.parseInt(System.getProperty("start.frames", "300"));
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(2);
        }
        controller.pause().stop().destroy();
        GameServerStandIn.stop();
    }
}
