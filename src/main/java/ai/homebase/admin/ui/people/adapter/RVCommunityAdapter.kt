/*
 * Lists buildings as checkable rows under one header, for filtering people by community. The
 * header is always at position 0 and the buildings follow in the given order. Tapping a row
 * toggles its checkbox, reports the building id and new checked state to onSelected, then mirrors
 * the change in currentBuildings, which is also what sets each checkbox when a row is bound again.
 */
package ai.homebase.admin.ui.people.adapter

import ai.homebase.admin.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.model.Building
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

class RVCommunityAdapter(
    private val buildings: List<Building>,
    private var currentBuildings: ArrayList<Int>,
    private val onSelected: (Int, Boolean) -> Unit
):
    RecyclerView.Adapter<RVCommunityAdapter.BaseVH>() {

    // List of data
    private var data = ArrayList<BaseData>()

    /**
     * With the header first, the building at index i of buildings sits at adapter position i + 1;
     * ItemEmpty is never added here.
     */
    init {
        data.add(BaseData.HeaderData)
        buildings.forEach { data.add(BaseData.ItemData(it)) }
    }

    override fun getItemViewType(position: Int): Int =
        if (data[position] is BaseData.HeaderData) DataType.Header.ordinal else DataType.Item.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH =
        when (val type = DataType.values()[viewType]) {
            DataType.Header -> HeaderVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))
            DataType.Item -> ItemVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))
            else -> EmptyVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))
        }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    //region View Holders

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.tvHeader).text = getString(R.string.communities)
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val data = data[position] as BaseData.ItemData
            itemView.findViewById<TextView>(R.id.tvTitle).text = data.building.buildingName
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox)
                .isChecked = currentBuildings.contains(data.building.id)

            // The listener is replaced on each bind, so a click always acts on the building now
            // shown in this view.
            itemView.setOnClickListener {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).toggle()
                onSelected.invoke(
                    data.building.id,
                    itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
                )

                // Keeping currentBuildings in step with the checkbox makes later rebinds show the
                // result of this tap.
                if (itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked)
                    currentBuildings.add(data.building.id)
                else
                    currentBuildings.remove(data.building.id)
            }
        }
    }

    inner class EmptyVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            val data = data[position] as BaseData.ItemEmpty
            Logger.error("PEOPLE :: Showing empty state")
        }
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) {
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // Only the last row gets a 20dp bottom margin; with two buildings data.size is 3, so
            // position 2 gets it, and every other row is reset to 0 because views are recycled.
            params.bottomMargin = if (position == (data.size - 1)) ScreenUtil.dpToPx(itemView.context, 20) else 0
            itemView.layoutParams = params
        }
    }

    //endregion

    //region Data

    sealed class BaseData {
        object HeaderData : BaseData()
        class ItemData(val building: Building) : BaseData()
        object ItemEmpty : BaseData()
    }

    /**
     * Ordinals double as view types, so reordering these entries changes which layout each view
     * type inflates.
     */
    private enum class DataType(val resource: Int) {
        Header(R.layout.item_base_header),
        Item(R.layout.item_community_filter)
    }

    //endregion
}
