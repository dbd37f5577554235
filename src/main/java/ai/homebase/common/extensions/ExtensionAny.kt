/*
 * Runs block only when the receiver is a T; null signals a type mismatch.
 */
package ai.homebase.common.extensions

inline fun <reified T> Any?.tryCast(block: T.() -> Unit): Unit? {
    if (this is T) {
        block(this)
        return Unit
    }
    return null
}
