package net.ixsabex.gs2d.io;

import net.ixsabex.gs2d.ExceptionLogger;

/**
 * Holds the exception logger shared by the engine's Java side.
 */
public final class KeyEventListener {

	private static ExceptionLogger exceptionLogger;

	private KeyEventListener() {
	}

	public static ExceptionLogger getExceptionLogger() {
		return exceptionLogger;
	}

	public static void setExceptionLogger(ExceptionLogger logger) {
		exceptionLogger = logger;
	}

	/**
	 * Sends the error to the logger when one is set.
	 */
	public static void logException(Throwable e) {
		if (exceptionLogger != null) {
			exceptionLogger.logException(e);
		}
	}
}
