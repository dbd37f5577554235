/*
 * Displays building resources under one header row, backed by a mutable list whose index 0 is the
 * HeaderData marker and whose later entries each wrap one resource. Each entry's sealed-class kind
 * picks a DataType, and its ordinal serves as the view type. View holders read that list directly
 * by adapter position. Reordering and removal edit the list in place and notify the RecyclerView,
 * so getItems returns the resources in their current, user-edited order.
 */
package ai.homebase.admin.ui.location.adapter

import ai.homebase.admin.R
import ai.homebase.common.Network.response.BuildingResource
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.extensions.android.getString

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class LocationResourceAdapter(
    items: List<BuildingResource>,
    val onItemSelected: (BuildingResource, Int) -> Unit
) : RecyclerView.Adapter<LocationResourceAdapter.BaseVH>(), IResourceAdapter {
    /**
     * The header is seeded first so it sits at index 0. The init block then appends each resource
     * after it, so adapter positions equal list indices.
     */
    private var data: ArrayList<BaseData> = arrayListOf(BaseData.HeaderData)

    init {
        items.forEach { data.add(BaseData.ItemData(it)) }
    }

    private enum class DataType(val resource: Int) {
        Header(R.layout.item_more_header),
        Item(R.layout.item_more)
    }

    sealed class BaseData {
        object HeaderData : BaseData()

        class ItemData(val item: BuildingResource) : BaseData()
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) {}
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            // The cast holds because getItemViewType gives the Item type only to ItemData entries,
            // so only they get an ItemVH.
            val itemData = data[position] as BaseData.ItemData
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setText(itemData.item.title)
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setIcon(itemData.item.resourceImageUrl)
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setTextSecondary(itemData.item.description)
            itemView.setOnClickListener {
                // Passes the row's current position: a removal above it does not bind it again.
                onItemSelected(itemData.item, adapterPosition)
            }

            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setChevronImage(R.drawable.ic_menu)
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // Only the final row gets the 20dp bottom margin. Every other row is reset to 0
            // because recycled holders keep the layout params from their earlier binding.
            params.bottomMargin =
                if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 20) else 0
            itemView.layoutParams = params
        }

    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.tvHeader).text = getString(R.string.resources)
        }
    }

    //region Adapter
    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder turns this ordinal back into a DataType through values(), so both
        // depend on the enum's declaration order.
        return if (data[position] is BaseData.HeaderData) DataType.Header.ordinal else DataType.Item.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        val type = DataType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(type.resource, parent, false)
        return when (type) {
            DataType.Header -> HeaderVH(view)
            DataType.Item -> ItemVH(view)
        }
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }
    //endregion

    override fun moveItemUp(position: Int) {
        // Position 1 is the first resource. Stopping at 1 or below keeps any resource from being
        // swapped into the header's slot.
        if (position <= 1)
            return

        // Swaps two entries in one expression: the right side reads data[position], the also block
        // overwrites data[position] with its predecessor, and the original value is then stored at
        // position - 1. For example, moving position 3 up exchanges entries 3 and 2.
        data[position - 1] = data[position].also { data[position] = data[position - 1] }
        notifyItemRangeChanged(position - 1, position)
    }

    override fun moveItemDown(position: Int) {
        // The last item has no successor to swap with
        if (position >= data.size - 1)
            return

        data[position + 1] = data[position].also { data[position] = data[position + 1] }
        notifyItemRangeChanged(position, position + 1)
    }

    override fun removeItem(position: Int) {
        // Positions are data indices, so no header offset is applied before removal.
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItems(): List<BuildingResource> {
        // filterIsInstance drops the header marker, leaving only the wrapped resources in display
        // order.
        return data.filterIsInstance(BaseData.ItemData::class.java).map { it.item }
    }
}
