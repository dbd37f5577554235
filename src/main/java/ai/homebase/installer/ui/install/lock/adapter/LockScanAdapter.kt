/*
 * Lists locks found by a scan under one header row that shows how many were found, adding each
 * lock as it arrives. addDevice is the only way rows enter data: it creates the header with the
 * first lock and sends the insert and change notices the RecyclerView needs. getItemViewType and
 * onCreateViewHolder pick the row layout from DataType, and each view holder reads its row from
 * data when bound. Tapping a lock row passes that lock to onItemSelected.
 */
package ai.homebase.installer.ui.install.lock.adapter

import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.extensions.android.getString
import ai.homebase.installer.R
import telmetia.schlage.ble.model.SimpleLock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LockScanAdapter(
    val onItemSelected: (SimpleLock) -> Unit
) : RecyclerView.Adapter<LockScanAdapter.BaseVH>() {

    /**
     * Each entry's ordinal is the view type, and onCreateViewHolder maps it back with
     * values()[viewType], so reordering entries changes which layout each type gets.
     */
    enum class DataType(val resource: Int) {
        Header(R.layout.item_header),
        Item(R.layout.item_scan_telmetia)
    }

    sealed class BaseData {
        object HeaderData : BaseData()
        class ItemData(val item: SimpleLock) : BaseData()
    }

    /**
     * Holds the header at index 0 followed by locks in arrival order, or holds nothing at all.
     */
    private var data = arrayListOf<BaseData>()

    /**
     * Replaces the list with an empty one, so the next addDevice starts again with a new header.
     */
    fun clearData() {
        data = arrayListOf()
        notifyDataSetChanged()
    }

    fun addDevice(device: SimpleLock) {
        // A lock whose serial number is already listed is dropped, so repeated scan results add no
        // rows.
        if (data.filterIsInstance<BaseData.ItemData>()
                .find { it.item.serialNumber == device.serialNumber } != null)
            return

        // The header is added only along with the first lock, so the list is never a lone header.
        if (data.size == 0) {
            data.add(BaseData.HeaderData)
            notifyItemInserted(0)
        }

        data.add(BaseData.ItemData(device))

        notifyItemInserted(data.size - 1)

        //because there is header
        notifyItemChanged(0)
        //because index of last item was data.size - 1 but not anymore
        notifyItemChanged(data.size - 2)
    }

    override fun getItemViewType(position: Int): Int =
        when (data[position]) {
            is BaseData.ItemData -> DataType.Item.ordinal
            is BaseData.HeaderData -> DataType.Header.ordinal
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return when (DataType.values()[viewType]) {
            DataType.Item ->
                DataType.Item.run {
                    ItemVH(
                        LayoutInflater.from(parent.context)
                            .inflate(resource, parent, false)
                    )
                }
            DataType.Header ->
                DataType.Header.run {
                    HeaderVH(
                        LayoutInflater
                            .from(parent.context).inflate(resource, parent, false)
                    )
                }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Only the last row gets a 90 dp bottom margin. For example, with three entries, position
         * 2 gets it and positions 0 and 1 get 0. This is why addDevice also refreshes the row that
         * was previously last.
         */
        open fun onBind(position: Int) {
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            lp.bottomMargin =
                if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 90)
                else 0

            itemView.layoutParams = lp
        }
    }

    private inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            val headerData = data[position] as BaseData.HeaderData
            // The count shown is data.size minus one, which leaves out the header row.
            itemView.findViewById<TextView>(R.id.tvHeader).text =
                if (data.size == 1) getString(R.string.one_lock_found)
                else String.format(
                    getString(R.string.formatted_num_locks_found), data.size - 1
                )
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val itemData = data[position] as BaseData.ItemData
            itemView.findViewById<TextView>(R.id.tvName).text = itemData.item.name
            itemView.findViewById<TextView>(R.id.tvSerial).text = itemData.item.serialNumber
            itemView.setOnClickListener {
                onItemSelected.invoke(itemData.item)
            }
        }
    }
}
