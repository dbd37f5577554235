package ai.homebase.common.model.interface_

import ai.homebase.common.model.HubX

/**
 * Every implementer must supply a non-null hub along with its ids and name.
 */
interface ISpace {
    val spaceId: Int
    val name: String
    val spaceBuilding: Int
    val spaceHub: HubX
}
