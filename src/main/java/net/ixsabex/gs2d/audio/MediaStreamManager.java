package net.ixsabex.gs2d.audio;

import net.ixsabex.gs2d.ExceptionLogger;

/**
 * The one volume the engine's streamed audio plays at.
 */
public final class MediaStreamManager {
	private static float globalVolume = 1.0f;

	private MediaStreamManager() {
	}

	public static synchronized float getGlobalVolume() {
		return globalVolume;
	}

	public static synchronized void setGlobalVolume(float volume, ExceptionLogger logger) {
		globalVolume = volume;
	}
}
