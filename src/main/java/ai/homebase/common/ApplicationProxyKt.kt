/*
 * Two shared coroutine scopes: ioScope on Dispatchers.IO, uiScope on Dispatchers.Main.
 */
@file:JvmName("ApplicationProxyKt")

package ai.homebase.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val ioScope = CoroutineScope(Dispatchers.IO)
val uiScope = CoroutineScope(Dispatchers.Main)
