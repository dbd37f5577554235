/*
 * Shows a selectable list of buildings under a single header row, and marks the row whose building
 * id matches the current building. Position 0 is always the header, and the building at list index
 * i appears at adapter position i + 1. For that reason the count adds one, and item rows subtract
 * one both when binding and when handling a tap. Each holder binds itself through
 * BaseViewHolder.onBind, and a tap on an item row passes that building to the
 * BuildingSelectListener.
 */
package ai.homebase.admin.ui.account.adapter

import ai.homebase.admin.R
import ai.homebase.common.model.Building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class AccountBuildingAdapter(
    private val buildings: List<Building>,
    private val currentBuilding: Building,
    private val mListener: BuildingSelectListener
) : RecyclerView.Adapter<AccountBuildingAdapter.BaseViewHolder>() {

    companion object {
        val VIEW_HEADER = 0
        val VIEW_ITEM = 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is a header. With an empty list the count is 1, so the header is the
        // only row shown.
        return if (position == 0) VIEW_HEADER else VIEW_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == VIEW_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_account_building_list_header, parent, false)
            ViewHolderHeader(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_account_building_list, parent, false)
            ViewHolderItem(view)
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.onBind(position)
    }

    /**
     * The extra row is the header. For example, 3 buildings give 4 rows: the header plus positions
     * 1 to 3.
     */
    override fun getItemCount() = buildings.size + 1

    inner class ViewHolderHeader(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            if (buildings.isEmpty()) {
                itemView.findViewById<TextView>(R.id.tvHeader)
                    .setText(R.string.account_building_list_header_error)
            } else {
                itemView.findViewById<TextView>(R.id.tvHeader)
                    .setText(R.string.account_building_list_header)
            }

        }

    }

    inner class ViewHolderItem(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            // Maps the adapter position back to a list index. getOrNull leaves the row's views
            // untouched if the index falls outside the list.
            buildings.getOrNull(position - 1)?.let {
                itemView.findViewById<TextView>(R.id.tvBuildingName).text = it.buildingName
                // Matches by id rather than by object, so an equal building from another source
                // still shows the check mark.
                if (it.id == currentBuilding.id) {
                    itemView.findViewById<ImageView>(R.id.tvBuildingChecked).visibility =
                        View.VISIBLE
                } else {
                    // GONE must be set explicitly because recycled holders may still show the mark
                    // from a previous binding.
                    itemView.findViewById<ImageView>(R.id.tvBuildingChecked).visibility = View.GONE
                }
            }

            itemView.findViewById<ConstraintLayout>(R.id.clItemParent)
                .setOnClickListener {
                    // Reads adapterPosition when the tap happens rather than the position captured
                    // at bind time, then drops the header offset.
                    val building = buildings[adapterPosition - 1]
                    mListener.onBuildingSelected(building)
                }
        }

    }

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The default does nothing. Each subclass binds its own views from the adapter's state.
         */
        open fun onBind(position: Int) {}
    }

    interface BuildingSelectListener {
        fun onBuildingSelected(building: Building)
    }
}
