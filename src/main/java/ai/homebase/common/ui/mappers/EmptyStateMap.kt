/*
 * Declares how a host shows or hides its empty-state view.
 */
package ai.homebase.common.ui.mappers

interface EmptyStateMap {
    fun showEmptyState()
    fun hideEmptyState(withTransition: Boolean)
}
