package telmetia.schlage.ble.tools

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Work launched on uiScope runs on the main thread, where listeners may touch views.
 */
val uiScope = CoroutineScope(Dispatchers.Main)
