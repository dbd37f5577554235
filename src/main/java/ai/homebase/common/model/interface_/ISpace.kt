package ai.homebase.common.model.interface_

import ai.homebase.common.model.HubX

import android.os.Parcelable

/**
 * Every implementer supplies its ids, name and hub (null when it has none), and is passed in
 * Bundles, hence Parcelable.
 */
interface ISpace : Parcelable {
    val spaceId: Int
    val name: String
    val spaceBuilding: Int
    val spaceHub: HubX?
}
