package unnamed;

/**
 * Stand-in for the age signals age range result: the lower bound of the user's age, or null.
 */
public final class AgeRangeResult {
    public final Integer ageLower;

    public AgeRangeResult(Integer ageLower) {
        this.ageLower = ageLower;
    }
}
