/*
 * Shows a filterable list of residents or staff in a RecyclerView. Each user is wrapped once, and
 * every filter change reruns a background pass that builds a new row list and swaps it in on the
 * main thread. The row list is either a single empty row or a header followed by the matching
 * users, so the header count is the row count minus one. Both filter setters take one mutex,
 * cancelling and awaiting the previous pass before storing the new value and starting another.
 * Each row's view type is the ordinal of its DataType, which also picks the layout to inflate.
 */
package ai.homebase.admin.ui.people.adapter

import ai.homebase.admin.R
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.ioScope
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.model.SimpleStaff
import ai.homebase.common.model.SimpleTenant

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RVPeopleAdapter(
    private val simpleUsers: List<ISimpleUser>,
    private val peopleType: PeopleType,
    internal val onItemSelected: ((ISimpleUser) -> Unit)? = null
) : RecyclerView.Adapter<RVPeopleAdapter.BaseVH>() {
    /**
     * Unfiltered wrapped users, built once in init; filter passes read this list and never change
     * it.
     */
    private var baseUsers = ArrayList<BaseData.ItemData>()
    private var data = ArrayList<BaseData>()
    /**
     * Setters cancel and await this job before starting the next one, so two passes never run at
     * the same time.
     */
    internal var dataFilterJob: Job? = null
    private val filterMutex = Mutex()
    /**
     * An empty text filter matches every user, since any string contains the empty string.
     */
    internal var textFilter: String = ""
    /**
     * An empty list turns building filtering off.
     */
    internal var buildingFilter: List<Int> = listOf()

    init {
        simpleUsers.forEach { user ->
            baseUsers.add(BaseData.ItemData(user))
        }
        // Until this first pass posts its result, data stays empty and getItemCount returns 0.
        dataFilterJob = applyFilters()
    }

    internal fun applyFilters() = ioScope.launch {
        // The match ignores case and checks name, email or phone. A null phone counts as empty, so
        // it matches only an empty query.
        val textMatches = baseUsers.filter {
            it.user.fullName.contains(textFilter, true) ||
                    it.user.email.contains(textFilter, true) ||
                    it.user.phoneNumber.orEmpty().contains(textFilter, true)
        }
        val filtered = textMatches.filter {
            when {
                buildingFilter.isEmpty() -> true
                // A tenant is kept if its one building is selected, and staff if any of theirs is.
                // For example, filter [3, 5] and staff buildings [5, 8] intersect in {5}, so that
                // staff member is kept.
                it.user is SimpleTenant -> buildingFilter.contains(it.user.buildingId)
                it.user is SimpleStaff -> buildingFilter.intersect(it.user.buildings).isNotEmpty()
                else -> false
            }
        }
        // A fresh list is filled, then swapped in and shown on the main thread.
        val newData = ArrayList<BaseData>()
        if (filtered.isEmpty()) {
            newData.add(BaseData.ItemEmpty)
        } else {
            newData.add(BaseData.HeaderData)
            newData.addAll(filtered)
        }
        withContext(Dispatchers.Main) {
            // Only the reference is replaced, and on the main thread, so binding never sees a
            // half-filled list.
            data = newData
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is BaseData.HeaderData -> {
                DataType.Header.ordinal
            }
            is BaseData.ItemData -> {
                DataType.Item.ordinal
            }
            else -> {
                DataType.Empty.ordinal
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // Turns the ordinal from getItemViewType back into its DataType.
        val type = DataType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(type.resource, parent, false)
        return when (type) {
            DataType.Header -> {
                HeaderVH(view)
            }
            DataType.Item -> {
                ItemVH(view)
            }
            else -> {
                EmptyVH(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) {}
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            itemView.findViewById<TextView>(R.id.tvHeader).apply {
                val string = when (peopleType) {
                    PeopleType.Resident -> getString(R.string.formatted_num_residents)
                    PeopleType.Staff -> getString(R.string.formatted_num_staff_members)
                }
                // A header plus four users gives a data size of 5, so the header shows 4.
                text = String.format(string, data.size - 1)
            }
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            val item = data[position] as BaseData.ItemData
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setText("${item.user.firstName} ${item.user.lastName}")
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setTextSecondary(item.user.email)
            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setIcon(item.user.imageLink)
            itemView.setOnClickListener {
                this@RVPeopleAdapter.onItemSelected?.invoke(item.user)
            }

            // Extra bottom margin on the last item only.
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            // The margin is set to 0 on every other row because recycled holders may still carry
            // the last row's 20dp margin.
            lp.bottomMargin = if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 20) else 0
            itemView.layoutParams = lp
        }
    }

    inner class EmptyVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {}
    }

    fun setTextFilter(query: String) = ioScope.launch {
        filterMutex.withLock {
            // Joining the new pass keeps the lock until its rows are posted, so a later filter
            // change waits for it.
            dataFilterJob?.cancelAndJoin()
            textFilter = query
            dataFilterJob = applyFilters()
            dataFilterJob?.join()
        }
    }

    fun setBuildingFilter(buildingIds: List<Int>) = ioScope.launch {
        filterMutex.withLock {
            dataFilterJob?.cancelAndJoin()
            buildingFilter = buildingIds
            dataFilterJob = applyFilters()
            dataFilterJob?.join()
        }
    }

    enum class PeopleType {
        Resident,
        Staff
    }

    private enum class DataType(val resource: Int) {
        Header(R.layout.item_people_header),
        Item(R.layout.item_people),
        Empty(R.layout.item_people_empty),
        Loading(R.layout.item_people_empty)
    }

    /**
     * HeaderData and ItemEmpty are single shared instances, while each ItemData wraps one user.
     */
    sealed class BaseData {
        object HeaderData: BaseData()
        object ItemEmpty: BaseData()
        class ItemData(val user: ISimpleUser): BaseData()
    }
}
