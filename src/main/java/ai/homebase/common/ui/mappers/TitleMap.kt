/*
 * Declares how a host sets, restores or replaces its toolbar title.
 */
package ai.homebase.common.ui.mappers

interface TitleMap {
    fun setViewTitle(title: String?, subTitle: String? = null)
    fun setPreviousTitle()
    fun showToolBarLogo()
}
