/*
 * Serializable holder of optional parent, root and spatial layer names, two feature ids and a
 * title; every field defaults to null, so any subset may be given.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.serialization.Serializable

@Serializable
class NavExpandableListDataModel(
    val parentLayerName: String? = null,
    val parentFeatureId: String? = null,
    val rootLayerName: String? = null,
    val rootFeatureId: String? = null,
    val spatialLayerName: String? = null,
    val title: String? = null,
)
