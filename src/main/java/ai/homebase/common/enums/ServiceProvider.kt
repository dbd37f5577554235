/*
 * Device service providers keyed by numeric id; id 4 has no constant.
 */
package ai.homebase.common.enums

enum class ServiceProvider(val providerId: Int) {
    BigBang(1),
    Droplit(2),
    Virtual(3),
    Brivo(5),
    Unikey(6),
    Engage(7),
    Unknown(-1);

    companion object {
        /**
         * Unmatched ids, such as 4, give Unknown.
         */
        fun fromId(id: Int): ServiceProvider {
            return values().firstOrNull { it.providerId == id } ?: Unknown
        }
    }
}
