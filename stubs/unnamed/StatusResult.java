package unnamed;

/**
 * Stand-in for the age signals status result: the user's status (1: age range known), or null.
 */
public final class StatusResult {
    public final Integer status;

    public StatusResult(Integer status) {
        this.status = status;
    }
}
