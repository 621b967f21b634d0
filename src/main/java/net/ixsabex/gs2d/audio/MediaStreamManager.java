package net.ixsabex.gs2d.audio;

import android.media.MediaPlayer;

import net.ixsabex.gs2d.ExceptionLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's streamed audio players and the one volume they all play at.
 */
public final class MediaStreamManager {
	private static final List<MediaPlayer> streams = new ArrayList<>();
	private static float globalVolume = 1.0f;

	private MediaStreamManager() {
	}

	public static synchronized float getGlobalVolume() {
		return globalVolume;
	}

	/**
	 * Stores the volume and applies it to every stream; a stream that fails is reported to the
	 * logger and the others still get it.
	 */
	public static synchronized void setGlobalVolume(float volume, ExceptionLogger logger) {
		globalVolume = volume;
		for (MediaPlayer stream : streams) {
			try {
				stream.setVolume(volume, volume);
			} catch (Exception e) {
				logger.logException(e);
			}
		}
	}
}
