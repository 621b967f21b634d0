/*
 * Declares the native engine entry points and wraps the shared-data setters in a queue. The _safe
 * setters only record key/value requests under the class lock; resolveSharedDataSetRequests later
 * writes them all to native code in insertion order and empties the list. The secured setter
 * initializes the native key provider before queuing, and the static initializer loads the native
 * library when the class is first used, so the native methods are bound before any call.
 */
package net.ixsabex.gs2d;

import java.util.LinkedList;

public class GS2DJNI {
	
	public static native void audioMute();
	public static native void audioResume();
	public static native void audioSuspend();
	public static native void audioUnmute();
	public static native String destroy();
	public static native void engineStartup();
	public static native boolean isLoading();
	public static native void joystickAxes(int slot, float x, float y, float z, float rudder);
	public static native void joystickButton(int index, int button, boolean value);
	public static native void joystickConnected(int count, int deviceID);
	public static native void joystickDisconnected(int deviceID);
	public static native boolean onKeyEvent(int code, boolean down);
	public static native void onTouchEvent(int action, int touchCount, boolean finishLoop, int pointerCount, int[] pointerIds, float[] x, float[] y);
	public static native void preInit(String packageName);
	public static native void pressBackKey();
	public static native void pressPauseKey();
	public static native void releaseInput();
	public static native void resize(int width, int height);
	public static native void restore();
	public static native void resume();
	public static native String runFrame();
	public static native String runOnUIThread(String msg);
	public static native void start(String path, String saveDirPath, String cachePath, int targetFrameRate, int affinity);

	/**
	 * Direct writers used by queued requests when they are resolved; calling them skips the queue.
	 */
	public static void writeSecuredSharedData(String key, String value) { GS2DJNI.setSecuredSharedData(key, value); }
	public static void writeSharedData(String key, String value) { GS2DJNI.setSharedData(key, value); }
	private static native void setSecuredSharedData(String key, String value);
	private static native void setSharedData(String key, String value);
	private static native boolean isSharedDataValid(String key);
	private static native String getSharedData(String key, String defaultString);
	/**
	 * Locks GS2DJNI.class, the same monitor as the static synchronized methods, and turns a null
	 * native result into the default.
	 */
	public static String getSharedData_safe(String key, String defaultString) {
		synchronized (GS2DJNI.class) {
			String s=getSharedData(key, defaultString);
			return s!=null?s:defaultString;
		}
	}
	private static final LinkedList<SharedDataSetRequest> sharedDataSetRequests = new LinkedList<SharedDataSetRequest>();
	public static synchronized void resolveSharedDataSetRequests() {
		// Requests for the same key are written in the order queued, so the latest set is written
		// last.
		for(SharedDataSetRequest i : sharedDataSetRequests) {
			SharedDataSetRequest.resolveRequest(i);
		}
		// Cleared after the loop so each queued request is written once; a value must be queued
		// again to be written again.
		sharedDataSetRequests.clear();
	}
	public static synchronized boolean isSharedDataValid_safe(String key) {
		return isSharedDataValid(key);
	}
	public static synchronized void setSecuredSharedData_safe(String key, String value) {
		if(!keyProviderInitialized) {
			initializeKeyProvider_safe();
		}
		// Null values are stored as empty strings.
		if(value == null) {
			value = "";
		}
		sharedDataSetRequests.add(new SharedDataSetRequest(key, value, true));
	}
	public static synchronized void setSharedData_safe(String key, String value) {
		if(value == null) {
			value = "";
		}
		sharedDataSetRequests.add(new SharedDataSetRequest(key, value, false));
	}


	/**
	 * Read and set only inside synchronized methods; initializeKeyProvider runs again only if an
	 * earlier call threw before the flag was set.
	 */
	private static boolean keyProviderInitialized = false;
	private static native void initializeKeyProvider();

	public static class SharedDataSetRequest {
		private final String key;
		private final String value;
		private final boolean secure;
		private SharedDataSetRequest(String key, String value, boolean secure) {
			this.key = key;
			this.value = value;
			this.secure = secure;
		}
	
		public static void resolveRequest(SharedDataSetRequest r) {
			r.resolve();
		}

		private void resolve() {
			if(secure) {
				writeSecuredSharedData(key, value);
			}
			else {
				writeSharedData(key, value);
			}
		}
	}

	public static synchronized void initializeKeyProvider_safe() {
		if(keyProviderInitialized) return;
		initializeKeyProvider();
		keyProviderInitialized = true;
	}

	static {
		System.loadLibrary("machine");
	}
}
