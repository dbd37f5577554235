package ai.homebase.common.ui.mappers

/**
 * Ways a host shows short messages: a snackbar message, a snackbar error, or a top banner.
 */
interface SnackBarMap {
    interface message {
        fun createSnackMessage(text: String, length: Int)
    }

    interface error {
        fun createSnackError(text: String, length: Int)
    }

    interface topBanner {
        /**
         * An error banner is shown in red and stays longer.
         */
        fun displayTopBanner(message: String, error: Boolean)
    }
}
