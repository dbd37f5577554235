package ai.homebase.common.ui.mappers

/**
 * Implemented by hosts that switch the status bar between its default and a transparent look.
 */
interface StatusBarMap {
    fun setStatusBarDefault()
    fun setStatusBarTransparent()
}
