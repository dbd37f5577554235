package ai.homebase.common

import ai.homebase.common.model.User

/**
 * What the shared code asks of the running application: ApplicationBase implements it and the app
 * (HomebaseAdmin) supplies the session handling.
 */
interface IApplication {

    /**
     * Ends the session. A forced logout skips the server call and clears local state at once.
     */
    fun logout(isForcedLogout: Boolean = false)

    /**
     * Refreshes the signed-in user from the server.
     */
    fun updateUser()

    /**
     * Replaces the signed-in user with the given one.
     */
    fun updateUser(user: User)
}
