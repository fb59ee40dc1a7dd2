package com.welvavex.data.repository.domainitem

import app.cash.sqldelight.ColumnAdapter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The form values of a record (column `values_json`): one JSON object, attribute column name to
 * value. Stored as its JSON text.
 */
@Serializable(with = ValuesJson.Serializer::class)
data class ValuesJson(val valuesMap: MutableMap<String, JsonElement>? = mutableMapOf()) {

    fun toJsonString(): String = JsonObject(valuesMap.orEmpty()).toString()

    override fun toString(): String = toJsonString()

    object Serializer : KSerializer<ValuesJson> {
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor
        override fun serialize(encoder: Encoder, value: ValuesJson) =
            JsonObject.serializer().serialize(encoder, JsonObject(value.valuesMap.orEmpty()))

        override fun deserialize(decoder: Decoder): ValuesJson =
            ValuesJson(JsonObject.serializer().deserialize(decoder).toMutableMap())
    }

    companion object {
        /** Reads the stored text; blank or non-object text gives an empty map. */
        fun parse(text: String?): ValuesJson {
            if (text.isNullOrBlank()) return ValuesJson()
            val element = runCatching { Json.parseToJsonElement(text) }.getOrNull()
            return ValuesJson((element as? JsonObject)?.jsonObject?.toMutableMap() ?: mutableMapOf())
        }

        /** For SQLDelight columns declared `TEXT AS ValuesJson`. */
        val adapter = object : ColumnAdapter<ValuesJson, String> {
            override fun decode(databaseValue: String): ValuesJson = parse(databaseValue)
            override fun encode(value: ValuesJson): String = value.toJsonString()
        }
    }
}
