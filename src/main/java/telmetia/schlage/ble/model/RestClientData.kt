/*
 * Holds a host URL, user id and token as fixed non-null values.
 */
package telmetia.schlage.ble.model

class RestClientData(val hostUrl: String, val userId: String, val token: String)
