package unnamed;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Firebase components LazySet: only the members the app's merged classes (TaskRunnable, ResultHandler) name. */
public class DeferredCollection {
    public Set values;
    public final Set pendingProviders = new HashSet();
}
