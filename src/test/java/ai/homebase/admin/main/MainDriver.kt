package ai.homebase.admin.main

import ai.homebase.admin.R
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.visibleFragments
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Like idleUntil, but the main looper's clock moves on too, so animations and delayed posts run. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** The texts shown in this view and its children, joined by "|". */
fun View.shownText(): String = when {
    !isShown -> ""
    this is TextView -> text.toString()
    this is ViewGroup -> (0 until childCount).map { getChildAt(it).shownText() }.filter { it.isNotEmpty() }.joinToString("|")
    else -> ""
}

inline fun <reified T : Fragment> MainActivity.shown(): T? =
    supportFragmentManager.visibleFragments().filterIsInstance<T>().firstOrNull()

fun MainActivity.tab(id: Int) {
    findViewById<BottomNavigationView>(R.id.bottomNavigationMain).findViewById<View>(id).performClick()
}

/** The row of this list that shows [text]. */
fun RecyclerView.row(text: String): View =
    (0 until childCount).map { getChildAt(it) }.first { text in it.shownText() }

/** A pull on the list, as the user's swipe down ends: the layout's refresh listener runs. */
fun SwipeRefreshLayout.pull() {
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** For @After: Robolectric runs the app's onCreate once per test in one class loader, and Glide's ViewTarget
 * keeps from an earlier test the flag that makes ApplicationBase's setTagId throw. A process runs onCreate once. */
fun freshGlideTag() {
    com.bumptech.glide.request.target.ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce")
        .apply { isAccessible = true }.setBoolean(null, false)
}
