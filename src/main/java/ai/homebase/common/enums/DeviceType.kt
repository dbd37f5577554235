/*
 * Device categories keyed by numeric type id, with a lookup from id and an appliance range check.
 */
package ai.homebase.common.enums

enum class DeviceType(val deviceTypeId: Int) {
    Light(1),
    Thermostat(2),
    Lock(3),
    Switch(6),
    Refrigerator(7),
    Washer(8),
    DishWasher(9),
    Dryer(10),
    Unknown(-1);

    companion object {
        /**
         * Ids without a constant, such as 4 or 5, map to Unknown.
         */
        fun fromDeviceTypeId(value: Int) = when (value) {
            Light.deviceTypeId -> Light
            Thermostat.deviceTypeId -> Thermostat
            Lock.deviceTypeId -> Lock
            Switch.deviceTypeId -> Switch
            Refrigerator.deviceTypeId -> Refrigerator
            Washer.deviceTypeId -> Washer
            DishWasher.deviceTypeId -> DishWasher
            Dryer.deviceTypeId -> Dryer
            else -> Unknown
        }

        /**
         * Checks the raw id range 7 to 10, so it relies on the appliance ids staying contiguous.
         */
        fun isAppliance(id: Int): Boolean {
            return id in Refrigerator.deviceTypeId..Dryer.deviceTypeId
        }
    }
}
