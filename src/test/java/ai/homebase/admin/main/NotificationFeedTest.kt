/*
 * Seeds the StandIn server with notifications, signs in and drives NotificationFragment's feed. It
 * covers paging as the list is scrolled and dragged, the reload and mark-seen step on a pull, the
 * section an old notice lands in, and the building and type filter screens. Each test assigns main
 * first, and the private helpers look the fragment and its list up again on every call. Feed
 * contents are compared as one shown-text string whose entries, including the New, This month and
 * Older headers, are separated by |.
 */
package ai.homebase.admin.main

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.shownText
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.notification.NotificationBuildingFilterFragment
import ai.homebase.admin.ui.main.notification.NotificationFragment
import ai.homebase.admin.ui.main.notification.NotificationTypeFilterFragment
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBPillButton
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.ServerState
import server.str
import java.util.concurrent.TimeUnit

/** The notification feed (paging, mark seen) and its filters by building and by type. */
@RunWith(RobolectricTestRunner::class)
class NotificationFeedTest : StandInTest() {
    /**
     * Each test sets this first; page(), feed() and pill() throw if called before that.
     */
    private lateinit var main: MainActivity
    private fun page() = main.shown<NotificationFragment>()!!.view!!
    private fun feed() = page().findViewById<RecyclerView>(R.id.rvNotifications).shownText()
    private fun pill(id: Int) = page().findViewById<HBPillButton>(id)

