/*
 * Navigation contract with a single hook for reporting an intercom error message.
 */
package ai.homebase.iot.navigators

interface LockNav {
    fun onIntercomWithError(error: String)
}
