/*
 * Wraps the Int moneyFormat extension as a function on a plain object.
 */
package ai.homebase.common.Util

import ai.homebase.common.extensions.moneyFormat

object MoneyFormatUtil {
    fun format(value: Int): String {
        return value.moneyFormat()
    }
}
