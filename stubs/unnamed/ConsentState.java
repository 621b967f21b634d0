package unnamed;

/**
 * Stand-in for the consent SDK's ConsentInformation: whether the info was updated this session,
 * the store that keeps the consent state, and the form availability.
 */
public final class ConsentState {
    public final Object lock = new Object();
    public boolean infoUpdated;
    public boolean requestInProgress;
    public final ConsentComponent component;
    public final ConsentStore store;
    public final RequestLog metrics;

    public ConsentState(ConsentComponent component) {
        this.component = component;
        this.store = (ConsentStore) component.settingsProvider.get();
        this.metrics = (RequestLog) component.requestLogProvider.get();
    }

    /** True once a consent status has been stored, in this session or an earlier one. */
    public boolean hasConsentInfo() {
        return store.preferences.contains("consent_status");
    }

    public boolean isConsentFormAvailable() {
        return ((FormLoader) component.formLoaderProvider.get()).currentConfig.get() != null;
    }

    /** Status as the SDK reports it: 0 (unknown) until the info is updated. */
    public int getConsentStatus() {
        synchronized (lock) {
            if (!infoUpdated) {
                return 0;
            }
        }
        return store.preferences.getInt("consent_status", 0);
    }
}
