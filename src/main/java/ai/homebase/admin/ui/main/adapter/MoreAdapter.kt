/*
 * Builds a RecyclerView list of one section header followed by selectable rows, and reports taps
 * through a callback. The init block flattens the inputs into a list of sealed BaseData entries,
 * getItemViewType and onCreateViewHolder pick a header or row holder from each entry's DataType,
 * and each holder reads its entry back from that list by position when bound. Tapping a row passes
 * its AccountMoreItem to onItemSelected.
 */
package ai.homebase.admin.ui.main.adapter

import ai.homebase.admin.R
import ai.homebase.admin.ui.main.fragment.AccountMoreItem
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.model.Building
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MoreAdapter(items: List<AccountMoreItem>, adapterType: AdapterType, val onItemSelected: (item: AccountMoreItem) -> Unit, val locations: List<Building>? = null) : RecyclerView.Adapter<MoreAdapter.BaseVH>() {

    /**
     * Holds the entry of the most recently tapped location row, set just before its tap is
     * reported; null until such a row is tapped.
     */
    var lastLocationSelected: MoreAdapter.BaseData.LocationItemData? = null

    private var data : List<BaseData> = listOf()

    /**
     * The header goes first, then one row per item in input order; for three items the list has
     * four entries and item i sits at position i + 1.
     */
    init {
        data = data.plus(BaseData.HeaderData(adapterType))
        items.forEach {
            data = data.plus(BaseData.ItemData(it))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is BaseData.HeaderData -> DataType.Header.ordinal
            else -> DataType.Item.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
        // same DataType and its layout resource.
        val type = DataType.values()[viewType]
        return when (type) {
            DataType.Header -> { // inflate layout for header
                HeaderVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))
            }
            else -> { // default is ItemVH
                ItemVH(LayoutInflater.from(parent.context).inflate(type.resource, parent, false))
            }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) = holder.onBind(position)

    private enum class DataType(val resource : Int) {
        Header(R.layout.item_more_header),
        Item(R.layout.item_more)
    }

    enum class AdapterType(val strId : Int) {
        Manage(R.string.manage),
        AccountSupport(R.string.account_and_support),
        Installer(R.string.installer_mode)
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open fun onBind(position: Int){}
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {

        override fun onBind(position: Int) {
            // Only header entries are given a HeaderVH, so this cast matches the type chosen in
            // getItemViewType.
            val data = this@MoreAdapter.data[position] as BaseData.HeaderData
            itemView.findViewById<TextView>(R.id.tvHeader).text = getString(data.type.strId)
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {

        override fun onBind(position: Int) {
            val data = this@MoreAdapter.data[position]
            if (data is BaseData.ItemData) {
                itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).apply {
                    setIcon(data.item.imageId)
                    setText(this@ItemVH.getString(data.item.textId))
                }

                // The listener is set again on every bind, so a recycled view reports the entry it
                // was last bound to.
                itemView.setOnClickListener {
                    onItemSelected(data.item)
                }
            } else if (data is BaseData.LocationItemData) {
                itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).apply {
                    setIcon(data.item.imageId)
                    setText(data.building.buildingName)
                }

                itemView.setOnClickListener {
                    lastLocationSelected = data
                    onItemSelected(data.item)
                }
            }
        }
    }

    sealed class BaseData {
        class HeaderData(val type : AdapterType) : BaseData()
        class ItemData(val item : AccountMoreItem) :  BaseData()
        class LocationItemData(val item: AccountMoreItem, val building: Building) :BaseData()
    }
}
