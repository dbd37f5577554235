package ai.homebase.common.exceptions

/**
 *  Occurs when there is no internet connection
 */
class InternetNotFoundException: Exception()
