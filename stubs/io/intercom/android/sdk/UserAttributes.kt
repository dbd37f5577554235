// Stand-in for the Intercom SDK's user attributes (see Intercom.kt): the values the app sets, kept as given.
package io.intercom.android.sdk

class UserAttributes private constructor(val attributes: Map<String, Any?>) {
    class Builder {
        private val attributes = LinkedHashMap<String, Any?>()
        fun withUserId(userId: String?) = apply { attributes["user_id"] = userId }
        fun withName(name: String?) = apply { attributes["name"] = name }
        fun withPhone(phone: String?) = apply { attributes["phone"] = phone }
        fun withEmail(email: String?) = apply { attributes["email"] = email }
        fun withCustomAttribute(key: String, value: Any?) = apply { attributes[key] = value }
        fun build() = UserAttributes(attributes)
    }
}
