/*
 * A horizontal temperature picker built on a RecyclerView, where each item is one whole value from
 * minTemp to maxTemp, so a temperature maps to the adapter position temperature minus minTemp.
 * SliderLayoutManager reports selection changes. The listener recolors the selected and deselected
 * item text and passes the temperature to climateCallback. setupAdapter must run before the other
 * update methods, because they cast adapter to SliderAdapter.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.ui.widget.SliderAdapter
import ai.homebase.common.ui.widget.SliderLayoutManager
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ClimateRecyclerView @JvmOverloads constructor(
    val contxt: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(
    contxt,
    attrs,
    defStyle
) {


    var climateCallback: Callback? = null
    private var minTemp = 55
    private var maxTemp = 85
    private var currentGoal = 55
    private var isFirstLoad = true
    var currMode = ClimateMode.Auto
        private set

    init {


        // Equal side padding lets the end values scroll toward the middle; a 1080px screen at 3x
        // density gives 540 - 120 = 420px per side.
        val padding: Int =
            ScreenUtil.getScreenWidth(context) / 2 -
                    ScreenUtil.dpToPx(context, 40)

        setPadding(padding, 0, padding, 0)


        val layoutManger = SliderLayoutManager(context)

        layoutManger.callback = object :SliderLayoutManager.OnItemSelectedListener{
            override fun onItemSelected(layoutPosition: Int) {
                // The newly selected item is colored for the current mode, then the listener
                // receives position plus minTemp.
                setPositionSelected(layoutPosition)
                climateCallback?.onItemSelected(getCurrentTemperature())
            }

            override fun onItemDeselected(oldPosition: Int) {
                // The item that lost selection goes back to the separator gray.
                layoutManger.findViewByPosition(oldPosition)?.findViewById<TextView>(R.id.textViewThermostatGoalValue)?.setTextColor(resources.getColor(R.color.homebase_separator_light_gray))
            }

        }

        layoutManager = layoutManger
    }

    fun enableScrolling() {
        (layoutManager as SliderLayoutManager).setScrollEnabled(true)
    }

    fun disableScrolling() {
        (layoutManager as SliderLayoutManager).setScrollEnabled(false)
    }

    /**
     * The position is current minus min, so 72 with min 55 jumps to position 17 before
     * updateAdapter runs.
     */
    fun setupAdapter(current: Int, min: Int, max: Int, mode: ClimateMode = ClimateMode.Off) {
        minTemp = min
        maxTemp = max
        registerAdapter()
        scrollToPosition(current - minTemp)
        updateAdapter(current, mode)
    }

    private fun registerAdapter() {
        // The adapter is built with currMode as it stands before updateAdapter stores the new
        // mode.
        adapter = SliderAdapter(currMode).apply {
            setData((minTemp..maxTemp).toList())
            setCallback(object : SliderAdapter.Callback {
                override fun onItemClicked(position: Int) {
                    // Tapping an item scrolls only when it is not already current; the selection
                    // result then arrives through the layout manager callback.
                    if ((layoutManager as SliderLayoutManager).currentPosition != position) {
                        smoothScrollToPosition(position)
                    }
                }
            })
        }
    }

    /**
     * Refills the full range, jumps to the stored goal, then smooth-scrolls so selection callbacks
     * fire.
     */
    fun preOffUpdate() {
        (adapter as SliderAdapter).setData((minTemp..maxTemp).toList())
        scrollToPosition(currentGoal - minTemp)
        smoothScrollToPosition(currentGoal - minTemp)
    }

    fun updateAdapter(current: Int, mode: ClimateMode = ClimateMode.Off) {
        if (mode == ClimateMode.Off || mode == ClimateMode.Auto) {
            // After 150 ms the list becomes just the current value; only the first load scrolls
            // again after that swap.
            android.os.Handler().postDelayed({
                (adapter as SliderAdapter).setData(listOf(current))
                if (isFirstLoad) {
                    scrollToTemp(current)
                    isFirstLoad = false
                }
            }, 150)

        }
        // Mode and goal are stored at once, before any delayed work runs, so preOffUpdate can
        // later return to currentGoal.
        currMode = mode
        currentGoal = current
        scrollToTemp(current)
    }

    private fun scrollToTemp(current: Int){
        android.os.Handler().postDelayed({
            val scrollPositon = current - minTemp
            val sliderLayoutManager = (layoutManager as SliderLayoutManager)

            // Scroll to position
            smoothScrollToPosition(scrollPositon)

            // Also invoke callback
            sliderLayoutManager.callback?.onItemSelected(scrollPositon)

        },100)
    }

    fun getCurrentTemperature(): Int {
        val currentPosition = (layoutManager as SliderLayoutManager).currentPosition
        // A negative position means nothing is selected yet, so minTemp is reported.
        return if (currentPosition < 0) {
            minTemp
        } else {
            currentPosition + minTemp
        }
    }

    fun setPositionSelected(layoutPosition: Int) {

        // Off and any other mode fall through to gray.
        val textColor = when (currMode) {
            ClimateMode.Cool -> resources.getColor(R.color.homebase_blue)
            ClimateMode.Heat -> resources.getColor(R.color.homebase_orange)
            ClimateMode.Auto -> resources.getColor(R.color.colorPrimaryDark)
            else -> resources.getColor(R.color.homebase_text_gray)
        }

        layoutManager?.findViewByPosition(layoutPosition)?.findViewById<TextView>(R.id.textViewThermostatGoalValue)?.setTextColor(textColor)

    }

    interface Callback {
        fun onItemSelected(selectedTemp: Int)
    }


}
