/*
 * Contact input kinds keyed by integer code.
 */
package ai.homebase.common.enums

enum class ResourceInputType(val value: Int) {
    Phone(0),
    Sms(1),
    Email(2),
    Website(3);

    companion object {
        /**
         * Codes outside 0 to 3 fall back to Website.
         */
        fun fromValue(value: Int): ResourceInputType {
            return ResourceInputType.values()
                .firstOrNull { it.value == value }
                ?: Website
        }
    }
}
