/*
 * Lists a user's sign-in sessions in a RecyclerView. If a session's id matches the current session
 * id, that session goes under a current-device header and the rest go under an other-devices
 * header; otherwise all sessions are listed without headers. The init block builds a flat list of
 * header and session entries once. getItemViewType turns each entry into a DataType ordinal, and
 * onCreateViewHolder turns that back into a layout and holder. Binding draws connector lines from
 * neighbouring entries and, on click, asks before signing a session out through removeItem.
 */
package ai.homebase.common.ui.login

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.extensions.android.color
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.extensions.delayAction
import ai.homebase.common.model.UserSession

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class UserSessionAdapter(
    currentSession: String,
    private val sessions: List<UserSession>,
    private val onSessionSignOut: (String) -> Unit,
) :
    RecyclerView.Adapter<UserSessionAdapter.BaseVH>() {

    private val currentSession: String = currentSession
    /**
     * Every adapter position indexes this list; after construction, entries are only ever removed,
     * in removeItem.
     */
    private var data = arrayListOf<SessionListData>()

    init {
        // For sessions A, B, C with current id B, this yields [current header, B, other header, A,
        // C]; with only B, [current header, B]; with no match, [A, B, C].
        val currentSessionUserSession = sessions.find { it.sessionId == currentSession }
        if (currentSessionUserSession == null) {
            data.addAll(sessions.map { SessionListData.SessionItem(it) })
        }else {
            data.add(SessionListData.HeaderItem(R.string.sessions_current_device_header))
            data.add(SessionListData.SessionItem(currentSessionUserSession))
            // minus drops the matched session by equality, so the other sessions keep their
            // original order.
            val otherSessions = sessions.minus(currentSessionUserSession)
            if (otherSessions.isNotEmpty()) {
                data.add(SessionListData.HeaderItem(R.string.sessions_other_devices_header))
                data.addAll(otherSessions.map { SessionListData.SessionItem(it) })
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(data[position] is SessionListData.HeaderItem){
            DataType.Header.ordinal
        }else{
            DataType.Item.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        // viewType is the ordinal from getItemViewType, so indexing values() recovers the same
        // DataType.
        val type = DataType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(type.resource, parent, false)
        return when(type) {
            DataType.Header -> HeaderVH(view)
            else -> SessionVH(view)
        }
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.onBind(position)
    }

    private enum class DataType(val resource: Int) {
        Header(R.layout.item_session_header),
        Item(R.layout.item_session)
    }

    abstract inner class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        open
        /**
         * Header rows skip both branches because the checks require a SessionVH; SessionVH then
         * makes its own vBottom decision after calling this.
         */
        fun onBind(position: Int) {
            if(position==data.size-1) // Only the last session item shows its bottom line
            {
                if(this is SessionVH) {
                    this.itemView.findViewById<View>(R.id.vBottom).apply {
                        visible()
                    }
                }
            } else {
                if(this is SessionVH) {
                    this.itemView.findViewById<View>(R.id.vBottom).apply {
                        gone()
                    }
                }
            }
        }
    }

    inner class SessionVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            val item = data[position] as SessionListData.SessionItem
            val isCurrentSession = item.session.sessionId == currentSession
            // The bottom line shows on the last row and on the current-session row, and is hidden
            // otherwise; in [header, B, header, A, C] with current B, rows B and C show it and A
            // hides it.
            if(position==data.size-1) {
                itemView.findViewById<View>(R.id.vBottom).apply {
                    visible()
                }
            } else if(isCurrentSession) {
                itemView.findViewById<View>(R.id.vBottom).apply {
                    visible()
                }
            }

            else{
                itemView.findViewById<View>(R.id.vBottom).apply {
                    gone()
                }
            }

            // A row directly under a header hides its top line; in the list without headers,
            // position 0 still shows vTop.
            if(position > 0 && data[position-1] is SessionListData.HeaderItem) {
                itemView.findViewById<View>(R.id.vTop).apply {
                    gone()
                }
            } else {
                itemView.findViewById<View>(R.id.vTop).apply {
                    visible()
                }
            }

            itemView.findViewById<TextView>(R.id.tvHeader).text = item.session.deviceName
            val dateTime =
                DateFormatUtil.getUserSessionFormat(item.session.firstSignInDateTime) +
                        " ${itemView.context.getString(R.string.single_dot)} " +
                        item.session.firstSignInLocation

            itemView.findViewById<TextView>(R.id.tvFirstActive).text = dateTime

            // The current session reads as the "now" string instead of a formatted last-active
            // time.
            val lastActive =
                (if(isCurrentSession) itemView.context.getString(R.string.now)
                else {
                    DateFormatUtil.getUserSessionFormat(item.session.lastActiveDateTime)
                }) +
                        " ${itemView.context.getString(R.string.single_dot)} " +
                        item.session.lastActiveLocation

            itemView.findViewById<TextView>(R.id.tvLastActive).text = lastActive

            // The dialog's confirm action uses the position captured when this row was last bound.
            itemView.findViewById<ConstraintLayout>(R.id.clParent).setOnClickListener {
                itemView.context?.let { context ->
                    val dialog = AlertDialog.Builder(context)
                        .setMessage("${context.getString(R.string.do_you_want_to_sign_out)} ${item.session.deviceName}")
                        .setPositiveButton(context.getString(R.string.sign_out_device)) { _, _ ->
                            removeItem(position)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ -> }
                        .create()

                    dialog.show()
                    // The positive button is only looked up after show(), once the dialog has
                    // created its buttons.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(context.color(R.color.homebase_red))
                }

            }
        }

        private fun removeItem(position: Int) {
            val item = data[position] as SessionListData.SessionItem
            // The current session is not removed from the list or passed to onSessionSignOut; the
            // whole app logs out instead.
            if (item.session.sessionId == currentSession) // Signing out the current session logs out
            {
                ApplicationProxy.application.logout()
                return
            }

            // The callback runs first, then the entry is removed and its neighbours are marked
            // changed so their lines are recomputed against the shortened list.
            onSessionSignOut(item.session.sessionId)
            data.removeAt(position)
            notifyItemRemoved(position)
            if(position > 0) {
                notifyItemChanged(position - 1) // Refresh the previous item
            }
            if(position< data.size - 1) {
                notifyItemChanged(position + 1) // To close list line in new last item
            }

            // After half a second every row is rebound, which also renews the positions captured
            // by the click handlers.
            delayAction(500) {
                notifyDataSetChanged() // To fill in the gaps after removing item
            }
        }
    }

    inner class HeaderVH(itemView: View) : BaseVH(itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            // title is a string resource id, resolved here through the row's context.
            val item = data[position] as SessionListData.HeaderItem
            itemView.findViewById<TextView>(R.id.tvHeader).text =
                itemView.context.getString(item.title)
        }

    }


    /**
     * The two entry kinds in data: HeaderItem carries a string resource id and SessionItem wraps
     * one UserSession.
     */
    sealed class SessionListData {
        class HeaderItem(val title: Int) : SessionListData()
        class SessionItem(val session: UserSession) : SessionListData()
    }
}
