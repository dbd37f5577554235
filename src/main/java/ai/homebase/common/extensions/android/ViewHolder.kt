/*
 * ViewHolder shortcuts that resolve string and drawable resources through the item view's context.
 */
package ai.homebase.common.extensions.android

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.getString(resource: Int): String = itemView.context.getString(resource)

fun RecyclerView.ViewHolder.getDrawable(resource: Int): Drawable? = itemView.context.getDrawable(resource)
