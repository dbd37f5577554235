package ai.homebase.common.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads a server time, by default "yyyy-MM-dd HH:mm:ss" in UTC. Unparsable input throws
 * ParseException.
 */
fun String.toDate(
    pattern: String = "yyyy-MM-dd HH:mm:ss",
    timeZone: TimeZone = TimeZone.getTimeZone("UTC")
): Date = SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = timeZone }.parse(this)!!

/**
 * Formats the date with the pattern, by default in the device's time zone.
 */
fun Date.formatTo(pattern: String, timeZone: TimeZone = TimeZone.getDefault()): String =
    SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = timeZone }.format(this)
