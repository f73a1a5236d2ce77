/* Stand-ins for DataStore's store under short names: the store interface and an in-memory store behind it. */
package store

import flow.DataProvider
import flow.DataSink
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import preferences.PreferencesState

/**
 * Here getData emits the current value once, while DataStore's data flow keeps emitting every
 * later update.
 */
interface ProviderDelegate {
    suspend fun updateData(transform: suspend (PreferencesState) -> PreferencesState): PreferencesState

    fun getData(): DataProvider
}

class MemoryStore(@Volatile private var current: PreferencesState) : ProviderDelegate {
    private val mutex = Mutex()

    override suspend fun updateData(transform: suspend (PreferencesState) -> PreferencesState): PreferencesState =
        mutex.withLock { transform(current).also { current = it } }

    override fun getData(): DataProvider = object : DataProvider {
        override suspend fun collect(collector: DataSink) = collector.emit(current)
    }
}
