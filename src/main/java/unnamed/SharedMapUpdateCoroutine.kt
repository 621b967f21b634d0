/*
 * Runs block on a SharedMap. Kind 0 passes the receiver itself and freezes the map block returns;
 * other kinds give block a fresh unfrozen copy and return that copy.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

suspend fun SharedMapUpdateCoroutine(kind: Int, receiver: SharedMap, block: suspend (SharedMap) -> Any?): SharedMap { return when (kind) {
    0 -> {
        val state: SharedMap = receiver
        val nextState: SharedMap = block(state) as SharedMap
        (nextState.frozen.value as AtomicBoolean).set(true)
        nextState
    }
    else -> {
        val nextState: SharedMap = SharedMap(LinkedHashMap(receiver.asMap()), false)
        block(nextState)
        nextState
    }
}
}
