package S0;

/**
 * Stand-in for the Play Games Achievement under the short name the second generation uses: an
 * achievement's id and state, as the in-memory games service reported them.
 */
public class a_2 {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final int state;

    public a_2(String id, int state) {
        this.id = id;
        this.state = state;
    }

    /** The achievement id. */
    public String g0() {
        return id;
    }

    /** The state: {@link #STATE_UNLOCKED}, {@link #STATE_REVEALED} or {@link #STATE_HIDDEN}. */
    public int v0() {
        return state;
    }
}
