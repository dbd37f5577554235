/*
 * Flattens a list of device logs into one RecyclerView list where date header rows are placed
 * between log rows, and builds that list once in the constructor. Each row's class picks its view
 * type, onCreateViewHolder inflates the matching layout, and the inner holders read mData by
 * position when bound. Log rows look one row ahead, so the last entry of each date group shows a
 * group separator instead of the regular one.
 */
package ai.homebase.common.ui.iot

import ai.homebase.common.R
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.homebase.network.DeviceLog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class DeviceLogAdapter(logs: List<DeviceLog>) : RecyclerView.Adapter<DeviceLogAdapter.BaseViewHolder>() {
    /**
     * Read-only after init; holds HeaderData and LogData rows in display order.
     */
    private var mData: List<BaseData> = listOf()

    private enum class DataType {
        Log,
        Header
    }

    init {
        // Split logs by date
        var lastDate = ""
        logs.forEach {
            // A new group begins when the log's createdAt is not the same day as the date that
            // opened the current group, so logs are expected in date order; for example day1,
            // day1, day2 yields Header, Log, Log, Header, Log.
            if (!DateFormatUtil.isSameDay(lastDate, it.createdAt)) {
                lastDate = it.createdAt
                mData = mData + HeaderData(DateFormatUtil.getMonthDayYear(lastDate)) + LogData(it)
            } else {
                mData = mData + LogData(it)
            }
        }
    }

    override fun getItemViewType(position: Int): Int =
        if (mData[position] is LogData)
            /**
             * The enum ordinal is the view type; onCreateViewHolder maps it back and treats every
             * value other than Log as a header.
             */
            DataType.Log.ordinal
        else
            DataType.Header.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == DataType.Log.ordinal) {
            val view = inflater.inflate(R.layout.item_device_log_entry, parent, false)
            LogEntryViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_device_log_header, parent, false)
            HeaderViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount() = mData.size

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun onBind(position: Int)
    }

    inner class LogEntryViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            val log = (mData[position] as LogData).log

            // Check if last element in group. If it is, hide the regular separator
            if ((position + 1 < mData.size && mData[position + 1] is HeaderData) || (position == mData.size - 1)) {
                itemView.findViewById<View>(R.id.viewLogSeparator).visibility = View.GONE
                itemView.findViewById<View>(R.id.viewGroupSeparator).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.viewLogSeparator).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.viewGroupSeparator).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.textViewDeviceLogEntryCommand).text = log.command
            itemView.findViewById<TextView>(R.id.textViewDeviceLogEntryTimeStamp).text = log.getTimeStamp()
            itemView.findViewById<TextView>(R.id.textViewDeviceLogEntryUser).text = log.actorName

            // Only an actorType of exactly Resident gets gray text; any other value gets red.
            val textColor = if (log.actorType == "Resident")
                ContextCompat.getColor(itemView.context, R.color.homebase_text_gray)
            else
                ContextCompat.getColor(itemView.context, R.color.homebase_text_red)

            itemView.findViewById<TextView>(R.id.textViewDeviceLogEntryUser).setTextColor(textColor)
        }
    }

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.textViewHeader).text = (mData[position] as HeaderData).header
        }
    }
}
