package net.ixsabex.gs2d;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the engine draws on, and the render gate: while the gate is closed no new frame
 * starts, and AudioThread waits for the frame in progress to end before it touches the mixer.
 */
public class GS2DGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final Object gate = new Object();
	private static boolean gateOpen = true;
	private static int framesInProgress = 0;

	public GS2DGLSurfaceView(Context context, GL2JNIView.Vector2 fixedSize) {
		super(context);
		if (fixedSize != null) {
			getHolder().setFixedSize((int) fixedSize.x, (int) fixedSize.y);
		}
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void closeRenderGate() {
		synchronized (gate) {
			gateOpen = false;
		}
	}

	public static void openRenderGate() {
		synchronized (gate) {
			gateOpen = true;
			gate.notifyAll();
		}
	}

	/**
	 * Blocks until no frame is running.
	 */
	public static void waitForFramesToEnd() {
		synchronized (gate) {
			while (framesInProgress > 0) {
				try {
					gate.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Returns false, and starts nothing, while the gate is closed.
	 */
	static boolean beginFrame() {
		synchronized (gate) {
			if (!gateOpen) {
				return false;
			}
			framesInProgress++;
			return true;
		}
	}

	static void endFrame() {
		synchronized (gate) {
			framesInProgress--;
			gate.notifyAll();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		GS2DJNI.restore();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		GS2DJNI.resize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
