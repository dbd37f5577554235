/*
 * Builds a RecyclerView list of notifications grouped under section headers, with an optional
 * loading row at the end for paging. The constructor and addData both send notifications through
 * sortData, which sorts them, skips ids already listed and adds each section's header the first
 * time that section appears. onNewNotification inserts at the top, and addPageLoader appends a
 * loader row that addData removes before adding the next page. The view holders share the flat
 * data list and read their row by adapter position, while headerMap records which section titles
 * already have a header row.
 */
package ai.homebase.common.notification.adapter

import ai.homebase.common.R
import ai.homebase.common.uiScope
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.enums.NotificationActivityType
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Notification
import ai.homebase.common.model.NotificationFilterData
import ai.homebase.common.model.isNew
import ai.homebase.common.transform.HBGlideCircleTransform

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.coroutines.launch

class NotificationAdapter(val lastSeenAt: String, notifications: ArrayList<Notification>, val resources: Resources, val onItemSelected: (Notification) -> Unit, val notificationFilterData: NotificationFilterData? = null, private val requiresTopPadding: Boolean = false) : RecyclerView.Adapter<NotificationAdapter.BaseVH>() {
    /**
     * Section titles that already have a HeaderData row in data, so each title gets at most one
     * header.
     */
    private var headerMap = linkedSetOf<String>()
    /**
     * Flat list of header, item and loader rows, where each index is the adapter position.
     */
    private var data = arrayListOf<BaseData>()
    init {
        sortData(notifications)
    }

    /**
     * The sort works on a copy, so the caller's list is not reordered, and new notifications come
     * first, then the newest by createdAt.
     */
    private fun sortData(notifications: ArrayList<Notification>) {
        // New notifications first, then newest first
        val comparator = compareByDescending<Notification> { isNew(it, lastSeenAt) }
            .thenByDescending { DateFormatUtil.fullUTCInput.parse(it.createdAt) }
        notifications.sortedWith(comparator).forEach { notification ->
            if (data.filterIsInstance<ItemData>().firstOrNull {
                    it.notification.id == notification.id
                } == null) {
                // The checks run from narrowest to widest, and isNew takes priority over any date.
                // For example, a notification that is not new but was created today matches
                // isToday first and never reaches the this-week header.
                if (isNew(notification, lastSeenAt)) {
                    headerMap = addHeader(headerMap, resources.getString(R.string.text_new))
                    data.add(ItemData(notification))
                } else if (DateFormatUtil.isToday(notification.createdAt)) {
                    headerMap = addHeader(headerMap, resources.getString(R.string.text_today))
                    data.add(ItemData(notification))
                } else if (DateFormatUtil.isThisWeek(notification.createdAt)){
                    headerMap = addHeader(headerMap, resources.getString(R.string.text_this_week))
                    data.add(ItemData(notification))
                } else if (DateFormatUtil.isThisMonth(notification.createdAt)) {
                    headerMap = addHeader(headerMap, resources.getString(R.string.text_this_month))
                    data.add(ItemData(notification))
                } else if (DateFormatUtil.isThisYear(notification.createdAt)) {
                    headerMap = addHeader(headerMap, resources.getString(R.string.text_this_year))
                    data.add(ItemData(notification))
                } else {
                    headerMap = addHeader(headerMap, resources.getString(R.string.text_older))
                    data.add(ItemData(notification))
                }
            }
        }
    }

    /**
     * Called just before the item is appended, so a new header always lands directly above the
     * first item of its section; returns the same set it was given.
     */
    private fun addHeader(map: LinkedHashSet<String>, header: String): LinkedHashSet<String> {
        if (!map.contains(header)) {
            map.add(header)
            data.add(HeaderData(header))
        }
        return map
    }

    /**
     * Counts only item rows, so headers and the loader never affect the result.
     */
    fun getNewNotificationCount(): Int {
        return data.filterIsInstance<ItemData>().count {
            isNew(it.notification, lastSeenAt)
        }
    }

    fun addData(notifications: ArrayList<Notification>) {
        // data.last() throws on an empty list, so this requires at least one row.
        if (data.last() is LoaderData) {
            data.removeAt(data.lastIndex)
            // After removal, data.size equals the removed row's former index.
            notifyItemRemoved(data.size)
        }
        val oldCount = data.size
        sortData(notifications)
        val newCount = data.size
        // For example, with 10 rows before and sortData adding 2 headers and 5 items, this reports
        // 7 rows inserted at position 10.
        notifyItemRangeInserted(oldCount, newCount - oldCount)
    }

