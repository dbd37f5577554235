package ai.homebase.admin.main

import ai.homebase.admin.shownText
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.visibleFragments
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

inline fun <reified T : Fragment> MainActivity.shown(): T? =
    supportFragmentManager.visibleFragments().filterIsInstance<T>().firstOrNull()

/** The row of this list that shows [text]. */
fun RecyclerView.row(text: String): View =
    (0 until childCount).map { getChildAt(it) }.first { text in it.shownText() }

/** A pull on the list, as the user's swipe down ends: the layout's refresh listener runs. */
fun SwipeRefreshLayout.pull() {
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
