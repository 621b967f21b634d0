package unnamed;

/**
 * Stand-in for the age signals age range request.
 */
public final class AgeRangeRequest {
}
