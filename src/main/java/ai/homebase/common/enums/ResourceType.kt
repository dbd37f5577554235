/*
 * Resource categories keyed by integer code.
 */
package ai.homebase.common.enums

enum class ResourceType(val value: Int) {
    Contact(0),
    Community(1);

    companion object {
        /**
         * Any code other than 1 gives Contact.
         */
        fun fromValue(value: Int): ResourceType {
            return ResourceType.values()
                .firstOrNull { it.value == value }
                ?: Contact
        }
    }
}
