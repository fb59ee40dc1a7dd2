/*
 * Serializable pair of an optional feature id and layer name, both null by default.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.serialization.Serializable

@Serializable
data class NavFeatureItem(
    val featureId: String? = null,
    val featureLayerName: String? = null
)
