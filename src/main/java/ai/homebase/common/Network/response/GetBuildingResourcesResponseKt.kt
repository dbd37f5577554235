/*
 * Extensions turn a BuildingResource's stored fields into enums through fromValue, and the input
 * type comes from linkType. JvmName fixes the Java-facing class name.
 */
@file:JvmName("GetBuildingResourcesResponseKt")

package ai.homebase.common.Network.response

import ai.homebase.common.enums.ResourceInputType
import ai.homebase.common.enums.ResourceType

fun BuildingResource.getInputType(): ResourceInputType {
    return ResourceInputType.fromValue(this.linkType)
}
fun BuildingResource.getResourceType(): ResourceType {
    return ResourceType.fromValue(this.resourceType)
}
