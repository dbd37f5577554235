/*
 * Gson adapter that reads a boolean sent as a JSON boolean, number or string, and writes it back
 * as a plain JSON boolean or null.
 */
package ai.homebase.common.Network.adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanAsIntTypeAdapter : TypeAdapter<Boolean?>() {

    override fun read(input: JsonReader?): Boolean? {
        when (input?.peek()) {
            JsonToken.BOOLEAN -> return input!!.nextBoolean()
            JsonToken.NULL -> {
                input!!.nextNull()
                return null
            }
            // Any nonzero integer counts as true, so 0 gives false and 2 gives true.
            JsonToken.NUMBER -> return input!!.nextInt() != 0
            // String.toBoolean is true only for "true", ignoring case, so "1" reads as false.
            JsonToken.STRING -> return input!!.nextString().toBoolean()
            else -> throw IllegalStateException("Expected BOOLEAN or NUMBER but was ${input?.peek()}")
        }
    }

    override fun write(out: JsonWriter?, value: Boolean?) {
        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(value)
        }
    }

}
