/*
 * Shows a list whose first row is a header with the number of buildings and whose other rows show
 * one building each. Tapping a building row hands that building to the callback. The constructor
 * builds a flat list of row models once. getItemViewType maps each row to a DataType ordinal,
 * onCreateViewHolder turns that ordinal back into a layout and holder, and each holder's onBind
 * reads the same list by position. The list never changes after construction, so a new building
 * list needs a new adapter.
 */
package ai.homebase.admin.ui.location.adapter

import ai.homebase.admin.R
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.model.Building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class LocationSettingAdapter(
    val locations: List<Building>,
    val onItemSelected: (item: Building) -> Unit
) : RecyclerView.Adapter<LocationSettingAdapter.BaseVH>() {
    /**
     * Index 0 is always the header, so building i sits at index i + 1; three buildings give four
     * rows.
     */
    private var data: List<BaseData> = listOf(BaseData.HeaderData)


    // One header row, then one row per building
    init {
        locations
            .forEach {
                data = data.plus(BaseData.ItemData(it))
            }
    }


    override fun getItemViewType(position: Int): Int {
        return if (data[position] == BaseData.HeaderData) DataType.Header.ordinal
        else DataType.Item.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH =
        when (val type = DataType.values()[viewType]) {
            DataType.Header ->
                HeaderVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))

            else ->
                ItemVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))
        }

    override fun getItemCount(): Int =
        data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }


    private enum class DataType(@LayoutRes val resource: Int) {
        Header(R.layout.item_more_header),
        Item(R.layout.item_more)
    }

    sealed class BaseData {
        object HeaderData : BaseData()
        class ItemData(val item: Building) : BaseData()
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) {}
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            // Only the plural string is formatted with the count; the single-location string is
            // used as it is.
            itemView.findViewById<TextView>(R.id.tvHeader).text =
                if (locations.size == 1) getString(R.string.text_one_location)
                else getString(R.string.text_multi_location)
                    .format(locations.size)
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            // Only index 0 is the header, so every row this holder binds holds ItemData and the
            // cast succeeds.
            val item = (data[position] as BaseData.ItemData)
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).apply {
                setIcon(R.drawable.ic_location)
                setText(item.item.buildingName)
            }

            itemView.setOnClickListener { onItemSelected(item.item) }
        }
    }
}
