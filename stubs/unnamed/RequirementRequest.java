package unnamed;

/**
 * Stand-in for the age signals requirement request.
 */
public final class RequirementRequest {
}
