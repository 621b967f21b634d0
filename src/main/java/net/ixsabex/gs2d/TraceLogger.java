package net.ixsabex.gs2d;

public abstract class TraceLogger {

	private boolean started = false;

	/*
	 * An object of this class can not be created. The implementation of
	 * this methods becomes optional then.
	 */
	public void end() {

	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * end leaves the flag set, so isStarted stays true once start has run.
	 */
	public void start() {
		started = true;
	}

}
