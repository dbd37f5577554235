/*
 * Shows a device list split into headed sections (locks, lights, climate, appliances), each sorted
 * by name, and reports taps on a device through onItemSelected. The constructor's items list is
 * kept unchanged, and sortData flattens either it or a name-filtered subset into the shared data
 * list of header and device entries. getItemViewType turns each entry into a DataType ordinal,
 * onCreateViewHolder turns that ordinal back into a layout and holder, and every holder reads its
 * entry from data by position.
 */
package ai.homebase.installer.ui.unit.adapter

import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.enums.DeviceType
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.model.Device
import ai.homebase.installer.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class DeviceListAdapter(
    val items: List<Device>,
    val onItemSelected: (Device) -> Unit
) :
    RecyclerView.Adapter<DeviceListAdapter.BaseVH>() {

    /**
     * Flat list of headers and device rows that every position indexes into; sortData only appends
     * to it, so callers must clear it first.
     */
    private var data = ArrayList<BaseData>()

    init {
        sortData(items)
    }

    /**
     * Always filters the full constructor list, so queries don't narrow one another; an empty
     * query matches every name and restores the whole list, while "door" matches "Front Door"
     * regardless of case.
     */
    fun applyTextFilter(query: String) {
        // Without this, sortData would append a second copy of every section.
        data.clear()
        sortData(items.filter { it.name.contains(query, ignoreCase = true) })
        // A full refresh is used because headers appear or vanish and positions shift when the
        // filter changes.
        notifyDataSetChanged()
    }

    /**
     * Buckets devices by deviceTypeId, then appends the groups in a fixed order (locks, lights,
     * climate, appliances) and adds a header only for a non-empty group. For example, Light
     * "Porch", Lock "Back" and Switch "Attic" become [Locks header, Back, Lights header, Attic,
     * Porch].
     */
    private fun sortData(items: List<Device>) {
        val lockData = arrayListOf<BaseData.ItemDataLock>()
        val lightsData = arrayListOf<BaseData.ItemDataLight>()
        val climateData = arrayListOf<BaseData.ItemDataClimate>()
        val applianceData = arrayListOf<BaseData.ItemDataAppliance>()
        items.forEach {
            when (it.deviceTypeId) {
                (DeviceType.Lock.deviceTypeId) -> {
                    lockData.add(BaseData.ItemDataLock(it))
                }
                (DeviceType.Switch.deviceTypeId), (DeviceType.Light.deviceTypeId) -> {
                    // Switches and lights share the Lights section.
                    lightsData.add(BaseData.ItemDataLight(it))
                }
                (DeviceType.Thermostat.deviceTypeId) -> {
                    climateData.add(BaseData.ItemDataClimate(it))
                }
                else -> {
                    // Any type id not matched above lands in Appliances.
                    applianceData.add(BaseData.ItemDataAppliance(it))
                }
            }
        }

        if (lockData.isNotEmpty()) {
            data.add(BaseData.HeaderData(R.string.locks))
            // String ordering is case-sensitive, so uppercase names sort before lowercase ones.
            data.addAll(lockData.sortedBy { it.item.name })
        }
        if (lightsData.isNotEmpty()) {
            data.apply {
                add(BaseData.HeaderData(R.string.lights))
                addAll(lightsData.sortedBy { it.item.name })
            }
        }
        if (climateData.isNotEmpty()) {
            data.apply {
                add(BaseData.HeaderData(R.string.climate))
                addAll(climateData.sortedBy { it.item.name })
            }
        }
        if (applianceData.isNotEmpty()) {
            data.apply {
                add(BaseData.HeaderData(R.string.appliances))
                addAll(applianceData.sortedBy { it.item.name })
            }
        }
    }

    /**
     * The returned ordinal is decoded by onCreateViewHolder through DataType.values(); the else
     * branch covers HeaderData.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is BaseData.ItemDataLock -> DataType.ItemLock.ordinal
            is BaseData.ItemDataLight -> DataType.ItemLight.ordinal
            is BaseData.ItemDataClimate -> DataType.ItemClimate.ordinal
            is BaseData.ItemDataAppliance -> DataType.ItemAppliance.ordinal
            else -> DataType.Header.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // Reverses the ordinal produced by getItemViewType.
        val dataType = DataType.values()[viewType]
        val v = LayoutInflater.from(parent.context)
            .inflate(dataType.resource, parent, false)
        return when (dataType) {
            DataType.Header -> HeaderVH(v)
            DataType.ItemLock -> LockVH(v)
            DataType.ItemLight -> LightVH(v)
            DataType.ItemClimate -> ClimateVH(v)
            DataType.ItemAppliance -> ApplianceVH(v)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    /**
     * All device kinds share the item_unit layout, but separate entries give each kind its own
     * view type and holder class.
     */
    private enum class DataType(@LayoutRes val resource: Int) {
        Header(R.layout.item_header),
        ItemLock(R.layout.item_unit),
        ItemLight(R.layout.item_unit),
        ItemClimate(R.layout.item_unit),
        ItemAppliance(R.layout.item_unit)
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holders are recycled, so the margin is reset to 0 for other rows; otherwise a row that
         * was once last would keep the gap.
         */
        open fun onBind(position: Int) {
            // Extra bottom space under the last row
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // With 5 entries, only position 4 gets the 90dp margin.
            params.bottomMargin = if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 90) else 0
            itemView.layoutParams = params
        }
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        /**
         * Skips super.onBind; a header is never last, since sortData only adds one before a
         * non-empty group.
         */
        override fun onBind(position: Int) {
            val item = data[position] as BaseData.HeaderData
            val container = itemView.findViewById<TextView>(R.id.tvHeader)
            container.text = getString(item.titleId)
        }
    }

    inner class LightVH(itemView: View) :
        BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val item = data[position] as BaseData.ItemDataLight
            val container = itemView.findViewById<HBDeviceLine>(R.id.lineItem)
            container.setPrimaryText(item.item.name)
            // Replaced on every bind, so a recycled row reports the device it currently shows.
            itemView.setOnClickListener {
                onItemSelected(item.item)
            }
        }
    }

    inner class LockVH(itemView: View) :
        BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val item = data[position] as BaseData.ItemDataLock
            val container = itemView.findViewById<HBDeviceLine>(R.id.lineItem)
            container.setPrimaryText(item.item.name)
            itemView.setOnClickListener {
                onItemSelected(item.item)
            }
        }
    }

    inner class ClimateVH(itemView: View) :
        BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val item = data[position] as BaseData.ItemDataClimate
            val container = itemView.findViewById<HBDeviceLine>(R.id.lineItem)
            container.setPrimaryText(item.item.name)
            itemView.setOnClickListener {
                onItemSelected(item.item)
            }
        }
    }

    inner class ApplianceVH(itemView: View) :
        BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val item = data[position] as BaseData.ItemDataAppliance
            val container = itemView.findViewById<HBDeviceLine>(R.id.lineItem)
            container.setPrimaryText(item.item.name)
            itemView.setOnClickListener {
                onItemSelected(item.item)
            }
        }
    }

    /**
     * Each device kind gets its own wrapper class so getItemViewType can choose a holder by type
     * check alone.
     */
    sealed class BaseData {
        class HeaderData(val titleId: Int) : BaseData()
        class ItemDataLock(val item: Device) : BaseData()
        class ItemDataLight(val item: Device) : BaseData()
        class ItemDataClimate(val item: Device) : BaseData()
        class ItemDataAppliance(val item: Device) : BaseData()
    }
}
