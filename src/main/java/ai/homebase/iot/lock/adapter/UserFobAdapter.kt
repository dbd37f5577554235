/*
 * Lists key fobs in a RecyclerView, one row per fob, showing the full name, the actor type's enum
 * name and the fob number. Rows are ordered once at construction and bound by position. The last
 * row gets a 20 dp bottom margin.
 */
package ai.homebase.iot.lock.adapter

import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.model.KeyFob
import ai.homebase.iot.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class UserFobAdapter(data: List<KeyFob>) : RecyclerView.Adapter<UserFobAdapter.UserFobViewHolder>() {

    /**
     * Sorted by actor type declaration order, then by full name within each type. Only the
     * constructor's list is sorted, so a list assigned later keeps its own order.
     */
    var data: List<KeyFob> = data.sortedWith(
        compareBy({ it.actorType.ordinal }, { it.fullName })
    )

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): UserFobViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_fob, parent, false)
        return UserFobViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: UserFobViewHolder, position: Int) {
        holder.onBind(position)
    }

    inner class UserFobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(position: Int) {
            data.getOrNull(position)?.run {
                itemView.findViewById<TextView>(R.id.tvUserName).text = fullName
                itemView.findViewById<TextView>(R.id.tvUserType).text = actorType.name
                itemView.findViewById<TextView>(R.id.tvFobNumber).text = customFob
                // The margin is set on every bind, including back to 0, because a recycled view
                // may have been the last row before.
                val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.bottomMargin =
                    if (position == data.size - 1) ScreenUtil.dpToPx(itemView.context, 20) else 0
                itemView.layoutParams = layoutParams
            }
        }
    }
}
