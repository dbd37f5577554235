/*
 * Shows filter type names as a checkbox list and keeps the checked names in currentSelection,
 * which the owner reads back after each change. Tapping a row toggles its checkbox, updates the
 * selection and then calls onItemSelected. clearFilters empties the selection and redraws every
 * row.
 */
package ai.homebase.admin.ui.main.notification

import ai.homebase.admin.R
import ai.homebase.common.Util.ScreenUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class NotificationTypeFilterAdapter(
    var data: List<String>,
    var currentSelection: ArrayList<String>,
    val onItemSelected: ((String) -> Unit),
) : RecyclerView.Adapter<NotificationTypeFilterAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // All rows use the same single layout, so viewType is ignored.
        val view = LayoutInflater.from(parent.context).inflate(DataType.Item.resource, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(position = position)
    }

    fun clearFilters() {
        // This swaps in a new list rather than clearing the old one, so callers must read
        // currentSelection again afterwards.
        currentSelection = ArrayList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(position: Int) {
            val item = data[position]

            // The name is lower-cased and then its first letter is capitalised, e.g. "NEW_LEASE"
            // shows as "New_lease".
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.toLowerCase().capitalize()
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = currentSelection.contains(item)

            itemView.setOnClickListener {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).toggle()
                // The checkbox state after toggling decides whether the item is added or removed.
                if (itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked) {
                    // Until the first copy on the next line, this changes the list that was passed
                    // into the constructor.
                    currentSelection.add(item)
                } else {
                    currentSelection.remove(item)
                }

                // Copies the list without duplicates, keeping first-seen order.
                currentSelection = ArrayList(currentSelection.distinct())

                // Runs after the selection is updated, so the callback sees the new count.
                onItemSelected(item)
            }

            // The last item gets extra bottom padding
            if (position == data.size - 1) {
                itemView.findViewById<ConstraintLayout>(R.id.clParent).setPadding(0, 0, 0, ScreenUtil.dpToPx(itemView.context, 90))
            } else {
                // Rows are recycled, so the padding is reset here to keep the 90dp padding off
                // non-last rows.
                itemView.findViewById<ConstraintLayout>(R.id.clParent).setPadding(0, 0, 0, 0)
            }
        }
    }

    private enum class DataType(val resource: Int) {
        Item(R.layout.item_notification_filter)
    }
}
