/*
 * Runs an action after a delay without blocking the caller.
 */
package ai.homebase.common.extensions

import ai.homebase.common.ioScope
import ai.homebase.common.uiScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun delayAction(timeInMs: Long = 300, action: () -> Unit) {
    ioScope.launch {
        delay(timeInMs)
        // Switches to uiScope so the action runs there rather than on ioScope.
        uiScope.launch {
            action()
        }
    }
}
