/*
 * Shows a building's spaces in a RecyclerView as one header row followed by the entries whose
 * names match a search text. applyFilter rebuilds the private data list from items and redraws
 * everything, and the view-type, creation and binding methods all read that same list by position.
 * The header shows the building name, or a no-result message when nothing matched. Tapping an
 * entry passes its ISpace to onItemSelected.
 */
package ai.homebase.installer.ui.unit.adapter

import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.model.Building
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.installer.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class UnitListAdapter (val building: Building, val items: List<ISpace>, val onItemSelected: (ISpace) -> Unit) : RecyclerView.Adapter<UnitListAdapter.BaseVH>() {

    /**
     * The header is always at index 0, followed by one ItemData per matching space in the order of
     * items.
     */
    private var data: List<BaseData> = listOf()
    private var currentFilter: String = ""
    /**
     * This runs after data and currentFilter are set because they are declared above it, so the
     * first layout lists every item.
     */
    init { applyFilter() }

    fun applyFilter(query: String = "") {
        currentFilter = query.trim()
        // A blank query keeps all items; any other query keeps names containing it, ignoring case.
        // For example, " a1 " trims to "a1", keeps "A101" and drops "B202", giving [Header,
        // Item(A101)].
        val matchingItems = if (currentFilter.isNotEmpty()) {
            items.filter { it.name.contains(currentFilter, true) }
        } else {
            items
        }
        // With no match, the list is the header alone, which HeaderVH reads as the no-result case.
        if (matchingItems.isEmpty()) {
            data = (listOf<BaseData>() + BaseData.HeaderData)
            notifyDataSetChanged()
        } else {
            data = (listOf<BaseData>() + BaseData.HeaderData)
            data = data + matchingItems.map { BaseData.ItemData(it) }
            notifyDataSetChanged()
        }
    }

    /**
     * The ordinal is mapped back with DataType.values()[viewType] in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        if (data[position] is BaseData.HeaderData)
            DataType.Header.ordinal
        else
            DataType.Item.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH =
        with(DataType.values()[viewType]) {
            when (this) {
                DataType.Header -> HeaderVH(LayoutInflater.from(parent.context).inflate(this.resource, parent, false))
                else -> ItemVH(LayoutInflater.from(parent.context).inflate(this.resource, parent, false))
            }
        }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) = holder.onBind(position)

    enum class DataType(val resource: Int) {
        Header(R.layout.item_header),
        Item(R.layout.item_unit),
    }

    sealed class BaseData {
        object HeaderData : BaseData()
        class ItemData(val item: ISpace) : BaseData()
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) {}
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.tvHeader).text = when {
                // A size of 1 means only the header is present.
                data.size <= 1 -> getString(R.string.no_result_found_for_search)
                else -> building.buildingName
            }
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            (data[position] as BaseData.ItemData).run {
                itemView.findViewById<HBDeviceLine>(R.id.lineItem).apply {
                    setPrimaryText(item.name)
                    itemView.setOnClickListener {
                        onItemSelected(item)
                    }
                }

                // Extra bottom margin for the last item
                (itemView.layoutParams as RecyclerView.LayoutParams).run {
                    // The margin is also reset to 0 because holders are recycled. A holder that
                    // was last would otherwise keep its 20dp margin when it is reused higher up.
                    bottomMargin = if (position == this@UnitListAdapter.data.size-1) {
                        ScreenUtil.dpToPx(itemView.context, 20)
                    } else {
                        0
                    }
                    itemView.layoutParams = this
                }
            }
        }
    }

}
