/*
 * Gson deserializer that picks the concrete Device subclass from device_type_id and, for type 2,
 * from the label. It then parses the whole object with the shared Gson from RetroService.
 */
package ai.homebase.common.Network.deserializers

import ai.homebase.common.Network.RetroService
import ai.homebase.common.model.AirConditioner
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dishwasher
import ai.homebase.common.model.Dryer
import ai.homebase.common.model.Light
import ai.homebase.common.model.Lock
import ai.homebase.common.model.Refrigerator
import ai.homebase.common.model.Thermostat
import ai.homebase.common.model.Washer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class DeviceDeserializer : JsonDeserializer<Device?> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Device? {
        // A null element yields a null device rather than an exception.
        if (json == null)
            return null

        val jsonObj = json.asJsonObject
        // A missing device_type_id gives null, and null or any id not listed below, e.g. 4, is
        // parsed as a Dryer.
        val typeId = jsonObj.get("device_type_id")?.asInt
        val label = jsonObj.get("label")?.asString
        val gson = RetroService.provideGson()
        return when(typeId) {
            1 -> gson.fromJson(jsonObj, Light::class.java)
            2 -> {
                // Type 2 splits on label: only DeviceLabels.AirConditioner maps to AirConditioner,
                // and any other label, including a missing one, gives Thermostat.
                when(label) {
                    DeviceLabels.AirConditioner -> gson.fromJson(jsonObj, AirConditioner::class.java)
                    else -> gson.fromJson(jsonObj, Thermostat::class.java)
                }
            }
            3 -> gson.fromJson(jsonObj, Lock::class.java)
            7 -> gson.fromJson(jsonObj, Refrigerator::class.java)
            8 -> gson.fromJson(jsonObj, Washer::class.java)
            9 -> gson.fromJson(jsonObj, Dishwasher::class.java)
            else -> gson.fromJson(jsonObj, Dryer::class.java)
        }

    }
}
