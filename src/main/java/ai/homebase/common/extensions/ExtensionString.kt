package ai.homebase.common.extensions

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

/**
 * A series of functions to handle string

 * removeWhiteSpace: removes white space
 * base64Encode: encodeToString as base 64
 * base64Decode: decoding of a base64 string
 * formatRawPhoneNumber: formats form unadulterated numbers to google
 * phone number format
 * stringFormat: formats the string with the default locale
 * toJson: converts an object into a JSON string object
 * fromJson: converts the JSON object into an object of the type
 * fromJsonList: converts JSON objects into a list of objects
 */

fun String.removeWhiteSpace() = this.replace("\\s".toRegex(), "")

/**
 * DEFAULT wraps the output with line breaks; pass NO_WRAP to avoid them.
 */
fun String.base64Encode(flags: Int = Base64.DEFAULT) =
        Base64.encodeToString(this.toByteArray(), flags)

/**
 * Decoded bytes are read as UTF-8; malformed Base64 throws IllegalArgumentException.
 */
fun String.base64Decode(flags: Int = Base64.DEFAULT) =
        Base64.decode(this.toByteArray(), flags).toString(Charsets.UTF_8)

/**
 * Format raw phone number e.g. 6125551234 into Google phone format e.g. (612) 555-1234
 * anything that is not a 10 digit number will be returned in unchanged
 */
fun String.formatRawPhoneNumber() : String {
    val phoneFormat = Regex("^[0-9]{10}")
    // matches() must cover the whole string, so only exactly ten digits pass; a leading +1 or
    // dashes return the input unchanged.
    if (!phoneFormat.matches(this)) {
        return this
    }

    val area = this.substring(0,3)
    val prefix = this.substring(3,6)
    val number = this.substring(6,10)

    return "($area) $prefix-$number"
}

/**
 * Uses the device locale, so decimal separators and digits vary by region.
 */
fun String.stringFormat(vararg input: Any): String {
    return String.format(Locale.getDefault(), this, *input)
}

/**
 * Extension function to convert an object into a JSON string using the specified type
 */
inline fun <reified T : Any> T.toJson() = Gson().toJson(this, T::class.java)

/**
 * T::class.java drops generic arguments; use fromJsonList for lists.
 */
inline fun <reified T : Any> String.fromJson(): T {
    return Gson().fromJson(this, T::class.java)
}
/**
 * Extension function to convert the string list into the specified type
 * e.g. fromJsonList<String>() will get the json string and convert it into a list of strings.
 * Example below:
 *      val stringList = listOf("h", "i")
 *      Assert.assertArrayEquals(stringList.toJson().fromJsonList<String>().toTypedArray(), stringList.toTypedArray())
 */
inline fun <reified T : Any> String.fromJsonList(): List<T> {
    return if (length > 0) {
        // The anonymous subclass keeps List<T> at runtime, and reified T makes the element type
        // concrete.
        val type = object : TypeToken<List<T>>() {}.type
        return Gson().fromJson(this, type)
    } else {
        // Empty input skips Gson and yields an empty list.
        arrayListOf()
    }
}
