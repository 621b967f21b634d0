package net.ixsabex.gs2d;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

import net.ixsabex.gs2d.io.InputDeviceManager;
import net.ixsabex.gs2d.io.KeyEventListener;
import net.ixsabex.gs2d.io.NativeCommandListener;

/**
 * Hosts the engine: starts it, runs its frames while the activity is resumed, hands the commands
 * of each frame to the listeners, and passes input and lifecycle changes to it.
 */
public abstract class GS2DActivity extends ComponentActivity {

	private final List<NativeCommandListener> commandListeners = new ArrayList<NativeCommandListener>();
	private GL2JNIView.Vector2 fixedSize = null;
	private int fixedFrameRate = 0;
	private boolean running = false;
	private final Handler frameHandler = new Handler(Looper.getMainLooper());
	private GS2DGLSurfaceView surfaceView;
	private InputDeviceManager inputDeviceManager;

	/**
	 * Adds a listener once; a listener already in the list, such as one added again on a later
	 * start, is not added twice. Listeners may be added from other threads.
	 */
	public void insertCommandListener(NativeCommandListener listener) {
		synchronized (commandListeners) {
			if (listener != null && !commandListeners.contains(listener)) {
				commandListeners.add(listener);
			}
		}
	}

	public void setFixedFrameRate(int frameRate) {
		fixedFrameRate = frameRate;
	}

	public void setFixedSize(GL2JNIView.Vector2 size) {
		fixedSize = size;
	}

	/**
	 * Creates the app's external storage directory (once storage may be written).
	 */
	public void setupExternalStorageDirectories() {
		java.io.File dir = getExternalFilesDir(null);
		if (dir != null) {
			dir.mkdirs();
		}
	}

	/**
	 * Runs after each frame, once its commands were handled.
	 */
	protected void onFrameUpdate() {
	}

	/**
	 * Splits each line of the frame's output into words and offers it to the listeners in order,
	 * until one returns true.
	 */
	public void dispatchCommands(String commands) {
		if (commands == null || commands.isEmpty()) {
			return;
		}
		for (String command : commands.split("\n")) {
			command = command.trim();
			if (command.isEmpty()) {
				continue;
			}
			String[] params = command.split(" ");
			List<NativeCommandListener> listeners;
			synchronized (commandListeners) {
				listeners = new ArrayList<NativeCommandListener>(commandListeners);
			}
			for (NativeCommandListener listener : listeners) {
				try {
					if (listener.execute(command, params)) {
						break;
					}
				} catch (RuntimeException e) {
					KeyEventListener.logException(e);
				}
			}
		}
	}

	/**
	 * One engine frame: applies the queued shared-data writes, runs the frame and dispatches its
	 * commands. Nothing runs while the render gate is closed.
	 */
	public void runFrame() {
		if (!GS2DGLSurfaceView.beginFrame()) {
			return;
		}
		try {
			GS2DJNI.resolveSharedDataSetRequests();
			dispatchCommands(GS2DJNI.runFrame());
			GS2DJNI.resolveSharedDataSetRequests();
		} finally {
			GS2DGLSurfaceView.endFrame();
		}
		onFrameUpdate();
	}

	/**
	 * The frame loop: one frame every 1000 / frame rate ms, 60 frames a second unless a fixed
	 * rate was set.
	 */
	private final Runnable frameLoop = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			runFrame();
			frameHandler.postDelayed(this, 1000 / (fixedFrameRate > 0 ? fixedFrameRate : 60));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GS2DJNI.preInit(getPackageName());
		GS2DJNI.start(getApplicationInfo().sourceDir, getFilesDir().getAbsolutePath(),
				getCacheDir().getAbsolutePath(), fixedFrameRate, 0);
		GS2DJNI.initializeKeyProvider_safe();
		GS2DJNI.resolveSharedDataSetRequests();
		surfaceView = new GS2DGLSurfaceView(this, fixedSize);
		setContentView(surfaceView);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (fixedSize != null) {
			GS2DJNI.resize((int) fixedSize.x, (int) fixedSize.y);
		} else {
			GS2DJNI.resize(metrics.widthPixels, metrics.heightPixels);
		}
		GS2DJNI.engineStartup();
		inputDeviceManager = new InputDeviceManager(this, KeyEventListener.getExceptionLogger());
	}

	@Override
	protected void onStart() {
		super.onStart();
		GS2DJNI.restore();
		AudioThread.unmute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GS2DJNI.resume();
		AudioThread.resume();
		inputDeviceManager.detectJoysticks();
		running = true;
		frameHandler.post(frameLoop);
	}

	@Override
	protected void onPause() {
		running = false;
		frameHandler.removeCallbacks(frameLoop);
		inputDeviceManager.releaseInput();
		GS2DJNI.releaseInput();
		AudioThread.suspend();
		super.onPause();
	}

	@Override
	protected void onStop() {
		GS2DJNI.audioMute();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		inputDeviceManager.release();
		GS2DJNI.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return inputDeviceManager.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onKey(event, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onKey(event, false) || super.onKeyUp(keyCode, event);
	}

	/**
	 * A gamepad takes its keys first; back goes to the engine's back key, the rest to its key
	 * events.
	 */
	private boolean onKey(KeyEvent event, boolean down) {
		if (inputDeviceManager.onKeyEvent(event, down)) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!down) {
				GS2DJNI.pressBackKey();
			}
			return true;
		}
		return GS2DJNI.onKeyEvent(event.getKeyCode(), down);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] x = new float[count];
		final float[] y = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}
		GS2DJNI.onTouchEvent(event.getActionMasked(), event.getActionIndex(), true, count, ids, x, y);
		return true;
	}
}
