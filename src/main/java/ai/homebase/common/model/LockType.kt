/*
 * Kinds that Lock.type maps labels to, with Other as fallback.
 */
package ai.homebase.common.model

enum class LockType {
    Schlage,
    Brivo,
    Kevo,
    SmartThings,
    Other
}
