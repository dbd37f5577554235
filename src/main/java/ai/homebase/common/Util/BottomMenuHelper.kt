/*
 * Adds a numeric badge view, inflated from a layout, to one item of a bottom navigation bar, and
 * removes it again. showBadge always calls removeBadge first, so repeated calls replace the badge
 * instead of stacking copies. removeBadge finds the badge only by its position among the item's
 * children, so it depends on addView appending it last.
 */
package ai.homebase.common.Util

import ai.homebase.common.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView

class BottomMenuHelper {
    fun showBadge(
        context: Context,
        bottomNavigationView: BottomNavigationView,
        @IdRes itemId: Int,
        number: Int
    ) {
        removeBadge(bottomNavigationView, itemId)
        // A count of zero leaves the item with no badge, because the old one was already removed
        // above.
        if (number == 0) return

        val bottomNavigationItemView: BottomNavigationItemView =
            bottomNavigationView.findViewById(itemId) ?: return

        val badge: View = LayoutInflater.from(context)
            .inflate(R.layout.chat_badge_layout, bottomNavigationView, false)

        val text = badge.findViewById<TextView>(R.id.tvChatBadge)
        // Counts of ten or more are capped in the label: 25 shows as "9+", while 7 shows as "7".
        if (number < 10) text.text = String.format("%d", number)
        else text.text = String.format("%d+", 9)


        bottomNavigationItemView.addView(badge)
    }

    fun removeBadge(bottomNavigationView: BottomNavigationView, @IdRes itemId: Int) {
        val bottomNavigationItemView: BottomNavigationItemView =
            bottomNavigationView.findViewById(itemId) ?: return

        // The badge, when present, is the item's third child
        if (bottomNavigationItemView.childCount == 3)
            bottomNavigationItemView.removeViewAt(2)
    }
}
