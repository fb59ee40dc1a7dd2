/*
 * Serializable pair of a feature id and its layer name, both defaulting to null.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.serialization.Serializable

@Serializable
data class NavFeatureItem(
    val featureId: String? = null,
    val featureLayerName: String? = null,
)
