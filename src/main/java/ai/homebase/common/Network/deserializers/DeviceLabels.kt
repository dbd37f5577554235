/*
 * Label values compared with the JSON label field when choosing device classes.
 */
package ai.homebase.common.Network.deserializers

object DeviceLabels {
    const val Nest = "nest"
    const val HoneywellLyric = "lyric"
    const val AirConditioner = "lg-air-conditioner"
}
