/*
 * Wraps one DeviceLog as a log row for DeviceLogAdapter.
 */
package ai.homebase.common.ui.iot

import ai.homebase.homebase.network.DeviceLog

class LogData(val log: DeviceLog): BaseData() {}
