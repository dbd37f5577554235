/*
 * Turns a list of integers into a horizontal row of fixed-width text cells and reports taps by
 * adapter position. setData swaps in the whole list and rebinds every row. Each bind sets the text
 * back to gray, so a colour set elsewhere lasts only until that row is bound again.
 */
package ai.homebase.common.ui.widget

import ai.homebase.common.R
import ai.homebase.common.enums.ClimateMode
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one value per item (temperatures for ClimateRecyclerView), each in a TextView with id
 * textViewThermostatGoalValue, drawn gray until its position is selected.
 */
class SliderAdapter(val mode: ClimateMode) : RecyclerView.Adapter<SliderAdapter.ViewHolder>() {

    interface Callback {
        fun onItemClicked(position: Int)
    }

    private var data: List<Int> = emptyList()
    private var callback: Callback? = null

    /**
     * The given list is kept by reference, not copied.
     */
    fun setData(values: List<Int>) {
        data = values
        notifyDataSetChanged()
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(parent.context).apply {
            id = R.id.textViewThermostatGoalValue
            gravity = Gravity.CENTER
            textSize = 32f
            // This is 80 dp in pixels, for example 160 px at density 2.0.
            val width = (80 * resources.displayMetrics.density).toInt()
            layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = data[position].toString()
        holder.textView.setTextColor(holder.textView.resources.getColor(R.color.homebase_separator_light_gray))
        holder.textView.setOnClickListener {
            // The position is read at click time, not at bind time, so it stays right after items
            // move. It can be NO_POSITION (-1) while the row is being removed.
            callback?.onItemClicked(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = data.size

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
