/*
 * Asks the owner for more notifications through the callback whenever a scroll-state change finds
 * the list near its end, throttled by a timestamp kept across calls.
 */
package ai.homebase.common.notification

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NotificationLayoutManager(context: Context, val loadMoreNotifications: () -> Unit) : LinearLayoutManager(context) {
    private var previousLoadTime = 0L;

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        val lastVisiblePosition = findLastCompletelyVisibleItemPosition();
        val firstVisiblePosition = findFirstCompletelyVisibleItemPosition();
        // Request more notifications once scrolled past the thresholds, at most once every 500 ms
        if ((itemCount - 15) <= lastVisiblePosition && firstVisiblePosition >= 5) {
            if (previousLoadTime + 500 < System.currentTimeMillis()) {
                loadMoreNotifications.invoke();
                previousLoadTime = System.currentTimeMillis()
            }
        }
    }
}
