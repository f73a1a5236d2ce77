/*
 * Runs the store's update with a transform that copies the current map into a new, unfrozen state
 * in the same entry order, lets updateMutable edit the copy, and returns that copy.
 */
package preferences

import store.ProviderDelegate
import java.util.LinkedHashMap

/**
 * Copies the current preferences into a new, unfrozen instance, lets [updateMutable]
 * change the copy and stores the copy as the new value.
 */
suspend fun ProviderDelegate.setPreferences(updateMutable: suspend (PreferencesState) -> Unit): PreferencesState {
    return updateData { current ->
        val currentMap = current.asMap()

        val newState = PreferencesState(LinkedHashMap(currentMap), false)

        updateMutable(newState)

        newState
    }
}
