/*
 * Message type holding SDK settings flags and a timeout, built on the LiteMessage base. A single
 * default instance is created and registered with LiteMessage when the class loads. dynamicMethod
 * answers the base class's requests by ordinal, returning that instance, a new instance, a
 * builder, a schema or a shared parser.
 */
package unnamed;

public final class SdkSettings extends LiteMessage {

    private static final SdkSettings DEFAULT_INSTANCE;
    private int bitField0;
    private boolean enabled;
    private boolean debugMode;
    private boolean testMode;
    private boolean loggingEnabled;
    /**
     * The timeout starts at 5000 ms in every new instance, the default one included.
     */
    private int timeoutMillis = 5000;

    private static volatile MessageParser PARSER;

    static {
        SdkSettings optimusMessage = new SdkSettings();
        DEFAULT_INSTANCE = optimusMessage;
        LiteMessage.registerDefault(SdkSettings.class, optimusMessage);
    }

    public static SdkSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
    
    public final boolean isLoggingEnabled() {
        return this.loggingEnabled;
    }
    
    public final boolean isTestMode() {
        return this.testMode;
    }
    
    public final boolean isDebugMode() {
        return this.debugMode;
    }

    public int getTimeoutMillis() {
        return this.timeoutMillis;
    }

    @Override
    public final Object dynamicMethod(int i, LiteMessage fieldInfoList) {
        // Ordinal 1 has no case; like any unknown value it reaches the default branch, which
        // throws NullPointerException.
        switch (EnumOrdinals.ordinalOf(i)) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageSchema(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", ""});
            case 3:
                return new SdkSettings();
            case 4:
                return new SdkSettingsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile PARSER is read once without the lock and
                // again under it, so concurrent first calls still create only one
                // DefaultInstanceParser.
                MessageParser value = PARSER;
                if (value == null) {
                    synchronized (SdkSettings.class) {
                        value = PARSER;
                        if (value == null) {
                            value = new DefaultInstanceParser(DEFAULT_INSTANCE);
                            PARSER = value;
                        }
                    }
                }
                return value;
            default:
                throw null;
        }
    }
}
