/*
 * Decodes an authentication reply into one of two AuthResponse variants by looking for a "Code"
 * key in the JSON object. It encodes a variant back through that variant's own generated
 * serializer. It works only with JSON decoders and encoders, because choosing the variant needs
 * the parsed tree.
 */
package com.welvavex.kmp.ebuilder.api.deserializers

import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.jsonObject

class AuthResponseDeserializer : KSerializer<AuthResponse> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("AuthResponseDeserializer") {}

    override fun serialize(encoder: Encoder, value: AuthResponse) {
        // Any non-JSON format stops here with a bare SerializationException.
        val encoder = encoder as? JsonEncoder ?: throw SerializationException()
        val element = when (value) {
            is AuthResponse.Success -> encoder.json.encodeToJsonElement(AuthResponse.Success.serializer(), value)
            is AuthResponse.AuthError -> encoder.json.encodeToJsonElement(AuthResponse.AuthError.serializer(), value)
        }
        encoder.encodeJsonElement(element)
    }

    override fun deserialize(decoder: Decoder): AuthResponse {
        val decoder = decoder as? JsonDecoder ?: throw SerializationException()
        // jsonObject throws if the body is not a JSON object, such as an array or a plain string.
        val tree = decoder.decodeJsonElement().jsonObject

        // Any reply holding "Code", whatever its value, becomes AuthError. For example, {"Code":
        // 401} decodes as AuthError, while an object without that key decodes as Success.
        return if (tree.containsKey("Code")) {
            decoder.json.decodeFromJsonElement(AuthResponse.AuthError.serializer(), tree)
        } else {
            decoder.json.decodeFromJsonElement(AuthResponse.Success.serializer(), tree)
        }
    }
}
