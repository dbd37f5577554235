/*
 * Gson deserializer that tells a SimpleTenant from a SimpleStaff by the shape of building_id, then
 * hands the object back to the Gson context to parse as that class.
 */
package ai.homebase.common.Network.deserializers

import ai.homebase.common.model.SimpleStaff
import ai.homebase.common.model.SimpleTenant

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

class SimpleUserDeserializer : JsonDeserializer<Any?> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Any? {
        // This throws if the element is not a JSON object, e.g. an array.
        val jsonObject = json.asJsonObject

        // A missing building_id gives null, which is not a JsonPrimitive and so is read as staff;
        // a JSON null is a JsonNull, so it is also read as staff.
        val propertyValue = jsonObject.get(BUILDING_ID)

        // A primitive building id marks a tenant, anything else is staff
        val objectClass: Class<*>? = if (propertyValue is JsonPrimitive) {
            getObjectClass(SimpleTenant::class.java.name)
        } else {
            getObjectClass(SimpleStaff ::class.java.name)
        }

        return context.deserialize<Any>(jsonObject, objectClass)
    }

    private fun getObjectClass(className: String): Class<*> {
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw JsonParseException(e.message)
        }
    }

    companion object {
        private const val BUILDING_ID = "building_id"
        private const val DATA = "DATA"
    }
}
