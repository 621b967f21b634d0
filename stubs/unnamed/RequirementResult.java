package unnamed;

import java.util.Set;

/**
 * Stand-in for the age signals requirement result: the requirement codes (1: mandatory).
 */
public final class RequirementResult {
    public final Set requirements;

    public RequirementResult(Set requirements) {
        this.requirements = requirements;
    }
}
