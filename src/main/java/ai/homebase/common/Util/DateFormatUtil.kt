/*
 * Parses timestamp strings in "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" form, mostly read as UTC, and
 * turns them into display text or range checks against the current time. Each formatter is a
 * single SimpleDateFormat instance held by this object and shared by every caller. Several methods
 * set a time zone on these formatters before use, and that zone stays in effect for later calls.
 * Range checks compare the parsed instant with bounds built from the fixed millisecond lengths in
 * TimePeriodMs, where a month is 30 days and a year is 365. Parse failures are logged and returned
 * as false or an empty string instead of being thrown.
 */
package ai.homebase.common.Util

import ai.homebase.common.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.extensions.stringFormat
import android.content.res.Resources
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

object DateFormatUtil {
    @JvmStatic
    var fullUTCInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    var DateUTCInput = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * These formatters parse and format in the device's default zone, which the checks below use
     * to cut the current time down to local boundaries.
     */
    private val DateLocalInput = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val FullLocalInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val MonthYear = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
    private val MonthDayYear = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
    private val ShortMonthDay = SimpleDateFormat("MMM dd", Locale.getDefault())
    private val ShortMonthDayYear = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    private val HourMinute = SimpleDateFormat("h:mm a", Locale.getDefault())
    private val UserSessionFormat = SimpleDateFormat("MMM dd, yyyy 'at' h:mm a", Locale.getDefault())

    fun isSameDay(day1: String, day2: String?): Boolean {
        if (day1.isEmpty() || day2 == null) return false
        try {
            // parse reads only the leading date and ignores trailing text, so a full timestamp is
            // compared by its UTC calendar day.
            val d1 = DateUTCInput.parse(day1)
            val d2 = DateUTCInput.parse(day2)
            return d1 == d2
        } catch (e: ParseException) {
            Logger.error(e)
        }
        return false
    }

