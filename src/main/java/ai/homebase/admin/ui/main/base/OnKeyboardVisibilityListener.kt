/*
 * Callback contract for reporting keyboard shown or hidden changes.
 */
package ai.homebase.admin.ui.main.base

interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
