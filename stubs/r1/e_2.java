package r1;

/**
 * Stand-in for the consent SDK's FormError under its short name (r1.e_2): a() the error code,
 * b() the message.
 */
public class e_2 {
    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
