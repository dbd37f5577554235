/*
 * Builds a comma-separated summary of a climate shortcut from its mode name, its goal with the
 * degree suffix, and its fan speed. Auto and Off show only the mode, and any null part, such as a
 * missing fan speed, is dropped.
 */
package ai.homebase.iot.climate

import ai.homebase.common.ClimateShortCutSetting
import ai.homebase.common.enums.ClimateMode

object ClimateSettingService {

    fun getDescription(settings: ClimateShortCutSetting, degreeStr: String): String {
        val modeStr = settings.mode.name
        val tempStr =
            if (settings.mode == ClimateMode.Auto || settings.mode == ClimateMode.Off) null else String.format(
                "%s%s",
                settings.goal,
                degreeStr
            )
        val fanSpeedStr =
            if (settings.mode == ClimateMode.Auto || settings.mode == ClimateMode.Off) null else settings.fanSpeed
        return listOf(modeStr, tempStr, fanSpeedStr).filterNotNull().joinToString()
    }
}