    /** A drag up on the list, as a finger scrolling it. */
    private fun RecyclerView.drag() {
        // Every event shares down time t. The finger goes down at the list's centre, moves up 40
        // px five times, 10 ms apart, to y - 200, and lifts there 60 ms after the down. The list
        // therefore scrolls towards its end, as it would under a real swipe.
        val t = SystemClock.uptimeMillis()
        val x = width / 2f
        val y = height / 2f
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        (1..5).forEach { dispatchTouchEvent(MotionEvent.obtain(t, t + it * 10, MotionEvent.ACTION_MOVE, x, y - it * 40, 0)) }
        dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0))
    }

    @Test
    fun `the feed shows its first page, loads the next on scrolling and is marked seen on a pull`() {
        val feeds = StandIn.server.state.feeds
        (1..30).forEach { i ->
            StandIn.server.state.notifications.add(JsonObject().apply {
                addProperty("id", "old-$i"); addProperty("feed_id", "feed-10"); addProperty("building_id", 100)
                addProperty("type", "access"); addProperty("message", "Old notice $i")
                // Each i gives a later created_at, and %02d keeps every value the same width, so
                // Old notice 30 is the newest of these and Old notice 1 the oldest.
                addProperty("created_at", "2026-10-%02d 10:00:00".format(i))
            })
        }
        main = signInToMain()
        idleUntil("the feed") { "Jordan Tenant moves in on March 1" in feed() }
        // Notices newer than the feed's last_seen_at sit first, under the New header.
        assertTrue(feed(), feed().startsWith("New|"))
        val list = page().findViewById<RecyclerView>(R.id.rvNotifications)
        // The first page holds 25 of the 35: the last of them is "Old notice 11".
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleUntil("the list's end") { "Old notice 11" in feed() }
        // Old notice 10 must not be on the first page; it may arrive only with the next one.
        assertFalse(feed(), "Old notice 10" in feed())
        val firstPage = list.adapter!!.itemCount
        // The rows the list is told of, through the adapter's insert and remove notices.
        var told = firstPage
        // Only range insert and remove notices change told. If the adapter reported the new page
        // through a full data-set change, told would stay at firstPage and the check below would
        // fail.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        list.drag()
        // The drag must load exactly ten more adapter items, the rest of the feed.
        idleUntil("the next page") { list.adapter!!.itemCount == firstPage + 10 }
        assertEquals(list.adapter!!.itemCount, told)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Appending | makes "Old notice 1|" match only the whole entry Old notice 1, even when it
        // is the last entry, and never Old notice 10 to 19.
        idleUntil("the last notice") { "Old notice 1|" in feed() + "|" }

        // A pull reloads the feed and, 2 s later, tells the server that the user has seen it.
        val seen = feeds.single().str("last_seen_at")
        page().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        // Waits, with 5_000 passed to idleUntil, for the server's last_seen_at to differ from the
        // value captured above.
        idleUntil("last-seen-at on the server", 5_000) { StandIn.server.state.feeds.single().str("last_seen_at") != seen }
        // This pull comes after the mark-seen, so every notice is now older than last_seen_at and
        // the New header must be gone.
        page().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        idleUntil("the feed without new notifications") { "Jordan Tenant" in feed() && !feed().startsWith("New|") }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun `a notification two months old is filed under Older`() {
        // With last_seen_at set to now, the old notice cannot be New and must fall under a dated
        // section.
        StandIn.server.state.feeds.single().addProperty("last_seen_at", ServerState.now())
        StandIn.server.state.notifications.add(JsonObject().apply {
            addProperty("id", "old-1"); addProperty("feed_id", "feed-10"); addProperty("building_id", 100)
            addProperty("type", "access"); addProperty("message", "Two months ago")
            // Sixty days back is always outside the current month, whatever day the test runs.
            addProperty("created_at", ServerState.date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60)))
        })
        main = signInToMain()
        idleUntil("the feed") { "Two months ago" in feed() }
        // Takes the text before the notice, splits it on | and keeps the last This month or Older
        // entry, which is the header of the notice's section; for example, "Older|Two months ago"
        // gives Older.
        assertEquals(feed(), "Older", feed().substringBefore("Two months ago").split("|").last { it == "This month" || it == "Older" })
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun `the building and type filters are sent with the feed request and the list shows what matches`() {
        main = signInToMain()
        idleUntil("the feed and its filter pills") { "Lobby painting" in feed() && pill(R.id.pLocations).isShown }
        // The click goes to the pill's inner clParent view.
        fun open(id: Int) = pill(id).findViewById<View>(R.id.clParent).performClick()
        // The fragment lambda looks the filter screen up afresh on each use. After one pick, the
        // screen's last text must read Apply 1 filter before save is tapped.
        fun choose(fragment: () -> View?, row: String) {
            idleUntil("the filter's rows") { fragment()?.shownText()?.contains(row) == true }
            fragment()!!.findViewById<RecyclerView>(R.id.rv).row(row).performClick()
            assertEquals("Apply 1 filter", fragment()!!.shownText().substringAfterLast("|"))
            fragment()!!.findViewById<HBButton>(R.id.buttonSave).tap()
        }
        open(R.id.pLocations)
        choose({ main.shown<NotificationBuildingFilterFragment>()?.view }, "Cedar Lofts")
        // Waits until the filter screen has closed and Riley Resident's notice has left the feed.
        idleUntil("Cedar Lofts' notifications") { main.shown<NotificationBuildingFilterFragment>() == null && "Riley Resident" !in feed() }
        assertTrue(feed(), "Lobby painting" in feed() && "New maintenance request" in feed())
        assertEquals("1 location", pill(R.id.pLocations).getText())

        open(R.id.pActivity)
        choose({ main.shown<NotificationTypeFilterFragment>()?.view }, "Announcement")
        // The type filter is added to the building filter, so the feed keeps only Cedar Lofts'
        // announcements.
        idleUntil("Cedar Lofts' announcements") { main.shown<NotificationTypeFilterFragment>() == null && "New maintenance request" !in feed() }
        assertTrue(feed(), "Lobby painting" in feed())
        assertEquals("1 activity", pill(R.id.pActivity).getText())

        // Clear all on the type filter: every type of Cedar Lofts again.
        open(R.id.pActivity)
        idleUntil("the type filter") { main.shown<NotificationTypeFilterFragment>() != null }
        // Clear all is on the activity's toolbar menu while the type filter is open; Save then
        // applies no type filter.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuNotificationClearAll, 0)
        main.shown<NotificationTypeFilterFragment>()!!.view!!.findViewById<HBButton>(R.id.buttonSave).tap()
        idleUntil("all of Cedar Lofts' notifications") { "New maintenance request" in feed() }
        assertEquals("Activity", pill(R.id.pActivity).getText())
        // Clearing the type filter leaves the building filter in place, so Riley Resident's notice
        // stays out.
        assertFalse(feed(), "Riley Resident" in feed())
    }
}
