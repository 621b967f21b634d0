/*
 * A lite message with string, boolean, int and long fields, a shared default instance and presence
 * bits. Each setter stores a value and sets one bit in bitField0. dynamicMethod answers requests
 * by ordinal, returning new instances, builders, the default instance, schema info or a lazily
 * created parser.
 */
package unnamed;

public final class SettingsMessage extends LiteMessage {
    public SettingsMessage() {
    }

    public static SettingsMessageBuilder newBuilder() {
        return (SettingsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    private static final SettingsMessage DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;

    private int bitField0;
    private String name = "";
    private String title = "";
    private String description = "";
    private boolean visible;
    private int feature;
    private boolean active;
    private boolean enabled;
    private long timestamp;

    static {
        DEFAULT_INSTANCE = new SettingsMessage();
        // Runs once at class initialization, so DEFAULT_INSTANCE exists before newBuilder or
        // dynamicMethod uses it.
        LiteMessage.register(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    public final void setName(String value) {
        name = value;
        // Presence bits are name 1, timestamp 2 and enabled 4, so calling setName and then
        // setEnabled leaves bitField0 at 5.
        bitField0 |= 1;
    }

    public final void setTimestamp(long value) {
        bitField0 |= 2;
        timestamp = value;
    }

    public final void setEnabled(boolean value) {
        bitField0 |= 4;
        enabled = value;
    }

    @Override
    public final Object dynamicMethod(int index, LiteMessage instance) {
        switch (MethodIndex.toOrdinal(index)) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{"", "", "", "", "", FieldVerifiers.VERIFIER, "", "", "", ""};
                String info = "";
                return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                MessageParser parser = PARSER;
                // PARSER is volatile, so a thread that reads a non-null value also sees the fully
                // built parser. The class lock with the second check creates only one parser.
                if (parser == null) {
                    synchronized (SettingsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new InstanceParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                // Any other ordinal ends in a NullPointerException from throw null.
                throw null;
        }
    }
}
