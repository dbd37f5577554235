/*
 * Gson deserializer that discards whatever JSON it is given and returns a fresh EmptyResponse, so
 * endpoints whose body carries nothing useful still map to a model type.
 */
package ai.homebase.common.Network.deserializers

import ai.homebase.common.Network.response.EmptyResponse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Convert Empty body to Empty model
 */
class EmptyDeserializer : JsonDeserializer<EmptyResponse?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): EmptyResponse? {
        return EmptyResponse()
    }
}