    fun isToday(day: String?): Boolean {
        if (day.isNullOrEmpty()) return false
        DateUTCInput.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val date = fullUTCInput.parse(day)
            // Formatting now and parsing it back through a date-only pattern gives local midnight
            // today; the window ends 24 hours later.
            val todayString = DateLocalInput.format(Date())
            val todayDateWithoutTime = DateLocalInput.parse(todayString)
            val tomorrowDateWithoutTime = Date(todayDateWithoutTime.time + TimePeriodMs.Day.ms)
            // Both bounds are strict, so a timestamp exactly at local midnight returns false.
            return date.after(todayDateWithoutTime) && date.before(
                tomorrowDateWithoutTime
            )
        } catch (e: ParseException) {
            Logger.error(e)
            return false
        }
    }

    fun isThisWeek(day: String?): Boolean {
        if (day.isNullOrEmpty()) return false
        try {
            val date = fullUTCInput.parse(day)
            // The round trip through the full pattern keeps the time of day and drops only
            // milliseconds, so the window runs from now minus 7 days to now plus 24 hours.
            val todayString = FullLocalInput.format(Date())
            val todayDateWithoutTime = FullLocalInput.parse(todayString)
            val tomorrowDateWithoutTime = Date(todayDateWithoutTime.time + TimePeriodMs.Day.ms)
            val weekAgoDay = Date(todayDateWithoutTime.time - TimePeriodMs.Week.ms)
            return date.after(weekAgoDay) && date.before(tomorrowDateWithoutTime)
        } catch (e: ParseException) {
            Logger.error(e)
            return false
        }
    }

    fun isThisMonth(day: String?): Boolean {
        if (day.isNullOrEmpty()) return false
        try {
            // The input is read with the date-only format, so any time part is ignored and the day
            // starts at UTC midnight; the window runs from 30 days ago to one day ahead.
            val date = DateUTCInput.parse(day)
            val todayString = FullLocalInput.format(Date())
            val todayDateWithoutTime = FullLocalInput.parse(todayString)
            val tomorrowDateWithoutTime = Date(todayDateWithoutTime.time + TimePeriodMs.Day.ms)
            val monthAgoDay = Date(todayDateWithoutTime.time - TimePeriodMs.Month.ms)
            return date.after(monthAgoDay) && date.before(tomorrowDateWithoutTime)
        } catch (e: ParseException) {
            Logger.error(e)
            return false
        }
    }

    fun isThisYear(day: String?): Boolean {
        if (day.isNullOrEmpty()) return false
        try {
            val date = DateUTCInput.parse(day)
            val todayString = FullLocalInput.format(Date())
            val todayDateWithoutTime = FullLocalInput.parse(todayString)
            // The lower bound is 30 days back and the upper bound is 365 days ahead of now.
            val monthAgoDay = Date(todayDateWithoutTime.time - TimePeriodMs.Month.ms)
            val nextYear = Date(todayDateWithoutTime.time + TimePeriodMs.Year.ms)
            return date.after(monthAgoDay) && date.before(nextYear)
        } catch (e: ParseException) {
            Logger.error(e)
            return false
        }
    }

    fun getMonthYear(input: String?, inputFormat: SimpleDateFormat): String {
        if (input.isNullOrEmpty()) return ""
        try {
            // Output is the full month name and year in the default locale.
            return MonthYear.format(inputFormat.parse(input))
        } catch (e: ParseException) {
            Logger.error(e)
            return ""
        }
    }

    fun getMonthDay(input: String?, inputFormat: SimpleDateFormat): String {
        if (input.isNullOrEmpty()) return ""
        try {
            return ShortMonthDay.format(inputFormat.parse(input))
        } catch (e: ParseException) {
            Logger.error(e)
            return ""
        }
    }

    fun getMonthDayYear(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        try {
            // Requires a full timestamp; a date-only string fails to parse and yields "".
            return ShortMonthDayYear.format(fullUTCInput.parse(input))
        } catch (e: ParseException) {
            Logger.error(e)
            return ""
        }
    }

    fun getTimeSplit(input: String?, resources: Resources): String {
        if (input.isNullOrEmpty()) return ""
        try {
            fullUTCInput.timeZone = TimeZone.getTimeZone("UTC")
            MonthDayYear.timeZone = TimeZone.getDefault()
            val messageTime = fullUTCInput.parse(input)
            val current = Date()
            val now = current.time
            // The age is in milliseconds. A timestamp in the future gives a negative value, which
            // falls into the first branch and reads as just now.
            val difference = (now - messageTime.time).toFloat()
            var result = ""
            when {
                difference < TimePeriodMs.Minute.ms -> {
                    result = resources.getString(R.string.time_split_just_now)
                }
                difference < TimePeriodMs.Hour.ms -> {
                    // Whole minutes are rounded down: 150000 ms is 2.5 minutes and shows as 2.
                    val min = floor((difference / TimePeriodMs.Minute.ms)).toInt()
                    result = resources.getString(R.string.time_split_mins_ago).stringFormat(min)
                }
                difference < TimePeriodMs.Day.ms -> {
                    val hours = floor((difference / TimePeriodMs.Hour.ms)).toInt()
                    result = resources.getString(R.string.time_split_hours_ago).stringFormat(hours)
                }
                difference < TimePeriodMs.Week.ms -> {

                    val days = floor((difference / TimePeriodMs.Day.ms)).toInt()
                    result = resources.getString(R.string.time_split_days_ago).stringFormat(days)
                }
                // This branch covers 7 up to 30 days, so it yields 1 to 4 weeks.
                difference < TimePeriodMs.Month.ms -> {
                    val weeks = floor((difference / TimePeriodMs.Week.ms)).toInt()
                    result =
                        resources.getString(R.string.time_split_weeks_ago).stringFormat(weeks)
                }
                else -> {
                    // Past 30 days the template receives the local MM/dd/yyyy date instead of a
                    // count.
                    result = resources.getString(R.string.time_split_months_ago)
                        .stringFormat(MonthDayYear.format(messageTime))
                }
            }

            return result
        } catch (e: ParseException) {
            Logger.error(e)
            return ""
        }
    }

    fun getHourMinuteFromDate(date: Date?): String {
        if (date == null) return ""
        // Nothing here sets this formatter's zone, so it formats in the default zone it was
        // created with.
        return HourMinute.format(date)
    }

    fun getUserSessionFormat(input: String?): String {
        // Only null is screened here: an empty string reaches parse, which throws, and the error
        // is logged before "" is returned.
        if (input == null) return ""
        fullUTCInput.timeZone = TimeZone.getTimeZone("UTC")
        UserSessionFormat.timeZone = TimeZone.getDefault()
        try {
            return UserSessionFormat.format(fullUTCInput.parse(input))
        } catch (e: ParseException) {
            Logger.error(e)
        }
        return ""
    }

    /**
     * These are fixed lengths that ignore calendar and daylight-saving changes; Month is
     * 2,592,000,000 ms.
     */
    private enum class TimePeriodMs(val ms: Long) {
        Minute(1000L * 60),
        Hour(1000L * 60 * 60),
        Day(1000L * 60 * 60 * 24),
        Week(1000L * 60 * 60 * 24 * 7),
        Month(1000L * 60 * 60 * 24 * 30),
        Year(1000L * 60 * 60 * 24 * 365),
    }
}