    /**
     * Puts the notification at position 1, just under the new header. This relies on that header
     * being at index 0, which holds because new notifications sort first. No duplicate-id check is
     * made here.
     */
    fun onNewNotification(notification: Notification) {
        val header = resources.getString(R.string.text_new)
        if (!headerMap.contains(header)) {
            data.add(0, HeaderData(header))
            headerMap.add(header)
            uiScope.launch {
                // Notifications to the RecyclerView are posted through uiScope rather than sent
                // inline.
                notifyItemInserted(0)
            }
        }
        data.add(1, ItemData(notification))
        uiScope.launch {
            notifyItemInserted(1)
            // Rebinds the row pushed down to position 2, which may have been the last row and
            // relies on position for its padding.
            notifyItemChanged(2)
        }
    }

    fun addPageLoader() {
        // Like addData, this needs a non-empty list, and it stops a second loader from being
        // appended.
        if (data[data.lastIndex] is LoaderData) return
        data.add(LoaderData())
        uiScope.launch {
            notifyItemInserted(data.lastIndex)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = data[position]
        // The ordinal of DataType is the view type, and onCreateViewHolder maps it back to a
        // layout.
        return when (data) {
            is HeaderData -> DataType.Header.ordinal
            is LoaderData -> DataType.Loader.ordinal
            else -> DataType.Item.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return when (viewType) {
            DataType.Header.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(DataType.Header.resource, parent, false)
                HeaderVH(view)
            }
            DataType.Loader.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(DataType.Loader.resource, parent, false)
                LoaderVH(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(DataType.Item.resource, parent, false)
                ItemVH(view)
            }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    private enum class DataType(val resource: Int) {
        Header(R.layout.item_notification_header),
        Item(R.layout.item_notification),
        Loader(R.layout.item_notification_loading)
    }

    /**
     * Holders are inner classes so they can read data, requiresTopPadding and the callbacks
     * directly.
     */
    abstract inner class BaseVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) {}
    }

    inner class HeaderVH(itemView: View): BaseVH(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.tvHeader).text = (data[position] as HeaderData).title
            if (requiresTopPadding) {
                // Only a header at position 0 gets the 75dp margin. Every other header is set to
                // 0, so a recycled view loses any earlier margin.
                val topPadding = ScreenUtil.dpToPx(itemView.context, if (position == 0) 75 else 0)
                val params = itemView.layoutParams as RecyclerView.LayoutParams
                params.topMargin = topPadding
                itemView.layoutParams = params
            }
        }
    }

    inner class LoaderVH(itemView: View): BaseVH(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<HBProgressBar>(R.id.progressbar).startSpin()
        }
    }

    inner class ItemVH(itemView: View): BaseVH(itemView) {
        override fun onBind(position: Int) {
            val item = (data[position] as ItemData)
            itemView.findViewById<TextView>(R.id.tvMessage).text = item.notification.message
            // Without filter data or a matching building, the info line is hidden, even when the
            // notification has a unit.
            val buildingName = notificationFilterData?.buildings?.find {
                item.notification.buildingId == it.buildingId
            }?.buildingName
            val tvInfo = itemView.findViewById<TextView>(R.id.tvInfo)
            if (buildingName == null) {
                tvInfo.gone()
            } else {
                tvInfo.visible()
                val unitName = item.notification.unit?.unitNumber
                if (unitName == null) {
                    tvInfo.text = buildingName
                } else {
                    tvInfo.text = String.format(getString(R.string.formatted_unit_number_building_name), unitName,
                        buildingName)
                }
            }
            // Payment notifications show the full time string, while every other type has its last
            // two characters removed.
            val time = DateFormatUtil.getTimeSplit(item.notification.createdAt, itemView.resources).let {
                when (NotificationActivityType.fromValue(item.notification.type)) {
                    NotificationActivityType.Payment -> it
                    else -> it.substring(0, it.length - 2)
                }
            }
            itemView.findViewById<TextView>(R.id.tvTime).text = time
            // Loads the icon with a circle crop and then HBGlideCircleTransform.
            Glide.with(itemView.context).load(item.notification.imageLink)
                .apply(RequestOptions.circleCropTransform())
                .transform(HBGlideCircleTransform())
                .into(itemView.findViewById<ImageView>(R.id.ivIcon))
            // The listener is replaced on every bind, so a recycled view reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onItemSelected(item.notification)
            }
            // Only the last row gets 20 pixels of bottom padding; every other row is reset to 0
            // for recycled views.
            val bottomPadding = if (position == data.size - 1) 20 else 0
            itemView.setPadding(0, 0, 0, bottomPadding)
        }
    }

    /**
     * Item rows are equal when their notification ids match, while headers and loaders fall back
     * to reference identity.
     */
    abstract class BaseData {
        override fun equals(other: Any?): Boolean {
            if (this is ItemData && other is ItemData) {
                return notification.id == other.notification.id
            }
            return super.equals(other)
        }
    }
    class HeaderData(val title: String): BaseData()
    class ItemData(val notification: Notification): BaseData()
    class LoaderData: BaseData()
}
