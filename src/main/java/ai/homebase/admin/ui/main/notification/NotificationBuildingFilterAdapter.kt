/*
 * Shows one checkbox row per building in a list and tracks which building ids are checked in
 * `currentSelection`. The list and the selection are passed in when the adapter is built. Tapping
 * a row flips its checkbox, updates the selection and then calls `onItemSelected`. Callers read
 * `currentSelection` afterwards, not a reference kept from construction, because clicks and
 * `clearFilters` replace the list object.
 */
package ai.homebase.admin.ui.main.notification

import ai.homebase.admin.R
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.model.FilterBuilding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * `currentSelection` holds building ids, and a row is shown checked when its id is in this list.
 */
class NotificationBuildingFilterAdapter(
    var data: List<FilterBuilding> = listOf(),
    var currentSelection: ArrayList<Int>,
    val onItemSelected: (FilterBuilding) -> Unit
) : RecyclerView.Adapter<NotificationBuildingFilterAdapter.ViewHolder>() {
    private enum class DataType(val resource: Int) {
        Item(R.layout.item_notification_filter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(DataType.Item.resource, parent, false)
        return ViewHolder(layout)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(position)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up on every bind, so a recycled holder picks up the current row's
         * state.
         */
        fun onBind(position: Int) {
            val item = data[position]
            val title = itemView.findViewById<TextView>(R.id.tvTitle)
            title.text = item.buildingName

            val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkbox)
            checkBox.isChecked = currentSelection.contains(item.buildingId)

            // The click toggles the box first, so the checkbox's new state decides whether the id
            // is added or removed.
            itemView.setOnClickListener {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).toggle()

                val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkbox)
                if (checkBox.isChecked) {
                    currentSelection.add(item.buildingId)
                } else {
                    currentSelection.remove(item.buildingId)
                }

                // Builds a new de-duplicated list, for example [4, 4, 7] becomes [4, 7], so any
                // earlier reference to the old list goes stale.
                currentSelection = ArrayList(currentSelection.distinct())
                onItemSelected(item)
            }

            // Only the last row gets 90 dp of bottom padding, and every other row is reset to zero
            // because holders are recycled.
            if (position == data.size - 1) {
                itemView.findViewById<ConstraintLayout>(R.id.clParent)
                    .setPadding(0, 0, 0, ScreenUtil.dpToPx(itemView.context, 90))
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.clParent).setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, then rebinds every row so all
     * boxes show unchecked.
     */
    fun clearFilters() {
        currentSelection = ArrayList()
        notifyDataSetChanged()
    }
}
