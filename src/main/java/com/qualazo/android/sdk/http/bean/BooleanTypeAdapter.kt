/*
 * A Gson deserializer that turns the server's mixed boolean forms into one Boolean, applied per
 * field through @JsonAdapter.
 */
package com.qualazo.android.sdk.http.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads true/false, 1/0 and "1"/"true" as a Boolean; anything else is false.
 */
class BooleanTypeAdapter : JsonDeserializer<Boolean> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Boolean {
        // asJsonPrimitive throws on a JSON object or array instead of yielding false.
        val primitive = json.asJsonPrimitive
        return when {
            primitive.isBoolean -> primitive.asBoolean
            primitive.isNumber -> primitive.asInt == 1
            else -> primitive.asString == "1" || primitive.asString.equals("true", true)
        }
    }
}
