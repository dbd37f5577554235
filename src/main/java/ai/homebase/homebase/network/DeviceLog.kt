/*
 * Holds one device log entry that Gson builds from snake_case JSON keys, and turns its UTC
 * creation text into display strings. Both display methods parse createdAt through
 * getCreationDate, then format it with one of the companion's shared formatters in the device's
 * default time zone.
 */
package ai.homebase.homebase.network

import ai.homebase.common.Tools.Logger
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class DeviceLog(

    @SerializedName("actor_id")
    val actorId: Int,
    @SerializedName("actor_name")
    val actorName: String,
    @SerializedName("actor_type")
    val actorType: String,
    @SerializedName("building_id")
    val buildingId: Int,
    @SerializedName("command")
    val command: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("note")
    val note: String,
    @SerializedName("updated_at")
    val updatedAt: String
) {

    companion object {
        /**
         * These formatters are shared by every instance, and a time zone set on one stays set, so
         * each method sets the zone just before it uses a formatter.
         */
        private val mDateTimeFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        private val mTimeFormat =
            SimpleDateFormat("h:mm a", Locale.getDefault())

        private val mTimeMonthFormat =
            SimpleDateFormat("MMM dd h:mm a", Locale.getDefault())

        private val mTimeYearFormat =
            SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.getDefault())
    }

    // createdAt is stored in UTC
    private fun getCreationDate(): Date? {
        return try {
            // The zone is set to UTC on each call because createdAt holds UTC text and the pattern
            // carries no zone.
            mDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
            mDateTimeFormat.parse(createdAt)
        } catch (e: ParseException) {
            Logger.error(e)
            null
        }
    }

    fun getTimeStamp(): String {

        getCreationDate()?.let {
            mTimeFormat.timeZone = TimeZone.getDefault()
            return mTimeFormat.format(it)
        }
        return ""
    }

    fun getInteractionTime(): String {
        getCreationDate()?.let {
            // The elapsed time is counted in whole seconds, and hours is the total rather than
            // wrapping at 24. For example, 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as
            // "1 hours ago".
            val diff = (Date().time - it.time) / 1000
            val hours = diff / (60 * 60)
            val min = (diff % (60 * 60)) / 60
            val sec = (diff % (60 * 60)) % 60

            return when {
                // Only more than 24 whole hours shows a date; exactly 24 hours still reads "24
                // hours ago".
                hours > 24 -> {
                    mTimeMonthFormat.timeZone = TimeZone.getDefault()
                    mTimeMonthFormat.format(it)
                }

                hours > 0 -> String.format(
                    Locale.getDefault(), "%d %s", hours, "hours ago"
                )

                min > 0 -> String.format(
                    Locale.getDefault(), "%d %s", min, "minutes ago"
                )

                // Under 30 seconds, and a future createdAt where each part is zero or negative,
                // both fall through to "just now".
                sec >= 30 -> String.format(
                    Locale.getDefault(), "%d %s", sec, "seconds ago"
                )

                else -> "just now"
            }
        }

        return ""
    }

}
