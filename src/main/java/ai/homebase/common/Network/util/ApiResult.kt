/*
 * Sealed set of request states: in progress, failed, or succeeded with a value.
 */
package ai.homebase.common.Network.util

sealed class ApiResult {
	object InProgress : ApiResult()
	object Failure : ApiResult()
	data class Success<out T>(val value: T) : ApiResult()
}
