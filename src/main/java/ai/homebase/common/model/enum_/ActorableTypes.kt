/*
 * Holds the backslash-separated model class names used as actor type strings.
 */
package ai.homebase.common.model.enum_

object ActorableTypes {
    const val Tenant = "App\\Models\\Tenant"
    const val Admin = "App\\Models\\Admin"
}
