/*
 * One climate preset: mode, integer goal and optional fan speed.
 */
package ai.homebase.common

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode

class ClimateShortCutSetting constructor(val mode: ClimateMode, val goal: Int, val fanSpeed: ClimateFanSpeed?) {
    
}
