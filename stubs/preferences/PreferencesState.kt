/* Stand-in for DataStore's preferences under a short name: an ordered map that can be changed until its frozen flag is set. */
package preferences

import common.ComponentSingleton
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class PreferencesState(private val map: MutableMap<String, Any?>, frozen: Boolean) {
    val frozenFlag = ComponentSingleton(0).apply { value = AtomicBoolean(frozen) }

    fun asMap(): MutableMap<String, Any?> =
        if ((frozenFlag.value as AtomicBoolean).get()) Collections.unmodifiableMap(map) else map
}
