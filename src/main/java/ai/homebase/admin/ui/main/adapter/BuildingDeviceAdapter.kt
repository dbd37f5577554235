/*
 * Shows a RecyclerView of devices in up to two sections, each under its own header. The first
 * section holds shared devices and devices whose first hub is a space; the second holds all the
 * rest. updateDevices flattens both sections into one list of header and device rows that every
 * adapter callback reads. setDevices and onSearchQueryChange both go through updateDevices. Device
 * rows treat each device as a Lock and send clicks to ItemSelectedListener, and setupBackground
 * styles each section as one rounded card.
 */
package ai.homebase.admin.ui.main.adapter

import ai.homebase.admin.R
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.cv.PillStyle
import ai.homebase.common.enums.HubType
import ai.homebase.common.extensions.android.getDrawable
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.extensions.toBool
import ai.homebase.common.model.Device
import ai.homebase.common.model.Lock
import ai.homebase.common.model.spaceName
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * items is the source list that searches filter. setDevices clears and refills this same
 * ArrayList, so a list handed to the constructor is changed along with it.
 */
class BuildingDeviceAdapter(
    private val items: ArrayList<Device> = arrayListOf(),
    private val mListener: ItemSelectedListener
) :
    RecyclerView.Adapter<BuildingDeviceAdapter.ViewHolderBase>() {

    /**
     * Marker base for list rows; getItemViewType tells rows apart only by checking for HeaderData.
     */
    open inner class BaseData
    /**
     * headerTitleResource is a string resource id, passed straight to TextView.setText when bound.
     */
    inner class HeaderData(internal var headerTitleResource: Int) : BaseData()

    inner class DeviceData(internal var device: Device) : BaseData()

    /**
     * After each updateDevices, data and filteredData point to the same list object, so an
     * in-place change through one is seen through the other.
     */
    private var data: ArrayList<BaseData> = arrayListOf()
    private var filteredData = arrayListOf<BaseData>()

    init {
        /**
         * The rows are built before the first layout, so the devices given to the constructor show
         * without a setDevices call.
         */
        updateDevices(items)
    }

    companion object {
        /**
         * onCreateViewHolder checks only for VIEW_TYPE_HEADER, so any other view type inflates the
         * device layout.
         */
        val VIEW_TYPE_HEADER = 0
        var VIEW_TYPE_DEVICE = 1
            private set
    }

    interface ItemSelectedListener {
        fun onLockItemSelected(device: Device)
        fun onSchlageLockItemSelected(device: Device)
        /**
         * The listener must call completeListener.onComplete(); that call alone hides the row's
         * progress bar and brings back its pill button.
         */
        fun onStartLockControlView(device: Device, completeListener: CallbackComplete)
    }

    interface CallbackComplete {
        fun onComplete()
    }

    /**
     * The match is case-insensitive on space name or device name, so an empty query keeps every
     * device. Filtering always starts from `items`, the devices last set, not the previous result.
     */
    fun onSearchQueryChange(query: String) {
        val filtered = arrayListOf<Device>()
        items.forEach {
            val spaceName = it.spaceName
            // A device with no space name can match only by its name; for example, the query "lob"
            // matches the space "Lobby".
            if ((spaceName?.contains(query, true) == true) || it.name.contains(query, true)) {
                filtered.add(it)
            }
        }
        // This calls updateDevices rather than setDevices, so items keeps the full list and the
        // next query starts from it again.
        updateDevices(filtered)
    }

    fun updateDevice(device: Device) {
        // Header rows are skipped, and devices are matched by id only.
        val index = filteredData.indexOfFirst { it is DeviceData && it.device.id == device.id }
        // A device that is not in the current rows, such as one removed by a search, is ignored.
        if (index >= 0) {
            (filteredData[index] as BuildingDeviceAdapter.DeviceData).let {
                // The incoming device object takes the hubs of the row it replaces. The row stays
                // where it is with no new sort or section choice until the next updateDevices.
                device.apply { hubs = it.device.hubs }
            }
            filteredData[index] = DeviceData(device)
            notifyItemChanged(index)
        }
    }

    /**
     * A new device list (a fetch's result): later searches filter these devices.
     */
    fun setDevices(devices: List<Device>) {
        items.clear()
        items.addAll(devices)
        updateDevices(devices)
    }

    fun updateDevices(devices: List<Device>) {
        data = arrayListOf()
        // A device goes to this first section if its shared flag is true or its first hub has type
        // Space. Devices that need an update come first, then the rest follow by label and then by
        // space name.
        val unorganizedSharedDevices = devices.filter { it.shared.toBool() || it.hubs?.firstOrNull()?.type == HubType.Space }
            .sortedWith(
                compareByDescending<Device> { it.updateRequired }.thenBy { it.label }.thenBy { it.spaceName }
            )

        // This filter is the exact negation of the one above, so each device lands in exactly one
        // section. This section sorts by update need, then by space name, with no label step.
        val unorganizedMyDevices = devices.filter { it.shared.toBool().not() && it.hubs?.firstOrNull()?.type != HubType.Space }
            .sortedWith(
                compareByDescending<Device> { it.updateRequired }.thenBy { it.spaceName }
            )

        // A header is added only for a section that has devices, so empty input gives zero rows.
        // For example, 2 shared and 3 other devices give the rows [H, D, D, H, D, D, D], which is
        // 7 rows.
        if (unorganizedSharedDevices.isNotEmpty()) {
            data.add(HeaderData(R.string.device_list_header_building))
            unorganizedSharedDevices.forEach {
                data.add(DeviceData(it))
            }
        }

        if (unorganizedMyDevices.isNotEmpty()) {
            data.add(HeaderData(R.string.device_list_header_units))
            unorganizedMyDevices.forEach {
                data.add(DeviceData(it))
            }
        }
        filteredData = data
        // The whole list is redrawn, because headers can appear or disappear and rows can shift.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (filteredData[position] is HeaderData) {
            VIEW_TYPE_HEADER
        } else {
            VIEW_TYPE_DEVICE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        return if (viewType == VIEW_TYPE_HEADER) {
            ViewHolderHeader(LayoutInflater.from(parent.context).inflate(R.layout.item_building_device_header,
                parent,
                false))
        } else {
            ViewHolderDevice(LayoutInflater.from(parent.context).inflate(R.layout.item_building_device,
                parent,
                false))
        }
    }

    override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount(): Int = filteredData.size

    abstract inner class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal abstract fun onBind(position: Int)
    }

    inner class ViewHolderHeader(itemView: View) : ViewHolderBase(itemView) {
        override fun onBind(position: Int) {
            // This cast holds because only HeaderData rows get VIEW_TYPE_HEADER and so reach this
            // holder.
            val item = (filteredData[position] as HeaderData)
            val headerTitle = item.headerTitleResource
            itemView.findViewById<TextView>(R.id.textViewHeader).setText(headerTitle)
        }
    }

    inner class ViewHolderDevice(itemView: View) : ViewHolderBase(itemView) {
        /**
         * The click listeners are set once per holder. They read adapterPosition when clicked, so
         * they act on whatever row the holder is bound to at that moment.
         */
        init {
            itemView.findViewById<ConstraintLayout>(R.id.clAccessItemContainer).setOnClickListener {
                onDeviceItemSelected()
            }
            itemView.findViewById<HBPillButton>(R.id.pillAction).setOnClickListener {
                onDeviceItemAccess()
            }
        }

        override fun onBind(position: Int) {
            val item = (filteredData[position] as DeviceData)
            // Every device row must hold a Lock; any other Device type throws a ClassCastException
            // here.
            val lock = item.device as Lock
            setupBackground(position)

            // The sync tag shows if the device needs an update or its properties report
            // requiresUpdate; null properties count as no update.
            if (lock.updateRequired) {
                itemView.findViewById<TextView>(R.id.textViewSyncFobTag).visibility = View.VISIBLE
            } else {
                if (lock.properties?.requiresUpdate == true) {
                    itemView.findViewById<TextView>(R.id.textViewSyncFobTag).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.textViewSyncFobTag).visibility = View.GONE
                }
            }

            // Inside run, the bare names such as name, hubs and isSchlageLock refer to lock.
            lock.run {
                if (isShared()) {
                    // Shared Schlage locks get no pill button; other shared locks show it.
                    if (isSchlageLock) {
                        itemView.findViewById<HBPillButton>(R.id.pillAction).gone()
                    } else {
                        itemView.findViewById<HBPillButton>(R.id.pillAction).visible()
                    }
                    itemView.findViewById<TextView>(R.id.textViewBuildingDeviceName).setText(name)
                    itemView.findViewById<TextView>(R.id.textViewBuildingDeviceStatus)
                        .setText(R.string.text_available)
                    if (lock.properties != null) {
                        // Auth-required locks show an Error-style pill and a setup-required
                        // status; the rest show a Dark pill with the access text and an available
                        // status.
                        if (lock.isAuthRequired()) {
                            itemView.findViewById<HBPillButton>(R.id.pillAction).setPillStyle(PillStyle.Error)
                            itemView.findViewById<HBPillButton>(R.id.pillAction)
                                .setText(getString(R.string.error))
                            itemView.findViewById<TextView>(R.id.textViewBuildingDeviceStatus)
                                .setText(R.string.text_setup_required)
                        } else {
                            itemView.findViewById<HBPillButton>(R.id.pillAction).setPillStyle(PillStyle.Dark)
                            itemView.findViewById<HBPillButton>(R.id.pillAction)
                                .setText(getString(R.string.text_access_caps))
                            itemView.findViewById<TextView>(R.id.textViewBuildingDeviceStatus)
                                .setText(R.string.text_available)
                        }
                    }
                } else {
                    // Locks that are not shared never show the pill. The status line shows the
                    // device name through formatted_str.
                    itemView.findViewById<HBPillButton>(R.id.pillAction).gone()
                    itemView.findViewById<TextView>(R.id.textViewBuildingDeviceStatus).text =
                        String.format(Locale.getDefault(),
                            itemView.context.getString(R.string.formatted_str),
                            name)
                    // The title prefers the first hub's unit number when the hub has a unit with a
                    // number. Otherwise it uses the hub's space name, and with neither it falls
                    // back to the device name.
                    val hubSpaceName = hubs?.firstOrNull()?.let { hub ->
                        val unitNumber = hub.unit?.unitNumber
                        val spaceName = hub.space?.spaceName
                        if (hub.unit != null && unitNumber != null) {
                            unitNumber
                        } else {
                            spaceName
                        }
                    }
                    if (hubSpaceName != null) {
                        itemView.findViewById<TextView>(R.id.textViewBuildingDeviceName).text =
                            String.format(Locale.getDefault(),
                                itemView.context.getString(R.string.formatted_str),
                                hubSpaceName)
                    } else {
                        itemView.findViewById<TextView>(R.id.textViewBuildingDeviceName).text = name
                    }
                }
            }
        }

        /**
         * The separator is shown first and then hidden for a section's last row, since recycled
         * views keep their old visibility.
         */
        private fun setupBackground(position: Int) {
            itemView.findViewById<View>(R.id.vBottomSeparator).visible()
            val previous = filteredData.getOrNull(position - 1)
            val next = filteredData.getOrNull(position + 1)
            // The background depends on the neighbouring rows. For the rows [H, D, D, D], position
            // 1 gets the top drawable, 2 gets mid and 3 gets bottom, and a lone device between
            // headers gets the fully rounded gray one.
            when (previous) {
                is HeaderData -> {
                    if (next == null || next is HeaderData) {
                        itemView.findViewById<RelativeLayout>(R.id.rlWrapper).background =
                            getDrawable(R.drawable.background_mute_gray_rounded)
                        itemView.findViewById<View>(R.id.vBottomSeparator).gone()
                    } else {
                        itemView.findViewById<RelativeLayout>(R.id.rlWrapper).background =
                            getDrawable(R.drawable.background_device_item_top)
                    }
                }

                else -> {
                    if (next == null || next is HeaderData) {
                        itemView.findViewById<RelativeLayout>(R.id.rlWrapper).background =
                            getDrawable(R.drawable.background_device_item_bottom)
                        itemView.findViewById<View>(R.id.vBottomSeparator).gone()
                    } else {
                        itemView.findViewById<RelativeLayout>(R.id.rlWrapper).background =
                            getDrawable(R.drawable.background_device_item_mid)
                    }
                }
            }
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // Only the list's last row gets a 20dp bottom margin. Every other row is reset to 0 so
            // a recycled view does not carry the margin over.
            params.bottomMargin =
                if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 20) else 0
            itemView.layoutParams = params
        }

        /**
         * While the control view starts, the pill is hidden for shared locks. The callback hides
         * the progress bar and shows the pill again only under the rule onBind uses: shared and
         * not Schlage.
         */
        fun onDeviceItemSelected() {
            val lock = (filteredData[adapterPosition] as DeviceData).device as Lock
            if (lock.isShared()) {
                (itemView.findViewById<HBPillButton>(R.id.pillAction)).gone()
            }
            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            mListener.onStartLockControlView(lock, object : CallbackComplete {
                override fun onComplete() {
                    itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (lock.isShared() && !lock.isSchlageLock) {
                        (itemView.findViewById<HBPillButton>(R.id.pillAction)).visible()
                    }
                }
            })
        }

        fun onDeviceItemAccess() {
            val lock = (filteredData[adapterPosition] as DeviceData).device as Lock
            // Auth-required locks do nothing here, which matches the Error pill that onBind shows
            // for them.
            if (lock.isAuthRequired()) {
                return
            }
            // No callback is given here, so this method itself never hides the progress bar again.
            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Schlage locks go to their own listener method, and all other locks go to
            // onLockItemSelected.
            if (lock.isSchlageLock) {
                mListener.onSchlageLockItemSelected(lock)
            } else {
                mListener.onLockItemSelected(lock)
            }
        }
    }
}
