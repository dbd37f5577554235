/*
 * Lists a header row and then one row per space, where each row toggles a device's access through
 * that space's hub. The data list holds the header at index 0 and the spaces after it, so adapter
 * position n shows items[n-1]. A tap sends the opposite of the checkbox state to
 * UCToggleDeviceAccess. Its status callback switches between spinner and checkbox, replaces
 * `selected` on success, and reports through onItemSelected and onDeviceUpdate. `selected` is read
 * on every bind, so a row scrolled back into view shows the updated state.
 */
package ai.homebase.installer.ui.device

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Device
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.installer.R
import ai.homebase.installer.usecase.UCToggleDeviceAccess

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * `selected` is replaced with a new list on each successful toggle rather than changed in place;
 * onBind checks rows against it.
 */
class UnitAccessAdapter(
    val device:Device,
    items: List<ISpace>,
    var selected:List<ISpace>,
    val onItemSelected: (ISpace,Boolean) -> Unit,
    val onDeviceUpdate: (Device) -> Unit
) : RecyclerView.Adapter<UnitAccessAdapter.BaseVH>() {

    sealed class BaseData {
        object HeaderData : BaseData()
        object ItemGlobal : BaseData()
        class ItemData(val item: ISpace): BaseData()
    }

    /**
     * The header is always first, so every space sits one position after its index in `items`.
     */
    private var data: MutableList<BaseData>  = mutableListOf<BaseData>(BaseData.HeaderData).apply {
        this.addAll(items.map { BaseData.ItemData(it) })
    }

    /**
     * Any entry that is not HeaderData uses the Item view type; the enum ordinal is the view type
     * value.
     */
    override fun getItemViewType(position: Int): Int {
        if(data[position] is BaseData.HeaderData) {
            return DataType.Header.ordinal
        }
       return  DataType.Item.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // Turns the ordinal back into its DataType, so the enum order must match what
        // getItemViewType returns.
        val type = DataType.values().get(viewType)
        return when(type) {
            DataType.Header -> {
                HeaderVH(LayoutInflater.from(parent.context).inflate(type.resource,parent,false))
            }
            else -> {
                ItemVH(LayoutInflater.from(parent.context).inflate(type.resource,parent,false))
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    enum class DataType(val resource: Int) {
        Header(R.layout.item_header),
        Item(R.layout.item_unit_access);
    }

    abstract inner class BaseVH(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Does nothing by default; each subclass binds its own row.
         */
        open fun onBind(position: Int) {

        }
    }

    inner class HeaderVH(
        itemView: View
    ) : BaseVH(itemView) {

        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.tvHeader).text = getString(R.string.unit_access)
        }
    }

    inner class ItemVH(
        itemView: View
    ) : BaseVH(itemView) {

        private val status:ApiResult = ApiResult.Failure

        /**
         * Records which space this holder currently shows. Callbacks compare against it so a
         * recycled holder is not updated for a space it no longer shows.
         */
        private var boundItem: ISpace? = null

        override fun onBind(position: Int) {

            // ItemVH is only created for non-header view types, so this entry is cast to ItemData.
            val data = this@UnitAccessAdapter.data[position] as BaseData.ItemData
            boundItem = data.item

            with(itemView) {
                // Recycled holders may still show a spinner from an earlier request, so each bind
                // hides it first.
                findViewById<HBProgressBar>(R.id.progressbar).gone()
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.formatted_str).format(data.item.name)
                // Example: with a header and three spaces, only position 3 gets 20dp. Every other
                // row is reset to 0 because the view may be reused.
                val lp = this.layoutParams as RecyclerView.LayoutParams
                // Extra bottom spacing only for the last row
                lp.bottomMargin = if(position == this@UnitAccessAdapter.data.size -1) ScreenUtil.dpToPx(this.context,20) else 0
                this.layoutParams = lp
                // Rows without a hub get no checkbox and no new click listener.
                if(data.item.spaceHub == null) {
                    findViewById<AppCompatCheckBox>(R.id.checkbox).gone()
                } else {
                    findViewById<AppCompatCheckBox>(R.id.checkbox).visible()
                    findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = selected.contains(data.item)
                    this.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A listener kept from an earlier bind does nothing once the checkbox
                            // is gone. The checkbox is also hidden while a request is running, so
                            // taps are ignored then.
                            if(findViewById<AppCompatCheckBox>(R.id.checkbox).visibility == View.GONE) {
                                return
                            }
                           synchronized(this@ItemVH) {
                                val spaceHub = data.item.spaceHub
                                if(spaceHub != null) {
                                    val hubId = spaceHub.id
                                    // The state shown before the tap; the request asks for its
                                    // negation, and the success branch uses that same negation.
                                    val currentValue = findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
                                    UCToggleDeviceAccess.toggleDeviceAccess(
                                        device,
                                        hubId,
                                        !currentValue
                                    ) { status ->
                                        val isBound = boundItem === data.item
                                        when (status) {
                                            is ApiResult.InProgress -> {
                                                // Hiding the checkbox here makes the guard above
                                                // ignore repeat taps until the request ends.
                                                if (isBound) {
                                                    findViewById<HBProgressBar>(R.id.progressbar).visible()
                                                    findViewById<AppCompatCheckBox>(R.id.checkbox).gone()
                                                }
                                            }

                                            is ApiResult.Failure -> {
                                                // On failure the checkbox comes back with its
                                                // checked state unchanged.
                                                if (isBound) {
                                                    findViewById<HBProgressBar>(R.id.progressbar).gone()
                                                    findViewById<AppCompatCheckBox>(R.id.checkbox).visible()
                                                }
                                            }

                                            is ApiResult.Success<*> -> {
                                                if (isBound) {
                                                    findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked =
                                                        !currentValue
                                                    findViewById<HBProgressBar>(R.id.progressbar).gone()
                                                    findViewById<AppCompatCheckBox>(R.id.checkbox).visible()
                                                }
                                                // Updated even if the holder was rebound, so the
                                                // next bind of this space is correct. Example:
                                                // selected [A], tapping unchecked B sends true and
                                                // gives [A, B].
                                                selected = if (!currentValue) {
                                                    selected + data.item
                                                } else {
                                                    selected - data.item
                                                }
                                                onItemSelected(data.item, !currentValue)
                                                // The payload is forwarded only when it is a Device.
                                                val value =  status.value
                                                if (value is Device) {
                                                    onDeviceUpdate(value)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    })
                }
            }
        }
    }
}
