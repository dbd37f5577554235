@file:JvmName("UserKt")

package ai.homebase.common.model

// Prefers the session token and falls back to the token on the typed user
val User.apiAccessToken: String?
    get() = sessionData?.accessToken?.token ?: typedUser.accessToken

/**
 * Has no fallback, so it is null whenever there is no session.
 */
val User.apiRefreshToken: String?
    get() = sessionData?.refreshToken?.token

fun User.getFullName() = "${typedUser.firstName} ${typedUser.lastName}"

// The same name for callers that read it as a property.
val User.fullName: String
    @JvmName("fullName") get() = getFullName()

/**
 * Throws if either name is empty.
 */
fun User.getInitials() = "${typedUser.firstName.first()}${typedUser.lastName.first()}"

/**
 * Needs at least six characters, or substring throws. For example, "5551234567" becomes "(555) 123
 * - 4567".
 */
fun User.getFormattedPhoneNumber(): String{
    val areaCode = phoneNumber.substring(0, 3)
    val lineNumber = phoneNumber.substring(3, 6)
    val service = phoneNumber.substring(6, phoneNumber.length)

    return String.format("(%s) %s - %s", areaCode, lineNumber, service)
}
