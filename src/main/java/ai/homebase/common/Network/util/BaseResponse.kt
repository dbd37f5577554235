/*
 * Open, empty base type that bounds the responses CallbackWrapper and IResult accept.
 */
package ai.homebase.common.Network.util

open class BaseResponse()
