/*
 * Shows archived staff in a RecyclerView, filtered by free text and by building. The constructor
 * wraps each staff entry into an item row and starts a first filter pass. Each pass runs on
 * ioScope, builds a fresh row list off the main thread, then swaps it into data and notifies on
 * the main thread. The rows are either a header followed by the matching items, or a single empty
 * row. Both filter setters cancel and await the running pass before starting a new one.
 */
package ai.homebase.admin.ui.people.adapter

import ai.homebase.admin.R
import ai.homebase.common.Network.response.ArchivedStaffWrapper
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.ioScope
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RVArchivedAdapter(private val simpleUsers: List<ArchivedStaffWrapper>, val onItemSelected: ((ArchivedStaffWrapper) -> Unit)? = null) :
    RecyclerView.Adapter<RVArchivedAdapter.BaseVH>() {
    /**
     * Holds the current filter pass so the setters can cancel and await it before launching the
     * next.
     */
    var dataFilterJob: Job? = null

    /**
     * Built once from simpleUsers; every pass filters this full list, so successive filters never
     * narrow each other's results.
     */
    private var baseUsers: ArrayList<BaseData.ItemData> = ArrayList()
    /**
     * The rows the adapter shows; they are only reassigned on the main thread, where RecyclerView
     * reads them.
     */
    private var data: ArrayList<BaseData> = ArrayList()

    var textFilter = ""
    /**
     * An empty list means no building restriction.
     */
    var buildingFilter: List<Int> = listOf()

    init {
        simpleUsers.forEach { baseUsers.add(BaseData.ItemData(it)) }

        dataFilterJob = applyFilters()
    }

    // Rebuilds the shown rows from the users whose name, e-mail or phone matches the text filter
    // and who work in one of the filter's buildings
    internal fun applyFilters() = ioScope.launch {
        // Snapshot of the query, later compared against textFilter to detect a newer query that
        // arrived during the pass.
        val query = textFilter
        val list =
            baseUsers.filter {
                // The match ignores case, and a null phone number is treated as empty; an empty
                // query keeps everyone, since every string contains "".
                it.user.staff.user.fullName.contains(query, true) || it.user.staff.user.email.contains(query, true) || it.user.staff.user.phoneNumber.orEmpty().contains(
                    query,
                    true
                )
            }.filter {
                // An empty building filter keeps everyone.
                buildingFilter.isEmpty() || buildingFilter.intersect(it.user.staff.user.buildings).isNotEmpty()
            }

        val rows = ArrayList<BaseData>()
        // Example: three matches give four rows, with the header at 0 and items at 1 to 3; no
        // matches give one empty row and no header.
        if (list.isEmpty())
            rows.add(BaseData.ItemEmpty)
        else {
            rows.add(BaseData.HeaderData)
            rows.addAll(list)
        }
        // Both the data swap and the notify run on Main, so the RecyclerView never sees a
        // half-updated list.
        withContext(Dispatchers.Main) {
            if (query == textFilter) {
                data = rows
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The remaining case, ItemEmpty, maps to Empty; no row ever produces Loading.
     */
    override fun getItemViewType(position: Int): Int = when (data[position]) {
        is BaseData.HeaderData -> RVArchivedAdapter.DataType.Header.ordinal
        is BaseData.ItemData -> RVArchivedAdapter.DataType.Item.ordinal
        else -> RVArchivedAdapter.DataType.Empty.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // viewType is an ordinal from getItemViewType, so indexing values() recovers the constant.
        val type = RVArchivedAdapter.DataType.values()[viewType]
        return when (type) {
            RVArchivedAdapter.DataType.Header -> HeaderVH(
                (LayoutInflater.from(parent.context)
                    .inflate(type.resource, parent, false))
            )
            RVArchivedAdapter.DataType.Item -> ItemVH(
                (LayoutInflater.from(parent.context)
                    .inflate(type.resource, parent, false))
            )
            else -> EmptyVH(
                (LayoutInflater.from(parent.context)
                    .inflate(type.resource, parent, false))
            )
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) = holder.onBind(position)

    enum class DataType(val resource: Int) {
        Header(R.layout.item_people_header),
        Item(R.layout.item_people),
        Empty(R.layout.item_people_empty),
        Loading(R.layout.item_people_empty),
    }

    inner abstract class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun onBind(position: Int) = Unit
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            // The count is data.size - 1 because the header is itself one row; a header only
            // exists when at least one user matched.
            itemView.findViewById<TextView>(R.id.tvHeader).text =
                String.format(
                    getString(R.string.formatted_num_archived_users),
                    data.size - 1
                )
        }
    }

    inner class ItemVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            // This cast holds because only ItemData rows get the Item view type.
            val item = data[position] as BaseData.ItemData

            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem)
                .setText("${item.user.staff.user.firstName} ${item.user.staff.user.lastName}")

            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem)
                .setTextSecondary(item.user.staff.user.email)

            itemView.findViewById<HBImageTextLineItem>(R.id.lineItem).setIcon(item.user.staff.user.imageLink)

            // The listener is set again on each bind, so a recycled view reports the user it now
            // shows.
            itemView.setOnClickListener { onItemSelected?.invoke(item.user) }

            val params = itemView.layoutParams as RecyclerView.LayoutParams
            itemView.layoutParams = params.apply {
                // Only the last row gets a 20dp bottom margin; the others reset it to 0, because
                // recycled views may carry an old margin.
                bottomMargin = if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 20) else 0
            }
        }
    }

    inner class EmptyVH(itemView: View) : BaseVH(itemView)

    sealed class BaseData {
        class ItemData(val user: ArchivedStaffWrapper) : BaseData()
        object HeaderData : BaseData()
        object ItemEmpty : BaseData()
    }

    /**
     * UNDISPATCHED runs the body in the caller's thread until its first suspension, so textFilter
     * is updated before this returns.
     */
    fun setTextFilter(query: String): Job = ioScope.launch(start = CoroutineStart.UNDISPATCHED) {
        // The query is stored at once so the latest call wins, then the previous filter pass is
        // cancelled and awaited; a pass only shows its rows if its query is still current.
        textFilter = query
        dataFilterJob?.cancelAndJoin()
        dataFilterJob = applyFilters()
        dataFilterJob?.join()
    }

    fun setBuildingFilter(buildingIds: List<Int>): Job = ioScope.launch {
        // cancelAndJoin waits for the old pass to finish before buildingFilter changes, so that
        // pass reads a single, consistent filter.
        dataFilterJob?.cancelAndJoin()
        buildingFilter = buildingIds
        dataFilterJob = applyFilters()
        dataFilterJob?.join()
    }

}
