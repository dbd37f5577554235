/*
 * Progress states of BLE lock tasks, each with a priority; Unknown and every failure state take
 * the default priority 0.
 */
package telmetia.schlage.ble.enums

enum class TaskStatus constructor(val priority: Int = 0) {
    Unknown,
    Searching(1),
    Connecting(10),
    ConnectSuccess(11),
    Authenticating(20),
    AuthenticateSuccess(21),
    /**
     * Engaging, Resetting and ScanAll share priority 100, so priority alone cannot tell them
     * apart.
     */
    Engaging(100),
    Resetting(100),
    EngageSuccess(101),
    UpdatingDatabase(40),
    UpdatingDatabaseUpdate(40),
    VerifyingDatabase(41),
    DatabaseTransferSuccess(42),
    RetrieveLockConfig(70),
    RetrieveLockConfigSuccess(71),
    ScanAll(100),
    ScanComplete(101),

    SearchingFailure,
    ConnectFailure,
    AuthenticatingFailure,
    EngageFailure,
    DatabaseTransferFailure,
    RetrieveLockConfigFailure
}
