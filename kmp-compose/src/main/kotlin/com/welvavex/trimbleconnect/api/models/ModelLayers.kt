package com.welvavex.trimbleconnect.api.models

import kotlinx.serialization.Serializable

/** The model layers of the view open in the 3D viewer. */
@Serializable
data class ModelLayers(val modelLayers: List<ModelLayer> = emptyList())

@Serializable
data class ModelLayer(
    val id: String,
    val name: String? = null,
    val modelId: String? = null,
    val visible: Boolean = true,
)
