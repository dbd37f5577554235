package ai.homebase.common.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal layout manager for a value slider: when scrolling stops, the item nearest the
 * centre snaps to it and becomes the selected one.
 */
class SliderLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    interface OnItemSelectedListener {
        fun onItemSelected(layoutPosition: Int)
        fun onItemDeselected(oldPosition: Int)
    }

    var callback: OnItemSelectedListener? = null

    /**
     * The selected adapter position, or -1 before anything is selected.
     */
    var currentPosition = -1
        private set

    private var scrollEnabled = true
    private var recyclerView: RecyclerView? = null

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        view.onFlingListener = null
        LinearSnapHelper().attachToRecyclerView(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        val parent = recyclerView ?: return
        val centre = parent.width / 2f
        // The child whose middle lies nearest the slider's middle is the selected one.
        var nearest: Int = RecyclerView.NO_POSITION
        var nearestDistance = Float.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - centre)
            if (distance < nearestDistance) {
                nearestDistance = distance
                nearest = getPosition(child)
            }
        }
        if (nearest == RecyclerView.NO_POSITION || nearest == currentPosition) return
        val old = currentPosition
        currentPosition = nearest
        if (old >= 0) callback?.onItemDeselected(old)
        callback?.onItemSelected(nearest)
    }
}
