package ai.homebase.common.ui.mappers

/**
 * Implemented by hosts that own the toolbar. A navigation icon or menu id of 0 means none.
 */
interface ToolbarMap : TitleMap {
    fun showToolbarElevation()
    fun hideToolbarElevation()
    fun setNavigationIcon(drawableId: Int)
    fun setToolbarColor(color: Int)
    fun hideToolbar()
    fun showToolbar()
    fun setToolbarVisibility(visibility: Int)
    fun setOptionsMenu(menuId: Int)
    fun addToolbarPadding()
}
