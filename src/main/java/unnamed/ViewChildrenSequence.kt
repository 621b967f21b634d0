package unnamed

import android.view.View
import android.view.ViewGroup

// Yields this view first, then the views nested under it when it is a group.
inline val View.ViewChildrenSequence: Sequence<View> get() = sequence<View> {
    // The receiver itself is yielded first, even when it is not a group.
    yield(this@ViewChildrenSequence)
    if (this@ViewChildrenSequence is ViewGroup) {
        yieldAll(NestedIterator(IndexedLambda(7, this@ViewChildrenSequence)))
    }
}
