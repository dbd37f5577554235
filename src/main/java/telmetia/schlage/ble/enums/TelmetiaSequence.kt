package telmetia.schlage.ble.enums

/**
 * Named task lists for SchlageController.startSequence. The controller queues the tasks by their
 * priority, not by their place in the list, so GetConfig (70) runs before Engage (100).
 * Custom has no fixed list: startSequence rejects it and its tasks go through startTasks.
 */
enum class TelmetiaSequence(val tasks: List<TelmetiaTask>) {
    ScanAllDevices(listOf(TelmetiaTask.ScanAll)),
    AuthEngageConfig(listOf(TelmetiaTask.Connect, TelmetiaTask.Authenticate, TelmetiaTask.Engage, TelmetiaTask.GetConfig)),
    AuthDatabaseTransferWithConfig(listOf(TelmetiaTask.Connect, TelmetiaTask.Authenticate, TelmetiaTask.DatabaseTransfer, TelmetiaTask.GetConfig)),
    AuthDatabaseTransferUpdateWithConfig(listOf(TelmetiaTask.Connect, TelmetiaTask.Authenticate, TelmetiaTask.DatabaseTransferUpdate, TelmetiaTask.GetConfig)),
    Custom(emptyList()),
}
