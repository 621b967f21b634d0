package unnamed;

/**
 * Stand-in for AndroidX ProfileInstaller's DiagnosticsCallback (the app's name for it): told of
 * the baseline profile install's diagnostics and result codes.
 */
public interface DiagnosticsCallback {
    void logDiagnostic();

    void onInstallResult(int code, Object data);
}
