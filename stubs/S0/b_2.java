package S0;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Games AchievementBuffer under the short name the second generation uses:
 * the loaded achievements, held until released.
 */
public class b_2 {
    private final List<a_2> achievements;

    public b_2(List<a_2> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public a_2 get(int position) {
        return achievements.get(position);
    }

    /** Releases the buffer; it is empty afterwards. */
    public void k() {
        achievements.clear();
    }
}
