/*
 * Maps a lock's security revision byte to REV_01 through REV_03; any other byte, including 0, maps
 * to UNDEFINED.
 */
package telmetia.schlage.ble.enums

/**
 * Security Revision
 */
enum class SecurityRevision constructor(var revisionNumber: Int) {
    REV_01(1),
    REV_02(2),
    REV_03(3),
    UNDEFINED(0),
    ;

    companion object {
        fun getSecurityVersion(b1: Byte): SecurityRevision =
            SecurityRevision.values().find {
                b1.toInt() == it.revisionNumber
            } ?: UNDEFINED
    }
}
