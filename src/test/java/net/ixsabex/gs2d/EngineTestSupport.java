package net.ixsabex.gs2d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;

import org.robolectric.RuntimeEnvironment;

import server.GameServerStandIn;

/**
 * Test helpers: what the engine stand-in was told (its log file), command scripts for it, frames,
 * and an exception logger that keeps what it gets.
 */
public final class EngineTestSupport {

	private EngineTestSupport() {
	}

	/** Points the engine stand-in's log at a new file; call before the activity is created. */
	public static File newEngineLog() throws IOException {
		File log = File.createTempFile("engine", ".log");
		System.setProperty("gs2d.log", log.getAbsolutePath());
		return log;
	}

	/** Lines the engine stand-in wrote, waiting up to five seconds for one containing expected. */
	public static List<String> engineLines(File log, String expected) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 500; i++) {
			lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
			if (expected == null || lines.contains(expected)) {
				break;
			}
			Thread.sleep(10);
		}
		return lines;
	}

	/** Makes the engine hand out these commands, one a frame. */
	public static void script(String... commands) throws IOException {
		File file = File.createTempFile("commands", ".txt");
		Files.write(file.toPath(), String.join("\n", commands).concat("\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("gs2d.script", file.getAbsolutePath());
	}

	/** Lets the main looper run the given number of 16 ms frames. */
	public static void frames(int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17L * count));
	}

	/** Writes shared data the way the engine would, visible at once. */
	public static void engineWrites(String key, String value) {
		GS2DJNI.setSharedData_safe(key, value);
		GS2DJNI.resolveSharedDataSetRequests();
	}

	public static String shared(String key) {
		GS2DJNI.resolveSharedDataSetRequests();
		return GS2DJNI.getSharedData_safe(key, "");
	}

	private static int apiPort;

	static {
		// Several classes build their API URLs once, when they load, from API_BASE_URL: point it at
		// the server stand-in before any activity of any test class runs.
		try {
			MagicRampageBaseActivity.API_BASE_URL = apiUrl();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String apiUrl() throws IOException {
		if (apiPort == 0) {
			apiPort = GameServerStandIn.start(0);
		}
		return "http://127.0.0.1:" + apiPort + "/api/";
	}

	/**
	 * The game's server stand-in, started once for the whole run (the URLs built from the API
	 * setting are kept in static fields): points the API setting at it; call before the activity is
	 * created. Returns the API base URL.
	 */
	public static String apiServer() throws IOException {
		String url = apiUrl();
		RuntimeEnvironment.getApplication().getSharedPreferences("MRRequestReceiverPrefs", Context.MODE_PRIVATE)
				.edit().putString("magicrampage_api_url", url).commit();
		return url;
	}

	public static final class RecordingLogger implements ExceptionLogger {
		public final List<Throwable> exceptions = new ArrayList<Throwable>();
		public final List<String> messages = new ArrayList<String>();

		@Override
		public synchronized void logException(Throwable throwable) {
			exceptions.add(throwable);
		}

		@Override
		public synchronized void log(String message) {
			messages.add(message);
		}
	}
}
