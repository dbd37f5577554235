/*
 * Gson deserializer that parses the outer User, then parses its nested user object as Admin or
 * Tenant by userType and stores it in typedUser. It uses its own Gson, built on each call, which
 * reads booleans through BooleanAsIntTypeAdapter and dates as yyyy-MM-dd HH:mm:ss.
 */
package ai.homebase.common.Network.deserializers

import ai.homebase.common.Network.adapters.BooleanAsIntTypeAdapter
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.User
import ai.homebase.common.model.UserRole
import ai.homebase.common.model.enum_.ActorType

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class UserDeserializer : JsonDeserializer<User?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): User? {
        if (json == null)
            return null

        val jsonObj = json.asJsonObject
        val gson = provideGson()
        val user = gson.fromJson(json, User::class.java)

        // A missing or non-object user field throws here.
        val userJson = jsonObj.get("user").asJsonObject
        // Any user type other than Admin, Resident included, is parsed as Tenant.
        val model: UserRole = when (user.userType) {
            ActorType.Admin -> gson.fromJson(userJson, Admin::class.java)
            ActorType.Resident -> gson.fromJson(userJson, Tenant::class.java)
            else -> gson.fromJson(userJson, Tenant::class.java)
        }


        user.typedUser = model
        return user
    }

    private fun provideGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(Boolean::class.java, BooleanAsIntTypeAdapter())
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
        return builder.create()
    }
}
