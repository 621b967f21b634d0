/*
 * Sink for throwables and plain messages used across the engine code.
 */
package net.ixsabex.gs2d;

public interface ExceptionLogger {
    void logException(Throwable throwable);
    void log(String message);
}
