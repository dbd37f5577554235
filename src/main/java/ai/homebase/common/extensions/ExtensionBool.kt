package ai.homebase.common.extensions

/**
 * Converts a Boolean to an Int: 1 for true, 0 for false
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
