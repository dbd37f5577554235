/*
 * Collects the BLE service and characteristic UUIDs this module uses and gives each characteristic
 * a readable name. Service IDs are ParcelUuid, Android's Parcelable wrapper around UUID, while
 * characteristic IDs are plain UUID. Every field is a var, so other code can reassign it, and
 * getName compares against whatever values the fields hold when it runs.
 */
package telmetia.schlage.ble.services

import android.os.ParcelUuid

import java.util.UUID

object Services {
    /**
     * Matches by UUID equality, so letter case in the source strings does not matter. Any UUID not
     * listed returns "Unknown", including the three service IDs in Telmetia.
     */
    fun getName(uuid: UUID): String = when (uuid) {
        Data.RxLength -> "RxLength"
        Data.RxData -> "RxData"
        Data.RxCrc -> "RxCrc"
        Data.RxAck -> "RxAck"
        Data.TxLength -> "TxLength"
        Data.TxData -> "TxData"
        Data.TxCrc -> "TxCrc"
        Data.TxAck -> "TxAck"
        General.Time -> "Time"
        General.ReadCred -> "ReadCred"
        General.DoorName -> "DoorName"
        General.FirmwareVersion -> "FirmwareVersion"
        General.CalibrateDPS -> "CalibrateDPS"
        General.GetConfigs -> "GetConfigs"
        General.GetIP -> "GetIP"
        else -> "Unknown"
    }

    object Telmetia {
        var GeneralService: ParcelUuid = ParcelUuid.fromString("52052C11-E701-4782-99F2-8CE88DBB1500")
        /**
         * Its first four groups are the same as those of the Data characteristics below. UUID
         * parsing ignores letter case, so the lower-case spelling still compares equal.
         */
        var DataService: ParcelUuid = ParcelUuid.fromString("52052c11-e701-4782-99f5-8ce88dbb1500")
        var ManufacturerID: ParcelUuid = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    }

    object General {
        var Time: UUID = UUID.fromString("52052C11-E701-4782-99F2-8CE88DBB1502")
        var ReadCred: UUID = UUID.fromString("52052C11-E701-4782-99F2-8CE88DBB1503")
        var DoorName: UUID = UUID.fromString("52052C11-E701-4782-99F3-8CE88DBB1502")
        var FirmwareVersion: UUID = UUID.fromString("52052C11-E701-4782-99F3-8CE88DBB1506")
        var CalibrateDPS: UUID = UUID.fromString("52052C11-E701-4782-99F3-8CE88DBB1507")
        var GetConfigs: UUID = UUID.fromString("52052C11-E701-4782-99F7-8CE88DBB1502")
        var GetIP: UUID = UUID.fromString("52052C11-E701-4782-99F8-8CE88DBB1502")
    }

    /**
     * The Rx characteristics (ending 1501 to 1504) and the Tx ones (ending 1505 to 1508) differ
     * only in the last group. RxDataService writes to RxData and RxCrc.
     */
    object Data {
        var RxLength: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1501")
        var RxData: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1502")
        var RxCrc: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1503")
        var RxAck: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1504")
        var TxLength: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1505")
        var TxData: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1506")
        var TxCrc: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1507")
        var TxAck: UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1508")
    }
}
