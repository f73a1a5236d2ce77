/* Stand-ins for kotlinx-coroutines' flow internals under short names: the safe collector and the null marker. */
package flowcore

import flow.DataSink
import kotlin.coroutines.CoroutineContext

object Sentinel {
    @JvmField
    val NULL = Any()
}

class DataCollector(private val sink: DataSink, val collectContext: CoroutineContext) : DataSink {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector is released" }
        sink.emit(value)
    }

    fun release() {
        released = true
    }
}
