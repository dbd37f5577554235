package ai.homebase.common.extensions

import android.content.res.Resources
import java.text.DecimalFormat
import kotlin.math.abs

/**
 * Truncates toward zero: 5 px at density 2.0 gives 2 dp, not 3.
 */
val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Also truncates: 3 dp at density 1.5 gives 4 px, since 4.5 is cut.
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts a money integer to money string format
 */
fun Int.moneyFormat() = DecimalFormat("'$'#,##0.00").format(abs(this) / 100.0)

/**
 * Converts an integer boolean value to Boolean
 * 1 is true
 * anything else is false
 */
fun Int.asBoolean() = this == 1

/**
 * Converts an Int value to Boolean
 * 0 is false
 * anything else is true
 */
fun Int.toBool() = this != 0
