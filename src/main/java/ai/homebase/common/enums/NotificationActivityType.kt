/*
 * Notification activity categories keyed by uppercase strings.
 */
package ai.homebase.common.enums

enum class NotificationActivityType(val value: String) {
    Payment("PAYMENT"),
    Fob("FOB"),
    Lock("LOCK"),
    Device("DEVICE"),
    Stay("STAY"),
    Maintenance("MAINTENANCE"),
    Unknown("Unknown");

    companion object {
        /**
         * Exact, case-sensitive match on value; anything else, including "payment", returns
         * Unknown.
         */
        fun fromValue(value: String): NotificationActivityType {
            return NotificationActivityType.values()
                .firstOrNull { it.value == value }
                ?: Unknown
        }
    }
}
