/* Stand-ins for kotlinx-coroutines' flow internals under short names: a flow, its collector and the state cell of a state flow. */
package flow

import flowcore.Sentinel
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

interface DataProvider {
    suspend fun collect(collector: DataSink)
}

fun interface DataSink {
    suspend fun emit(value: Any?)
}

class StateRef(initial: Any?) {
    @Volatile
    @JvmField
    var state: Any? = initial ?: Sentinel.NULL

    fun updateState(expect: Any?, update: Any?): Boolean = stateUpdater.compareAndSet(this, expect, update)

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateRef, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateRef::class.java, Any::class.java, "state")
    }
}
