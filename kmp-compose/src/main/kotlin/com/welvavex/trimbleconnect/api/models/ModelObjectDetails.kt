package com.welvavex.trimbleconnect.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The properties of the model objects picked in the 3D viewer, with the view they were picked in. */
@Serializable
data class ModelObjectDetails(
    val modelId: String? = null,
    val objectDetails: List<ObjectDetail>? = null,
    val viewId: String? = null,
    val viewName: String? = null,
)

@Serializable
data class ObjectDetail(
    val id: Long? = null,
    @SerialName("class") val objectClass: String? = null,
    val product: Product? = null,
    val properties: List<PropertySet>? = null,
)

@Serializable
data class Product(val name: String? = null)

@Serializable
data class PropertySet(val name: String? = null, val properties: List<Property> = emptyList())

@Serializable
data class Property(val name: String, val value: JsonElement? = null)
