package ai.homebase.admin.map

/**
 * Implemented by the host activity of the admin screens: a short message, or an error, in a
 * snackbar.
 */
interface SnackBarMap {
    fun showSnackBar(message: String)
    /**
     * The message may be null (a throwable's message), in which case a generic error is shown.
     */
    fun showSnackBarError(message: String?)
}
