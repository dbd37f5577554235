/*
 * Declares position-based reordering, removal and read-back of a list of building resources.
 */
package ai.homebase.admin.ui.location.adapter

import ai.homebase.common.Network.response.BuildingResource

interface IResourceAdapter {
    fun moveItemUp(position: Int)
    fun moveItemDown(position: Int)
    fun removeItem(position: Int)
    fun getItems(): List<BuildingResource>
}
