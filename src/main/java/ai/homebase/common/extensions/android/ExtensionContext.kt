/*
 * Context extensions that turn resource lookups, view inflation and soft-keyboard control into
 * single calls; the functions are independent and share no state.
 */
package ai.homebase.common.extensions.android

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

fun Context.color(resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

fun Context.drawable(resId: Int): Drawable {
    return this.resources.getDrawable(resId, theme)
}

fun Context.string(resId: Int): String {
    return getString(resId)
}

/**
 * With the defaults the view comes back unattached; passing a parent without attaching lets the
 * inflater build layout params from that parent.
 */
fun Context.inflate(res: Int, parent: ViewGroup? = null, attachToParent: Boolean = false): View {
    return LayoutInflater.from(this).inflate(res, parent, attachToParent)
}

fun Context.dismissKeyboard(view: View?) {
    view?.let {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun Context.showKeyboard(view: View?) {
    view?.let {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the soft input, so the result depends on whether the keyboard is already
        // showing.
        imm.toggleSoftInputFromWindow(it.windowToken , InputMethodManager.SHOW_IMPLICIT, 0)
    }
}
