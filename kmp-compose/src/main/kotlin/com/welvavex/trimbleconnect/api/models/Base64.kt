package com.welvavex.trimbleconnect.api.models

import kotlinx.serialization.json.Json
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

private val base64Json = Json { ignoreUnknownKeys = true }

/** The object details as URL-safe Base64 of their JSON, to travel in a route's query parameter. */
@OptIn(ExperimentalEncodingApi::class)
fun encodeObjectToBase64(modelObjectDetails: ModelObjectDetails): String =
    Base64.UrlSafe.encode(base64Json.encodeToString(ModelObjectDetails.serializer(), modelObjectDetails).encodeToByteArray())

/** Reverses [encodeObjectToBase64]; throws on text that is not such an encoding. */
@OptIn(ExperimentalEncodingApi::class)
fun decodeObjectFromBase64(encoded: String): ModelObjectDetails =
    base64Json.decodeFromString(ModelObjectDetails.serializer(), Base64.UrlSafe.decode(encoded).decodeToString())
