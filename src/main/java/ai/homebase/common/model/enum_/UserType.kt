/*
 * Pairs each user type's lowercase value, which ActorType.fromString matches, with an identifier.
 */
package ai.homebase.common.model.enum_

enum class UserType(val value: String, val identifier: String) {
    Tenant("tenant", "Resident"),
    Admin("admin", "HomebaseMobileManager")
}
