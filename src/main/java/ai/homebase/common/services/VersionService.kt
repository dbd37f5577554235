/*
 * Turns version strings into integers so that versions compare numerically. Text without a leading
 * dotted version gives 0.
 */
package ai.homebase.common.services

object VersionService {
    val versionRegex = "^[0-9]+\\.[0-9]+\\.[0-9]+(\\.[0-9]+)*".toRegex()

    // Packs major.minor.patch[.build] into one comparable integer; a missing build counts as 0.
    fun getVersion(version:String):Int{
        val result = versionRegex.find(version)

        // For example, "2.5.13" becomes [2, 5, 13, 0], which gives 2051300.
        return result?.groupValues?.first()?.let {
            var segments = it.split(".")
            if (segments.count() == 3){
                segments = segments.plus("0")
            }
            (segments[0].toInt() * 1000000)
                .plus(segments[1].toInt() * 10000)
                .plus(segments[2].toInt() * 100)
                .plus(segments[3].toInt())
                .toInt()
        } ?: 0
    }
}
