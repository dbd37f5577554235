/*
 * Optional home, away and night climate presets, each null by default.
 */
package ai.homebase.common

class ClimateShortCuts(
    var home: ClimateShortCutSetting? = null,
    var away: ClimateShortCutSetting? = null,
    var night: ClimateShortCutSetting? = null) {
}
